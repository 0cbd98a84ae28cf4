/*
 * Shows the signed-in user's favorited entries as a list grouped by issue, with a pinned header
 * row per issue, and lets the user refresh, load more, delete one entry, delete an issue or clear
 * everything. Each network call runs on a new worker thread and reports back by posting a numbered
 * message to FavoriteHandler, which updates FavoriteAdapter and the progress dialog on the main
 * thread. The adapter's groups list and the activity's groupedItems map hold the same per-issue
 * lists, so both change together. nameCache is filled by the worker from the local database and
 * read by header views, with both sides synchronizing on the map.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.HexColorParser;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.Item;
import com.talvator.lottery.bean.MultiLevelGroup;
import com.talvator.lottery.bean.SectionData;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message codes used with the handler: 4 refresh, 7 load more, 5 loaded (replace), 8 loaded
 * (append), 6 load failed, 93 change accepted, 94 change failed, 118 non-200 response, 119 session
 * state -1.
 */
public class ActFavoriteZhinenggui
  extends BaseActvity
{
  /**
   * Maps an issue to the concatenated draw numbers read from the local database; entries are only
   * added, so a cached issue is never queried again.
   */
  HashMap<String, String> nameCache;
  /**
   * Maps an issue to its group list; the same list objects are held in FavoriteAdapter.groups, so
   * removing entries from one is seen through the other.
   */
  HashMap<String, ArrayList<DrawEntry>> groupedItems;
  /**
   * Created in onCreate before any message can be sent; the worker threads post to it, so it must
   * exist before a load or change starts.
   */
  FavoriteHandler handler = null;
  PullToRefreshListView listView = null;
  FavoriteAdapter adapter = null;
  /**
   * Set before a load thread starts and cleared by that thread when loadFavorites returns, so
   * refresh and load-more never overlap.
   */
  boolean refreshing = false;
  
  /**
   * Shared by every item row's delete button; the row's DrawEntry is stored as the button tag in
   * createItemView.
   */
  private View.OnClickListener deleteClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      final DrawEntry entry = (DrawEntry) v.getTag();
      DialogUtils.showTextTwoButtonDialog(ActFavoriteZhinenggui.this,
        R.string.pw_warning,
        ActFavoriteZhinenggui.this
          .getString(R.string.remove_favorite_format, entry.issue, entry.order),
              R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which)
        {
          // Sends the entry id as the ids argument, which makes submitFavoriteChange report arg1 =
          // 3 and the adapter drop every entry with that id.
          removeFavoriteIds(entry.id);
        }
      }, R.string.no, null);
    }
  };
  /**
   * Opens the detail screen for the tapped entry, passing its whole issue group plus the entry's
   * position within that group.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    public void onClick(View v)
    {
      ArrayList<DrawEntry> group = (ArrayList<DrawEntry>)v.getTag(R.id.tag_group_source);
      DrawEntry currentEntry = (DrawEntry)v.getTag();
      // The group tag is set in createItemView from getGroupAt; without it nothing is opened.
      if(group != null){
        int newIndex = 0;
        // Finds the tapped entry by id; if several share an id the last match wins, and if none
        // match the index stays 0. Example: ids [a, b, c], tapped b, index 1.
        for(int i =0;i<group.size();i++){
          if(group.get(i).id.equals(currentEntry.id)) newIndex = i;
        }
        
        // The group is wrapped in a serializable MultiLevelGroup with the issue as subtitle and
        // the fixed title "1" so it can travel in the intent extras.
        MultiLevelGroup data = new MultiLevelGroup();
        data.subtitle = currentEntry.issue;
        
        data.children = group;
        data.title = "1";
        
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putInt("index", newIndex);
        
        Intent intent = new Intent();
        intent.putExtras(args);
        intent.setClass(ActFavoriteZhinenggui.this, ActYunguiDetail.class);
        ActFavoriteZhinenggui.this.startActivity(intent);
      }
    }
  };
  /**
   * Guards the three change methods so only one change request is in flight; cleared by the worker
   * thread after submitFavoriteChange returns.
   */
  private boolean busy = false;
  
  /**
   * Runs on a worker thread. Posts 118 for a non-200 code, 119 when state is -1, 93 when state is
   * 1, and 94 for any other state or any exception. The argument combination picks the change:
   * clear "1" clears all; otherwise an issue other than "0" removes that issue; otherwise ids are
   * removed.
   */
  private void submitFavoriteChange(String clear, String issue, String ids)
  {
    try
    {
      JSONObject data = new JSONObject();
      data.put("upk", UserSession.getUserId());
      data.put("deviceType", "1");
      data.put("deviceId", DeviceUtils.getDeviceId(this));
      data.put("token", UserSession.getToken());
      data.put("clear", clear);
      data.put("issue", issue);
      data.put("ids", ids);
      
      JSONObject response = HttpClient.request(ApiEndpoints.delFavoriteUrl(), "POST", data);
      // A missing code counts as "-1", so an empty or malformed response is treated as a server
      // error.
      if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1")))
      {
        Message msg = Message.obtain();
        msg.what = 118;
        msg.obj = getString(R.string.err_server);
        handler.sendMessage(msg);
        return;
      }
      // The payload sits in "ret" as a string; a missing one becomes "{}", whose missing state
      // falls back to "0" and ends in message 94.
      JSONObject map = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
      String state = JsonUtil.getStringOrDefault(map, "state", "0");
      if ("-1".equals(state))
      {
        Message msg = Message.obtain();
        msg.what = 119;
        msg.obj = JsonUtil.getStringOrDefault(map, "rspMsg", 
          getString(R.string.err_nouser));
        handler.sendMessage(msg);
        return;
      }
      if ("1".equals(state))
      {
        Message msg = Message.obtain();
        msg.what = 93;
        // arg1 tells FavoriteAdapter.applyChange which local removal mirrors the server change,
        // with the issue or ids in obj for cases 2 and 3.
        if ("1".equals(clear)) {
          msg.arg1 = 1;
        } else if (!"0".equals(issue)) {
          msg.arg1 = 2;
          msg.obj = issue;
        } else {
          msg.arg1 = 3;
          msg.obj = ids;
        }
        this.handler.sendMessage(msg);
      }
      else
      {
        String rspMsg = JsonUtil.getStringOrDefault(map, "rspMsg", "");
        Message msg = Message.obtain();
        msg.what = 94;
        msg.obj = rspMsg;
        this.handler.sendMessage(msg);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Sent with no obj, so the handler shows the generic submit error text.
      this.handler.sendEmptyMessage(94);
    }
  }
  
  /**
   * Asks the server to clear all favorites; returns silently while another change is running.
   */
  private void clearAllFavorites()
  {
    if (this.busy) {
      return;
    }
    this.busy = true;
    ProgressDialogUtil.showProgressDialog(this, R.string.tag_prompt, 
      R.string.loading);
    
    new Thread()
    {
      public void run()
      {
        ActFavoriteZhinenggui.this.submitFavoriteChange("1", "0", "");
        // Reset here on the worker thread, after submitFavoriteChange has already posted its
        // result message.
        ActFavoriteZhinenggui.this.busy = false;
      }
    }.start();
  }
  
  /**
   * Removes every favorite in one issue; "0" is passed as ids because the issue branch is chosen
   * before ids are checked.
   */
  private void removeIssueFavorites(final String issue)
  {
    if (this.busy) {
      return;
    }
    this.busy = true;
    ProgressDialogUtil.showProgressDialog(this, R.string.tag_prompt, 
      R.string.loading);
    
    new Thread()
    {
      public void run()
      {
        ActFavoriteZhinenggui.this.submitFavoriteChange("0", issue, "0");
        ActFavoriteZhinenggui.this.busy = false;
      }
    }.start();
  }
  
  /**
   * Removes favorites by id; passing issue "0" makes submitFavoriteChange take the ids branch and
   * report arg1 = 3.
   */
  private void removeFavoriteIds(final String ids)
  {
    if (this.busy) {
      return;
    }
    this.busy = true;
    ProgressDialogUtil.showProgressDialog(this, R.string.tag_prompt, 
      R.string.loading);
    
    new Thread()
    {
      public void run()
      {
        ActFavoriteZhinenggui.this.submitFavoriteChange("0", "0", ids);
        ActFavoriteZhinenggui.this.busy = false;
      }
    }.start();
  }

  /**
   * 取收藏列表
   */
  public void loadFavorites(String count, int msgWhat)
  {
    // Runs on a worker thread. count is sent to the server as given: "0" from refreshFavorites, or
    // the number of entries already shown from loadMoreFavorites. On success the parsed entries go
    // back in a message whose code is msgWhat (5 to replace, 8 to append); state -1 gives 119, a
    // non-200 code 118, anything else 6.
    try
    {
      JSONObject data = new JSONObject();
      data.put("upk", UserSession.getUserId());
      data.put("deviceType", "1");
      data.put("deviceId", DeviceUtils.getDeviceId(this));
      data.put("token", UserSession.getToken());
      data.put("count", count);
      
      JSONObject response = HttpClient.request(ApiEndpoints.getFavoriteListUrl(), "POST", data);
      if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1")))
      {
        Message msg = Message.obtain();
        msg.what = 118;
        msg.obj = getString(R.string.err_server);
        this.handler.sendMessage(msg);
        return;
      }
      JSONObject map = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
      String state = JsonUtil.getStringOrDefault(map, "state", "0");
      if ("-1".equals(state))
      {
        Message msg = Message.obtain();
        msg.what = 119;
        msg.obj = JsonUtil.getStringOrDefault(map, "rspMsg", getString(R.string.err_nouser));
        this.handler.sendMessage(msg);
        return;
      }
      if ("1".equals(state))
      {
        ArrayList<DrawEntry> entries = new ArrayList();
        // getJSONArray throws if "data" is missing, which ends in the catch and message 6.
        JSONArray array = map.getJSONArray("data");
        int length = array.length();
        DrawEntry entry;
        JSONObject item;
        for (int i = 0; i < length; i++)
        {
          entry = new DrawEntry();
          JSONObject dataObj = array.getJSONObject(i);
          // The user id is added to each record before it is saved as rawJson, so the stored JSON
          // carries it along with the server fields.
          dataObj.put("upk",UserSession.getUserId());
          entry.rawJson = dataObj.toString();
          
          String regularId = JsonUtil.getStringOrDefault(dataObj, "regularId", "0");
          String issue = JsonUtil.getStringOrDefault(dataObj, "issue", "");
          String name = JsonUtil.getStringOrDefault(dataObj, "name", "");
          String type = JsonUtil.getStringOrDefault(dataObj, "type", "");
          String descType = JsonUtil.getStringOrDefault(dataObj, "descType", "");
          String result = JsonUtil.getStringOrDefault(dataObj, "result", "");
          // Defaults are per field: a missing hit becomes "2", member "0", colorType "000000"; the
          // rest become empty strings.
          String hit = JsonUtil.getStringOrDefault(dataObj, "hit", "2");
          String member = JsonUtil.getStringOrDefault(dataObj, "member", "0");
          String comment = JsonUtil.getStringOrDefault(dataObj, "comment", "");
          String colorType = JsonUtil.getStringOrDefault(dataObj, "colorType", "000000");
          String listComment = JsonUtil.getStringOrDefault(dataObj, "listComment", "");
          String order = JsonUtil.getStringOrDefault(dataObj, "order", "");
          String regularName = JsonUtil.getStringOrDefault(dataObj, "regularName", "");
          String position = JsonUtil.getStringOrDefault(dataObj, "position", "");
          String catalog = JsonUtil.getStringOrDefault(dataObj, "catalog", "");
          String repeatCount = JsonUtil.getStringOrDefault(dataObj, "repeatCount", "");
          String regularType = JsonUtil.getStringOrDefault(dataObj, "regularType", "");
          String valueDuishu = JsonUtil.getStringOrDefault(dataObj, "valueDuishu", "");
          String regularIssues = JsonUtil.getStringOrDefault(dataObj, "regularIssues", "");
          String regularInterval = JsonUtil.getStringOrDefault(dataObj, "regularInterval", "");
          String bits = JsonUtil.getStringOrDefault(dataObj, "bits", "");
          String hezhi = JsonUtil.getStringOrDefault(dataObj, "hezhi", "");
          String firstCombo = JsonUtil.getStringOrDefault(dataObj, "firstCombo", "");
          String secondCombo = JsonUtil.getStringOrDefault(dataObj, "secondCombo", "");
          String duiYing = JsonUtil.getStringOrDefault(dataObj, "duiYing", "");
          
          entry.id = regularId;
          entry.name = name;
          // The server name is overwritten with a display label built from order and result, e.g.
          // order 3 and result 5 give "【3】 结果：5".
          entry.name = ("【" + order + "】 结果：" + result);
          entry.type = type;
          entry.result = result;
          entry.hit = hit;
          entry.member = member;
          entry.comment = comment;
          entry.descType = descType;
          entry.color = HexColorParser.parseHexColor(colorType);
          entry.listComment = listComment;
          entry.order = order;
          entry.regularName = regularName;
          entry.issue = issue;
          entry.position = position;
          entry.catalog = catalog;
          entry.repeatCount = repeatCount;
          entry.regularType = regularType;
          entry.valueDuishu = valueDuishu;
          entry.regularIssues = regularIssues;
          entry.regularInterval = regularInterval;
          entry.bits = bits;
          entry.hezhi = hezhi;
          entry.firstCombo = firstCombo;
          entry.secondCombo = secondCombo;
          entry.duiYing = duiYing;
          // Turns literal backslash-n pairs sent in the text into real line breaks.
          if (!TextUtils.isEmpty(entry.comment)) {
            entry.comment = entry.comment.replace("\\n", "\n");
          }
          entry.regular = null;
          
          // Each "regular" element becomes a SectionData: regionstyle in title, linestyle in
          // content, the parsed color in sortOrder, and its numberlist items as Item objects with
          // issue in title, index in content and circlestyle in date.
          JSONArray regular = (!dataObj.isNull("regular")) ? dataObj
            .getJSONArray("regular") : null;
          if (regular != null)
          {
            entry.regular = new ArrayList();
            SectionData sectionData;
            JSONObject itemData;
            int itemLength;
            for (int j = 0; j < regular.length(); j++)
            {
              sectionData = new SectionData();
              item = regular.getJSONObject(j);
              String regionstyle = JsonUtil.getStringOrDefault(item, "regionstyle", "0");
              String linestyle = JsonUtil.getStringOrDefault(item, "linestyle", "0");
              String color = JsonUtil.getStringOrDefault(item, "color", "FFFFFF");
              sectionData.title = regionstyle;
              sectionData.content = linestyle;
              sectionData.sortOrder = HexColorParser.parseHexColor(color);
              sectionData.entries = null; //数字序列
              if (!item.isNull("numberlist"))
              {
                JSONArray numberlist = item.getJSONArray("numberlist");
                sectionData.entries = new ArrayList();
                
                itemLength = numberlist.length();
                for (int k = 0; k < itemLength; k++)
                {
                  itemData = numberlist.getJSONObject(k);
                  if (itemData != null)
                  {
                    Item numObject = new Item();
                    String numIssue = JsonUtil.getStringOrDefault(itemData, "issue", "");
                    // A missing index defaults to "-1" and a missing circlestyle to "0".
                    String cIndex = JsonUtil.getStringOrDefault(itemData, "index", "-1");
                    String circlestyle = JsonUtil.getStringOrDefault(itemData, "circlestyle", "0");
                    numObject.title = numIssue;
                    numObject.content = cIndex;
                    numObject.date = circlestyle;
                    sectionData.entries.add(numObject);
                  }
                }
              }
              entry.regular.add(sectionData);
            }
          }
          entries.add(entry);
        }
        // Second pass: for each issue not yet in nameCache, reads that issue's draw from the local
        // database so header rows can show it without a query on the main thread.
        for (DrawEntry cached : entries)
        {
          // 取本期的彩果
          final String issue = cached.issue;
          if ((!TextUtils.isEmpty(issue)) && (!this.nameCache.containsKey(issue)))
          {
            Cursor cur = DbManager.getInstance().rawQuery(
              getString(R.string.sql_getlottery), new String[] { issue });
            if (cur != null)
            {
              try
              {
                // Columns one to seven are concatenated with no separator, e.g.
                // "01","05","09","12","20","28","33" give "01050912202833".
                cur.moveToFirst();
                String one = cur.getString(cur.getColumnIndex("one"));
                String two = cur.getString(cur.getColumnIndex("two"));
                String three = cur.getString(cur.getColumnIndex("three"));
                String four = cur.getString(cur.getColumnIndex("four"));
                String five = cur.getString(cur.getColumnIndex("five"));
                String six = cur.getString(cur.getColumnIndex("six"));
                String adder = cur.getString(cur.getColumnIndex("seven"));
                synchronized (this.nameCache)
                {
                  // Synchronized because createHeaderView reads this map on the main thread while
                  // this runs on the worker.
                  this.nameCache.put(issue, one + two + three + four + 
                    five + six + adder);
                }
              }
              finally
              {
                cur.close();
              }
            }
          }
        }
        Message msg = Message.obtain();
        msg.obj = entries;
        msg.what = msgWhat;
        this.handler.sendMessage(msg);
      }
      else
      {
        // A state other than 1 or -1 shows the server's rspMsg, or the generic load error when it
        // is empty.
        String rspMsg = JsonUtil.getStringOrDefault(map, "rspMsg", "");
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = rspMsg;
        this.handler.sendMessage(msg);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Sent with no obj, so the handler falls back to the generic load error text.
      this.handler.sendEmptyMessage(6);
    }
  }
  
  /**
   * Builds the list, wires refresh, load-more, back and clear controls, then starts the first load
   * half a second later through the handler.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.favorite_list_fragment);
    // Created before the adapter, which reads and writes this map from setItems and appendItems.
    this.groupedItems = new HashMap();
    this.handler = new FavoriteHandler(this);
    findViewById(R.id.icon_back).setOnClickListener(
      new View.OnClickListener()
      {
        public void onClick(View v)
        {
          ActFavoriteZhinenggui.this.finish();
        }
      });
    this.listView = ((PullToRefreshListView)findViewById(R.id.favorite_list_fragment_alv));
    ListView content = this.listView.getRefreshableView();
    
    // Both pull gestures go through the handler (4 refresh, 7 load more), so the load methods
    // always start from the main thread.
    this.listView.setOnRefreshListener(new PullRefreshListeners.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        ActFavoriteZhinenggui.this.handler.sendEmptyMessage(4);
      }
    });
    this.listView.setOnLoadMoreListener(new PullRefreshListeners.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        ActFavoriteZhinenggui.this.handler.sendEmptyMessage(7);
      }
    });
    // Must exist before any load, since loadFavorites and createHeaderView both use it.
    this.nameCache = new HashMap();
    content.setEmptyView(LayoutInflater.from(this).inflate(R.layout.refresh_empty_view, null, false));
    content.setAdapter(this.adapter = new FavoriteAdapter());
    
    findViewById(R.id.alv_clear).setOnClickListener(
      new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // The last click time is kept in the view's tag; a second click within 800 ms is
          // ignored, so only one confirm dialog opens.
          Long lastClick = (Long)v.getTag(R.id.last_time_clicked);
          boolean valid = (lastClick == null) || 
            (System.currentTimeMillis() - lastClick > 800L ? true : false);
          if (valid)
          {
            v.setTag(R.id.last_time_clicked, Long.valueOf(System.currentTimeMillis()));
            // With no rows the user gets a one-button notice instead of a confirmation, and no
            // request is sent.
            if (ActFavoriteZhinenggui.this.adapter.getCount() == 0)
            {
              DialogUtils.showResOneButtonDialog(ActFavoriteZhinenggui.this, R.string.tag_prompt, R.string.err_empty_list, R.string.yes, null);
              return;
            }
            DialogUtils.showResTwoButtonDialog(ActFavoriteZhinenggui.this, R.string.pw_warning, R.string.clear_favorite_warning, R.string.yes, 
              new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  ActFavoriteZhinenggui.this.clearAllFavorites();
                }
              }, R.string.no, null);
          }
        }
      });
    // The 500 ms delay lets the screen appear first; the finishing check avoids a dialog and a
    // load if the user has already left.
    this.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        if (!ActFavoriteZhinenggui.this.isFinishing())
        {
          ProgressDialogUtil.showProgressDialog(ActFavoriteZhinenggui.this, R.string.tag_prompt, R.string.loading);
          ActFavoriteZhinenggui.this.handler.sendEmptyMessage(4);
        }
      }
    }, 500L);
  }
  
  /**
   * Reports the page leave and load events under a fixed page tag.
   */
  protected void onPause()
  {
    super.onPause();
    WebUtils.markClick(this, "favoriteZhinenggui-ActFavoriteZhinenggui");
  }

  protected void onResume()
  {
    super.onResume();
    WebUtils.markLoad(this, "favoriteZhinenggui-ActFavoriteZhinenggui");
  }
  
  /**
   * Reloads the whole list from the start (count "0"); the result arrives as message 5 and
   * replaces the adapter contents.
   */
  public void refreshFavorites()
  {
    if (this.refreshing) {
      return;
    }
    this.refreshing = true;
    ProgressDialogUtil.showProgressDialog(this, R.string.tag_prompt, 
      R.string.loading);
    
    new Thread()
    {
      public void run()
      {
        ActFavoriteZhinenggui.this.loadFavorites("0", 5);
        // Cleared even when the load failed, because loadFavorites catches every exception itself.
        ActFavoriteZhinenggui.this.refreshing = false;
      }
    }.start();
  }
  
  /**
   * Loads further entries and appends them via message 8; shares the refreshing flag with
   * refreshFavorites.
   */
  public void loadMoreFavorites()
  {
    if (this.refreshing) {
      return;
    }
    this.refreshing = true;
    ProgressDialogUtil.showProgressDialog(this, R.string.tag_prompt, 
      R.string.loading);
    // Read on the main thread before the worker starts; countItems counts entries only, not header
    // rows. Example: groups of 2 and 3 entries send "5".
    final int count = this.adapter.countItems();
    new Thread()
    {
      public void run()
      {
        ActFavoriteZhinenggui.this.loadFavorites(count + "", 8);
        ActFavoriteZhinenggui.this.refreshing = false;
      }
    }.start();
  }
  
  /**
   * Static with a weak reference, so queued messages such as the delayed first load do not keep a
   * closed activity in memory; once the activity is collected, messages are dropped.
   */
  static class FavoriteHandler
    extends Handler
  {
    WeakReference<ActFavoriteZhinenggui> activityRef;
    
    FavoriteHandler(ActFavoriteZhinenggui mActivity)
    {
      this.activityRef = new WeakReference(mActivity);
    }
    
    public void handleMessage(Message msg)
    {
      ActFavoriteZhinenggui context = this.activityRef.get();
      if (context == null) {
        return;
      }
      switch (msg.what)
      {
      // Codes 4 and 7 arrive from the pull listeners or the delayed start and hand off to the
      // methods that spawn load threads.
      case 4: 
        context.refreshFavorites();
        break;
      case 7: 
        context.loadMoreFavorites();
        break;
      // Load failure: show the server text if present, then stop the pull animation and close the
      // progress dialog.
      case 6: 
        String errMsg = (String)msg.obj;
        if (!TextUtils.isEmpty(errMsg)) {
          ToastUtil.showToastText(context, errMsg);
        } else {
          ToastUtil.showToastResId(context, R.string.err_load);
        }
        context.listView.onRefreshComplete();
        ProgressDialogUtil.dismissProgressDialog();
        break;
      // A null obj leaves the current rows in place but still ends the refresh UI.
      case 5: 
        Object loadRet = msg.obj;
        if (loadRet != null)
        {
          ArrayList<DrawEntry> entries = (ArrayList)loadRet;
          context.adapter.setItems(entries);
        }
        context.listView.onRefreshComplete();
        ProgressDialogUtil.dismissProgressDialog();
        break;
      // Appends; entries for an issue already shown join that issue's existing group instead of
      // making a new header.
      case 8: 
        Object moreRet = msg.obj;
        if (moreRet != null)
        {
          ArrayList<DrawEntry> entries = (ArrayList)moreRet;
          context.adapter.appendItems(entries);
        }
        context.listView.onRefreshComplete();
        ProgressDialogUtil.dismissProgressDialog();
        break;
      // Applies the same removal locally that the server accepted, chosen by msg.arg1, without
      // reloading the list.
      case 93: 
        context.adapter.applyChange(msg);
        ProgressDialogUtil.dismissProgressDialog();
        ToastUtil.showToastResId(context, R.string.favorite_deleted);
        break;
      // Change failure: shows the server's rspMsg or a generic submit error; the list is left
      // unchanged.
      case 94: 
        String mac = (String)msg.obj;
        if (!TextUtils.isEmpty(mac)) {
          ToastUtil.showToastText(context, mac);
        } else {
          ToastUtil.showToastResId(context, R.string.server_error_submit);
        }
        ProgressDialogUtil.dismissProgressDialog();
        break;
      // Non-200 reply from either request; obj holds the server-error text set by the worker.
      case 118: 
        context.listView.onRefreshComplete();
        ProgressDialogUtil.dismissProgressDialog();
        ToastUtil.showToastText(context, (String)msg.obj);
        break;
      // State -1 from the server ends the session; the message is passed on so its rspMsg text can
      // be shown.
      case 119: 
        context.listView.onRefreshComplete();
        ProgressDialogUtil.dismissProgressDialog();
        UserSession.logoutWithDialog(context, msg);
      }
    }
  }
  
  /**
   * Flattens the issue groups into one row list: each group gives a header row followed by its
   * entries. Rows are rebuilt on each getView call, since convertView is not used.
   */
  class FavoriteAdapter
    extends BaseAdapter
    implements PinnedSectionListView.PinnedSectionAdapter
  {
    /**
     * View type values; also used as return values of getItemViewType.
     */
    private int viewTypeHeader = 0;
    private int viewTypeItem = 1;
    /**
     * Ordered list of issue groups in display order; each inner list is also the value for its
     * issue in groupedItems.
     */
    ArrayList<ArrayList<DrawEntry>> groups = new ArrayList();
    
    LayoutInflater inflater = LayoutInflater.from(ActFavoriteZhinenggui.this);
    
    public FavoriteAdapter() {}
    
    /**
     * Adds entries to existing issue groups or new groups at the end, keeping the groupedItems map
     * in step.
     */
    private void appendItems(ArrayList<DrawEntry> items)
    {
      for (DrawEntry entry : items)
      {
        // Entries with an issue that is not yet mapped start a new group, which is added both to
        // groups and to the map.
        ArrayList<DrawEntry> group = (ArrayList)ActFavoriteZhinenggui.this.groupedItems.get(entry.issue);
        if (group == null)
        {
          group = new ArrayList();
          this.groups.add(group);
          ActFavoriteZhinenggui.this.groupedItems.put(entry.issue, group);
        }
        group.add(entry);
      }
      notifyDataSetChanged();
    }
    
    /**
     * Builds one entry row; the entry is looked up through getItem with the flat row position.
     */
    private View createItemView(int position, ViewGroup parent)
    {
      View root = this.inflater.inflate(R.layout.zhinengguilist_item, parent, false);

      TextView num = (TextView)root.findViewById(R.id.num);
      TextView fontem_position = (TextView)root.findViewById(R.id.fontem_position);
      TextView fontem_regularName = (TextView)root.findViewById(R.id.fontem_regularName);
      TextView fontem_result = (TextView)root.findViewById(R.id.fontem_result);
      TextView fontem_duishu = (TextView)root.findViewById(R.id.fontem_duishu);
      TextView fontem_listComment = (TextView)root.findViewById(R.id.fontem_listComment);
      View btnDelete = root.findViewById(R.id.btn_cancel);
      DrawEntry entry = getItem(position);
      
      num.setText(entry.order);
      fontem_position.setText(ActFavoriteZhinenggui.this.getString(R.string.zhinenggui_position,entry.position));
      fontem_regularName.setText(ActFavoriteZhinenggui.this.getString(R.string.zhinenggui_regularName,entry.regularName));
      fontem_result.setText(ActFavoriteZhinenggui.this.getString(R.string.zhinenggui_result,entry.result));
      fontem_duishu.setText(ActFavoriteZhinenggui.this.getString(R.string.zhinenggui_duishu,entry.repeatCount));
      fontem_listComment.setText(ActFavoriteZhinenggui.this.getString(R.string.zhinenggui_listComment,entry.listComment));
      // Tagging both the delete button and the row with the entry lets the shared listeners work
      // out which entry was tapped.
      btnDelete.setTag(entry);
      btnDelete.setOnClickListener(ActFavoriteZhinenggui.this.deleteClickListener);
      
      root.setTag(entry);
      // The whole issue group is stored on the row so the detail screen can page through its
      // siblings.
      root.setTag(R.id.tag_group_source, getGroupAt(position));
      root.setOnClickListener(ActFavoriteZhinenggui.this.itemClickListener);
      return root;
    }
    
    /**
     * Replaces all rows: both groups and groupedItems are cleared first so no old lists survive,
     * then entries are regrouped by issue in arrival order.
     */
    private void setItems(ArrayList<DrawEntry> items)
    {
      this.groups.clear();
      ActFavoriteZhinenggui.this.groupedItems.clear();
      for (DrawEntry entry : items)
      {
        ArrayList<DrawEntry> group = (ArrayList)ActFavoriteZhinenggui.this.groupedItems.get(entry.issue);
        if (group == null)
        {
          group = new ArrayList();
          this.groups.add(group);
          ActFavoriteZhinenggui.this.groupedItems.put(entry.issue, group);
        }
        group.add(entry);
      }
      notifyDataSetChanged();
    }
    
    @Override
    public boolean isItemViewTypePinned(int position)
    {
      return position == this.viewTypeHeader;
    }
    
    /**
     * Builds the header row for an issue, showing the cached draw numbers for that issue or a
     * no-data text when none were found.
     */
    public View createHeaderView(int position, ViewGroup parent)
    {
      View root =this.inflater.inflate(R.layout.favorite_list_header_item, parent, false);
      
      TextView issue = (TextView)root.findViewById(R.id.zhongqi_text);
      TextView summary = (TextView)root.findViewById(R.id.summary);
      DrawEntry entry = getItem(position);
      if (entry != null)
      {
        issue.setText(ActFavoriteZhinenggui.this.getString(R.string.zhongqi, new Object[] { entry.issue }));
        String desc;
        // Same lock the worker uses when filling the cache.
        synchronized (ActFavoriteZhinenggui.this.nameCache)
        {
          desc = ActFavoriteZhinenggui.this.nameCache.get(entry.issue);
        }
        if (TextUtils.isEmpty(desc)) {
          summary.setText(ActFavoriteZhinenggui.this.getString(R.string.no_data));
        } else {
          summary.setText(desc);
        }
      }
      else
      {
        issue.setText("");
        summary.setText("");
      }
      // The header button deletes every favorite in the issue, after a confirmation naming the
      // issue.
      root.findViewById(R.id.btn_detail).setTag(entry);
      root.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          final DrawEntry clicked = (DrawEntry)v.getTag();
          DialogUtils.showTextTwoButtonDialog(
            ActFavoriteZhinenggui.this,
            R.string.pw_warning,
            ActFavoriteZhinenggui.this.getString(R.string.remove_favorite_format2, clicked.issue),
            R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
              ActFavoriteZhinenggui.this.removeIssueFavorites(clicked.issue);
            }
          }, R.string.no, null);
        }
      });
      return root;
    }
    
    /**
     * Walks the groups, each taking size + 1 rows. Position 0 of a group is its header and returns
     * the group's first entry; position k returns entry k - 1. Example with groups of 2 and 3: row
     * 4 becomes 1 in the second group, giving its first entry.
     */
    public DrawEntry getItem(int position)
    {
      DrawEntry value = null;
      for (ArrayList<DrawEntry> list : this.groups) {
        // Using <= instead of < counts the header row, so a group of size n covers positions 0 to
        // n.
        if (position <= list.size())
        {
          if (position == 0) {
            value = list.get(0);
          } else {
            value = list.get(position - 1);
          }
          return value;
        }
        // Skips this group's n entries plus its header row.
        position = position - list.size() - 1;
      }
      return value;
    }
    
    /**
     * One header row plus its entries per group; groups of 2 and 3 give 7 rows.
     */
    public int getCount()
    {
      int r = 0;
      if ((this.groups == null) || (this.groups.size() == 0)) {
        return 0;
      }
      r = 0;
      for (ArrayList<DrawEntry> list : this.groups)
      {
        r++;
        r += list.size();
      }
      return r;
    }
    
    /**
     * Same walk as getItem: offset 0 inside a group is the header, anything else an entry row.
     */
    public int getItemViewType(int position)
    {
      for (ArrayList<DrawEntry> list : this.groups) {
        if (position <= list.size())
        {
          if (position == 0) {
            return this.viewTypeHeader;
          }
          return this.viewTypeItem;
        }
        position = position - list.size() - 1;
      }
      // Positions past the last group are treated as headers.
      return this.viewTypeHeader;
    }
    
    /**
     * A fresh view is inflated on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      int type = getItemViewType(position);
      if (this.viewTypeHeader == type) {
        return createHeaderView(position, parent);
      }
      return createItemView(position, parent);
    }
    
    /**
     * Number of entries across all groups, without header rows; used as the load-more count.
     */
    public int countItems()
    {
      int count = 0;
      for (int i = 0; i < this.groups.size(); i++) {
        count += ((ArrayList)this.groups.get(i)).size();
      }
      return count;
    }
    
    /**
     * Returns the group that the row belongs to, whether the row is its header or one of its
     * entries; null past the end.
     */
    public ArrayList<DrawEntry> getGroupAt(int position)
    {
      for (ArrayList<DrawEntry> list : this.groups) {
        if (position <= list.size()) {
          return list;
        }
        position = position - list.size() - 1;
      }
      return null;
    }
    
    /**
     * Mirrors an accepted server change: arg1 1 clears everything, 2 drops one issue's group, 3
     * drops entries by id.
     */
    public void applyChange(Message msg)
    {
      switch (msg.arg1)
      {
      // Clearing goes through setItems so both groups and groupedItems are emptied.
      case 1: 
        ActFavoriteZhinenggui.this.adapter.setItems(new ArrayList());
        break;
      case 2: 
        String issue = (String)msg.obj;
        // Scans from the end and removes only the first matching group it meets, identified by its
        // first entry's issue.
        for (int i = this.groups.size() - 1; i >= 0; i--)
        {
          ArrayList<DrawEntry> g = (ArrayList)this.groups.get(i);
          if ((g.size() > 0) && (issue.equals(g.get(0).issue)))
          {
            this.groups.remove(i);
            break;
          }
        }
        ActFavoriteZhinenggui.this.groupedItems.remove(issue);
        notifyDataSetChanged();
        break;
      case 3: 
        String favoriteId = (String)msg.obj;
        // Removes every entry with the id in every group, iterating backwards so removals do not
        // shift unvisited indexes, and drops groups left empty.
        for (int i = this.groups.size() - 1; i >= 0; i--)
        {
          ArrayList<DrawEntry> g = (ArrayList)this.groups.get(i);
          for (int j = g.size() - 1; j >= 0; j--) {
            if (favoriteId.equals(g.get(j).id)) {
              g.remove(j);
            }
          }
          if (g.size() == 0) {
            this.groups.remove(i);
          }
        }
        // The map holds the same lists that were just emptied, so keys whose list is now empty are
        // removed through the iterator.
        for (Iterator<String> keys = ActFavoriteZhinenggui.this.groupedItems.keySet().iterator(); keys.hasNext();)
        {
          String key = keys.next();
          if (((ArrayList)ActFavoriteZhinenggui.this.groupedItems.get(key)).size() == 0) {
            keys.remove();
          }
        }
        notifyDataSetChanged();
      }
    }
    
    /**
     * The row position doubles as its id.
     */
    public long getItemId(int position)
    {
      return position;
    }
  }
}
