/*
 * Shows a pull-to-refresh, pinned-header list of groups built from a server response, and keeps a
 * local table of draw numbers that those groups are matched against. Opening the screen posts
 * message 72 after 200 ms. That syncs draw numbers on a worker thread, and every outcome of the
 * sync posts 4. Message 4 fetches the latest group; on success it is cached and shown, and on
 * failure the cached copy is loaded through messages 2 and 3. Pulling up or tapping the footer
 * posts 7, which requests the group after the last shown issue and appends it through message 8.
 * Worker threads touch the UI only by posting codes to the handler, which runs on the main thread.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.common.utils.DateUtils;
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
import com.talvator.lottery.bean.GroupInfo;
import com.talvator.lottery.bean.Item;
import com.talvator.lottery.bean.SectionData;
import com.talvator.lottery.bean.SubGroupItem;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActYungui extends BaseActvity {
	
	/**
	 * Results for LOGIN only trigger a number sync, while results for DETAIL also refresh user
	 * info first. gotoVip and openItem also reuse these codes.
	 */
	private final static int REQUEST_CODE_LOGIN = 1;
	private final static int REQUEST_CODE_DETAIL = 2;
	/**
	 * Static and mutable, so it is shared by all instances. parseIssues overwrites it with each
	 * history-style rule it meets. It decides which group goes into slot 1 of the ordering and
	 * which groups are marked locked.
	 */
	private static String historyRuleKey = "历史重演规";
	/**
	 * Pre-seeded as the first ordering key, so the group of member-only rules always comes first
	 * when it exists.
	 */
	private final static String VIP_RULE_KEY = "VIP规";
	
	/**
	 * Created during activity construction, so it runs on the main thread. Codes 72, 4, 7, 2 and
	 * 112 start background work. Codes 3, 5 and 8 carry a parsed GroupInfo, or null, in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 112:
				startUpdateUser();
				break;
			case 63: // the server ended the session (user state 2)
				ToastUtil.showToastResId(ActYungui.this, R.string.str_need_relogin);
				break;
			case 118: { // error
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(ActYungui.this, (String)(msg.obj));
			}
				break;
			case 119: { // Unauthorized
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(ActYungui.this, msg);
			}
				break;
			case 72:
				startSyncNumbers();
				break;
			// Fallback used after a failed network refresh, so the screen shows the last cached
			// response.
			case 2: // local load
				loadFromCache();
				break;
			// A null obj, meaning no cached row or an unparsable one, replaces the list with an
			// empty one rather than leaving old rows.
			case 3: { // local
				pullListView.onRefreshComplete();
				ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
			    Object obj = msg.obj;
			    if (obj != null) {
			    	list.add((GroupInfo)obj);
			    }
				adapter.setGroups(list);
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;
			case 4: // refresh
				startRefresh();
				break;
			// State "1" result from fetchLatest, which replaces every shown group.
			case 5: {
				pullListView.onRefreshComplete();
				ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
			    Object obj = msg.obj;
			    if (obj != null) {
			    	list.add((GroupInfo)obj);
			    }
				adapter.setGroups(list);
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;
			// Posted when the server answers state "2". Logged-out users are offered login;
			// logged-in users are offered the VIP upgrade.
			case 27: { // login or VIP required
				pullListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				AnalyticsEvents.reportOperPushMore(ActYungui.this);
				if (!UserSession.isLoggedIn()) {
					DialogUtils.showResTwoButtonDialog(ActYungui.this, R.string.dlgTitle, R.string.prompt_unlogin_msg, R.string.dialog_login, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoLogin();
						}
					}, R.string.dialog_cancel, null);
				} else {
					AnalyticsEvents.reportSlot114(ActYungui.this);
					DialogUtils.showResTwoButtonDialog(ActYungui.this, R.string.dlgTitle, R.string.prompt_unvip_msg, R.string.dialog_to_be_vip, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoVip();
						}
					}, R.string.dialog_cancel, null);
				}
			}
				break;
			case 6: // refresh error
				ProgressDialogUtil.dismissProgressDialog();
				pullListView.onRefreshComplete();
				pullListView.onRefreshComplete();
				// fetchLatest and loadHistory may pass the server's message as a String; otherwise
				// a generic refresh error is shown.
				if (msg.obj instanceof String) {
					ToastUtil.showToastText(ActYungui.this, (String) msg.obj);
				} else {
					ToastUtil.showToastResId(ActYungui.this, R.string.pull_refresh_error);
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 7: // load more
				startLoadMore();
				break;
			// Load-more result, appended after existing groups. loadHistory also posts 8 with no
			// obj to end the spinner, and then nothing is appended.
			case 8: {
				pullListView.onRefreshComplete();
				ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
			    Object obj = msg.obj;
			    if (obj != null) {
			    	list.add((GroupInfo)obj);
			    }
				adapter.appendGroups(list);
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;
			}
		}
	};

	/**
	 * Pull-down only posts a code, so the refresh starts through the same handler path as every
	 * other request.
	 */
	private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(4);
		}
	};
	
	/**
	 * Used by both the pull-up gesture and the footer click, so both report the same analytics
	 * event before posting 7.
	 */
	private PullRefreshListeners.OnRefreshListener loadMoreListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			AnalyticsEvents.reportSlot080(ActYungui.this);
			handler.sendEmptyMessage(7);
		}
	};

	private IssueAdapter adapter;
	private PullToRefreshPinnedListView pullListView;
	private PinnedSectionListView listView;
	
	/**
	 * Shared by startRefresh and startLoadMore, so at most one of fetchLatest and loadHistory runs
	 * at a time. A call made while one is running is dropped, not queued.
	 */
	private boolean isRequesting = false;
	private boolean isSyncing = false;
	
	/**
	 * Drops a new sync while one is running. The flag is cleared only after syncNumbers returns,
	 * and by then it has already posted its follow-up refresh.
	 */
	private void startSyncNumbers() {
		if (isSyncing) return;
		isSyncing = true;
		new Thread(){
			public void run() {
				syncNumbers();
				isSyncing = false;
			};
		}.start();
	}
	
	private boolean isUpdatingUser = false;
	/**
	 * Drops a new user refresh while one is running. updateUserInfo returns at once when no one is
	 * logged in.
	 */
	private void startUpdateUser() {
		if (isUpdatingUser) return;
		isUpdatingUser = true;
		new Thread(){
			public void run() {
				updateUserInfo();
				isUpdatingUser = false;
			};
		}.start();
	}
	
	protected void onItemClick(int position) {
		if (adapter == null) return;
		openItem(position);
	}
	
	/**
	 * Time of the last detail launch. A blocked VIP prompt does not update it.
	 */
	long lastItemClickTime = 0;
	/**
	 * Position is a flat adapter position taken from the row's tag. The group and the index inside
	 * it both come from the adapter's header-plus-items layout.
	 */
	private void openItem(int position) {
		IssueAdapter a = adapter;
		if (a == null) return;
		GroupInfo group = a.getGroupAt(position);
		int index = a.getItemIndexInGroup(position);
		if (group == null) return;
		// A collapsed row whose subtitle is "1" is locked for non-VIP users. parseIssues sets that
		// subtitle on the VIP and history groups, and the VIP prompt replaces navigation.
		if (!group.items.get(index).expanded && "1".equals(group.items.get(index).subtitle) && !UserSession.isVipUser()) {
			AnalyticsEvents.reportSlot114(ActYungui.this);
			DialogUtils.showResTwoButtonDialog(ActYungui.this, R.string.dlgTitle, R.string.prompt_check_history_msg, R.string.dialog_to_be_vip, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoVip();
				}
			}, 2131756032, null);
			return;
		}
		// Ignores a second tap within 800 ms of the last launch, so a double tap cannot open two
		// detail screens.
		if (System.currentTimeMillis() - lastItemClickTime > 800) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", group);
			bundle.putInt("index", index);
			intent.putExtras(bundle);
			intent.setClass(ActYungui.this, ActYunguiItem.class);
			// Logged-out users come back through the login code, which only resyncs numbers.
			// Logged-in users come back through the detail code, which also refreshes user info.
			if (!UserSession.isLoggedIn()) {
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
			}
			lastItemClickTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK causes a reload; cancelled or other results leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				ProgressDialogUtil.showProgressDialog(ActYungui.this, R.string.pull_refresh_label_refresh, R.string.pull_refresh_loading_refresh);
				handler.sendEmptyMessageDelayed(72, 200);
				break;
			case REQUEST_CODE_DETAIL:
				ProgressDialogUtil.showProgressDialog(ActYungui.this, R.string.pull_refresh_label_refresh, R.string.pull_refresh_loading_refresh);
				// User info refresh (112) is queued before the 200 ms delayed sync, so they start
				// in that order. Each runs on its own thread, though, so they may overlap.
				handler.sendEmptyMessage(112);
				handler.sendEmptyMessageDelayed(72, 200);
				break;
			default:
				break;
			}
		}
	}

	View footerView = null;
	View headerView = null;
	/**
	 * Flattens the groups into positions. Each group takes getItemCount() positions: a header at
	 * its start offset a, then its items at i - a - 1. For example, with counts 3 and 4, position
	 * 0 is group 0's header, positions 1-2 are its items 0-1, position 3 is group 1's header, and
	 * positions 4-6 are its items 0-2.
	 */
	class IssueAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
		ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
		
		public void appendGroups(ArrayList<GroupInfo> m) {
			groups.addAll(m);
			notifyDataSetChanged();
		}
		
		public void setGroups(ArrayList<GroupInfo> m) {
			groups.clear();
			groups.addAll(m);
			notifyDataSetChanged();
		}
		
		/**
		 * Returns -1 for a header or past the end. For counts 3 and 4, position 5 misses the first
		 * group (5 < 3 is false, so a becomes 3), then gives 5 - 3 - 1 = 1.
		 */
		public int getItemIndexInGroup(int i) {
			if (groups != null) {
				int a = 0;
				for(GroupInfo group : groups) {
					if (i == a) {
						return -1;
					}
					if (i < a + group.getItemCount()) {
						return i - a - 1;
					}
					a += group.getItemCount();
				}
			}
			return -1;
		}
		
		/**
		 * The last group's name is normalized through parseInt, so "024" becomes "24". An empty
		 * name is returned as is, and loadHistory then just ends the spinner.
		 */
		public String getLastIssue() {
			if (groups == null) return "";
			if (groups.size() <= 0) return "";
			String lastIssue = groups.get(groups.size() - 1).name;
			if (TextUtils.isEmpty(lastIssue)) return lastIssue;
			return String.valueOf(Integer.parseInt(lastIssue));
		}
		
		LayoutInflater inflater;
		private final int headerType = 0;
		private final int itemType = 1;
		
		public IssueAdapter() {
			inflater = LayoutInflater.from(ActYungui.this);
		}
		
		@Override
		public boolean isItemViewTypePinned(int type) {
			return type == headerType;
		}
		
		/**
		 * Returns the first group whose running total of counts goes past i. With counts 3 and 4,
		 * position 3 gives the second group (3 < 3 fails, 3 < 7 holds). Negative positions and
		 * positions past the end give null.
		 */
		public GroupInfo getGroupAt(int i) {
			if (i < 0) return null;
			if (groups != null) {
				int a = 0;
				for(GroupInfo group : groups) {
					a += group.getItemCount();
					if (i < a) {
						return group;
					}
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			int a = 0;
			if (groups != null) {
				for(GroupInfo group : groups) {
					a += group.getItemCount();
				}
			}
			return a;
		}

		@Override
		public Object getItem(int i) {
			if (groups != null) {
				int a = 0;
				for(GroupInfo group : groups) {
					if (i == a) {
						return group;
					}
					if (i < a + group.getItemCount()) {
						return group.items.get(i - a - 1);
					}
					a += group.getItemCount();
				}
			}
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemViewType(int i) {
			if (groups != null) {
				int a = 0;
				for(GroupInfo group : groups) {
					if (i == a) {
						return headerType;
					}
					a += group.getItemCount();
				}
			}
			return itemType;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			int type = getItemViewType(i);
			if (type == headerType) {
				view = inflater.inflate(R.layout.item_yungui_header, parent, false);
				TextView issue = (TextView) view.findViewById(R.id.issue);
				TextView statistic = (TextView) view.findViewById(R.id.statistic);
				GroupInfo group = (GroupInfo)getItem(i);
				String issueStr = group.name;
				String statisticStr = group.description;
				if (TextUtils.isEmpty(issueStr)) {
					issueStr = "";
				} else {
					issueStr = String.format(getString(R.string.sz_issue_with_unit), issueStr);
				}
				if (TextUtils.isEmpty(statisticStr)) {
					statisticStr = "";
				}
				issue.setText(issueStr);
				// An empty description means parseIssues found no local draw numbers for the
				// issue, so the header shows the pending label instead.
				if (TextUtils.isEmpty(statisticStr)) {
					statistic.setText("待开奖");
				} else {
					statistic.setText(statisticStr);
				}
				view.setOnClickListener(null);
			} else if (type == itemType) {
				SubGroupItem subGroup = (SubGroupItem)getItem(i);
				view = inflater.inflate(R.layout.item_yungui_item, parent, false);
				TextView title = (TextView) view.findViewById(R.id.title);
				ImageView subtitle = (ImageView) view.findViewById(R.id.arrow);
				TextView section = (TextView) view.findViewById(R.id.section);
				String titleStr = subGroup.title;
				String subtitleStr = subGroup.subtitle;
				boolean expanded = subGroup.expanded;
				if (titleStr == null) {
					titleStr = "";
				}
				title.setText(titleStr);
				section.setText(subGroup.getDisplayText());
				// Expanded follows whether draw numbers were found when the group was built. It
				// picks the filled or outlined badge.
				if(expanded) {
					section.setBackgroundResource(R.drawable.shape_solid_circle_2dp_blue);
					section.setTextColor(getResources().getColor(R.color.item_stype4));
				} else {
					section.setBackgroundResource(R.drawable.shape_solid_circle_2dp_empty_blue);
					section.setTextColor(getResources().getColor(R.color.item_stype1));
				}
				// Only locked groups, those with subtitle "1", show the arrow. It points up when
				// expanded and down otherwise.
				if ("1".equals(subtitleStr)) {
					if (expanded) {
						subtitle.setImageResource(R.drawable.ic_arrow_up);
					} else {
						subtitle.setImageResource(R.drawable.ic_arrow_down);
					}
					subtitle.setVisibility(View.VISIBLE);
				} else {
					subtitle.setVisibility(View.INVISIBLE);
				}
				// The row stores its own position, so the click handler can find it without the
				// list's header offset.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int a = (Integer)v.getTag();
						onItemClick(a);
					}
				});
			}
			return view;
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yungui);
		
		AnalyticsEvents.reportSlot094(this);
		AnalyticsEvents.reportOperEnter(this);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.yungui_shanshui);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
				ActYungui.this.finish();
			}
		});
		
		adapter = new IssueAdapter();
		
		pullListView = (PullToRefreshPinnedListView) findViewById(R.id.listview);
		pullListView.setOnRefreshListener(refreshListener);
		pullListView.setOnLoadMoreListener(loadMoreListener);
		
		listView = pullListView.getRefreshableView();
		footerView = LayoutInflater.from(ActYungui.this).inflate(R.layout.item_yungui_footer, listView, false);
		// Shows the progress dialog first, since the load-more path dismisses it when message 8 or
		// 6 arrives.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(ActYungui.this, R.string.pull_refresh_label_refresh, R.string.pull_refresh_loading_refresh);
				loadMoreListener.onRefresh();
			}
		});
		listView.addFooterView(footerView, null, false);
		
		headerView = LayoutInflater.from(ActYungui.this).inflate(R.layout.act_yungui_header, listView, false);
		headerView.findViewById(R.id.gotoYybz).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Each header link keeps its last click time in its own view tag, and clicks
				// within one second are ignored.
				Long lastClickTime = (Long) v.getTag(R.id.tagkey_last_visit_time);
				if (lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000L) {
					v.setTag(R.id.tagkey_last_visit_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActYungui.this, ActZixuangui.class);
					startActivity(intent);
				}
			}
		});
		headerView.findViewById(R.id.gotoInstructions).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Long lastClickTime = (Long) v.getTag(R.id.tagkey_last_visit_time);
				if (lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000L) {
					v.setTag(R.id.tagkey_last_visit_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActYungui.this, ActWebView.class);
					intent.putExtra("url", getString(R.string.yungui_introduction_url));
					intent.putExtra("title", getString(R.string.yungui_instructions));
					startActivity(intent);
				}
			}
		});
		listView.addHeaderView(headerView, null, false);
		
		listView.setAdapter(adapter);
		
		ProgressDialogUtil.showProgressDialog(ActYungui.this, R.string.pull_refresh_label_refresh, R.string.pull_refresh_loading_refresh);
		// The first load always goes through a number sync, which then triggers the network
		// refresh.
		handler.sendEmptyMessageDelayed(72, 200);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any dialog still shown so it is not left attached to a destroyed activity.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override  
    protected void onPause() {  
        super.onPause();
        WebUtils.markClick(this, "yungui-ActYungui");
    }  
    
    @Override  
    protected void onResume() {  
        super.onResume();
        WebUtils.markLoad(this, "yungui-ActYungui");
    } 
    
    
    /**
     * Runs on a worker thread from startRefresh. Every failure path posts an error code and then
     * 2, so the cached copy replaces the list. State "1" is stored as the new cache and shown
     * through 5. A state value not handled here posts nothing.
     */
    protected void fetchLatest() {
		try
		{
			JSONObject jObject = new JSONObject();
			String upk = UserSession.getUserId();
			jObject.put("upk", upk);
			jObject.put("deviceType", "1");
			jObject.put("deviceId", DeviceUtils.getDeviceId(ActYungui.this));
			jObject.put("token", UserSession.getToken());
			// Sends "0" where loadHistory sends the last shown issue.
			jObject.put("issue", "0");

			JSONObject urlObject = HttpClient.request(ApiEndpoints.getYunguiUrl(), "POST", jObject);
	        String code =  JsonUtil.getStringOrDefault(urlObject, "code", "-1");
	        // Shows a network error toast, then falls back to the cached data.
	        if (!"200".equals(code)) {
		    	Message message = Message.obtain();
		    	message.what = 118;
		    	message.obj = getString(R.string.err_network);
		    	handler.sendMessage(message);
		    	handler.sendEmptyMessage(2);
		    	return;
	        }
	        String result = JsonUtil.getStringOrDefault(urlObject, "ret", "{}");
	        JSONObject jsonObject = new JSONObject(result);

            // A response without state counts as a refresh error, followed by the cached data.
            if (jsonObject.isNull("state")) {
		    	handler.sendEmptyMessage(6);
		    	handler.sendEmptyMessage(2);
                return;
            }
            // The server rejected the session: the user is logged out with a dialog, and cached
            // data is still shown.
            if ("-1".equals(jsonObject.get("state"))) {
		    	Message message = Message.obtain();
		    	message.what = 119;
		    	message.obj = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getString(R.string.err_unauth));
		    	handler.sendMessage(message);
		    	handler.sendEmptyMessage(2);
            } else if ("0".equals(jsonObject.getString("state"))) {
		    	handler.sendEmptyMessage(6);
		    	handler.sendEmptyMessage(2);
            } else if ("2".equals(jsonObject.getString("state"))) {
            	handler.sendEmptyMessage(27);
            } else if ("1".equals(jsonObject.getString("state"))) {
            	// Only a successful response is cached. The stored value is the raw "ret" JSON, so
            	// the cache can be parsed again later by the same parseIssues.
            	GroupInfo group = parseIssues(jsonObject);
            	// save to local
            	DbManager dbManager = DbManager.getInstance();
            	// The delete before the insert keeps at most one row under this tag.
            	dbManager.delete("table_summary_tag", "[tag] = \"yungui_v1\"", null);
            	ContentValues values = new ContentValues();
    			values.put("tag", "yungui_v1");
    			values.put("data", result);
    	        dbManager.insert("table_summary_tag", values);

            	Message message = Message.obtain();
            	message.obj = group;
            	message.what = 5;
            	handler.sendMessage(message);
            }
        } catch (Exception e) {
	    	e.printStackTrace();
	    	handler.sendEmptyMessage(6);
	    	handler.sendEmptyMessage(2);
	    	return;
        }
	}
    
    /**
     * Fetches the group for an older issue and appends it on success through 8. Results are not
     * cached. Error paths post 118 or 119 with an empty 8, or 6, which also ends the refresh
     * indicator.
     */
    protected void loadHistory(String issue) {
		// No last issue, for example an empty list, only ends the load-more spinner.
		if (TextUtils.isEmpty(issue)) {
	    	handler.sendEmptyMessage(8);
			return;
		}
		try
		{
			JSONObject jObject = new JSONObject();
			String upk = UserSession.getUserId();
			jObject.put("upk", upk);
			jObject.put("deviceType", "1");
			jObject.put("deviceId", DeviceUtils.getDeviceId(ActYungui.this));
			jObject.put("token", UserSession.getToken());
			jObject.put("issue", issue);

			JSONObject urlObject = HttpClient.request(ApiEndpoints.getYunguiUrl(), "POST", jObject);
	        String code =  JsonUtil.getStringOrDefault(urlObject, "code", "-1");
	        if (!"200".equals(code)) {
		    	Message message = Message.obtain();
		    	message.what = 118;
		    	message.obj = getString(R.string.err_network);
		    	handler.sendMessage(message);
		    	handler.sendEmptyMessage(8);
		    	return;
	        }
	        String result = JsonUtil.getStringOrDefault(urlObject, "ret", "{}");
	        JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.isNull("state")) {
		    	handler.sendEmptyMessage(6);
                return;
            }
            if ("-1".equals(jsonObject.get("state"))) {
		    	Message message = Message.obtain();
		    	message.what = 119;
		    	message.obj = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getString(R.string.err_unauth));
		    	handler.sendMessage(message);
		    	handler.sendEmptyMessage(8);
            } else if ("0".equals(jsonObject.getString("state"))) {
		    	// State "0" passes the server's message, or the "last data loaded" text, for
		    	// message 6 to show as a toast.
		    	Message message = Message.obtain();
		    	message.what = 6;
		    	message.obj = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getString(R.string.err_data_loaded_last));
		    	handler.sendMessage(message);
            } else if ("2".equals(jsonObject.getString("state"))) {
            	handler.sendEmptyMessage(27);
            } else if ("1".equals(jsonObject.getString("state"))) {
            	GroupInfo group = parseIssues(jsonObject);
            	Message message = Message.obtain();
            	message.obj = group;
            	message.what = 8;
            	handler.sendMessage(message);
            }
        } catch (Exception e) {
	    	e.printStackTrace();
	    	handler.sendEmptyMessage(6);
	    	return;
        }
	}
    
    /**
     * Reads the first column of the first row from the SQL in the resources and parses it as a
     * response JSON. It always posts whatCode, with obj left null when there are no rows or
     * parsing fails.
     */
    private class LocalLoadThread extends Thread {
    	private int whatCode;
    	LocalLoadThread(int code) {
    		whatCode = code;
    	}
    	public void run() {
    		String sql = getResources().getString(R.string.sql_load_yungui);
        	DbManager dbManager = DbManager.getInstance();
    		Cursor cursor = dbManager.rawQuery(sql);
        	Message message = Message.obtain();
        	message.what = whatCode;
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String oneStr = cursor.getString(0);
						cursor.close();
						JSONObject json = new JSONObject(oneStr);
						GroupInfo group = parseIssues(json);
		            	message.obj = group;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
        	handler.sendMessage(message);
    	}
    }
    protected void loadFromCache() {
    	new LocalLoadThread(3).start();
	}
    
    /**
     * The flag is cleared on the worker thread only after fetchLatest has posted its result codes.
     */
    protected void startRefresh() {
		if (isRequesting) return;
		isRequesting = true;
		new Thread() {
			public void run() {
				fetchLatest();
				isRequesting = false;
			};
		}.start();
	}
    
    protected void startLoadMore() {
		if (isRequesting) return;
		isRequesting = true;
		new Thread() {
			public void run() {
				// The last issue is read on the worker thread when the request starts, so it
				// reflects the groups shown at that moment.
				loadHistory(adapter.getLastIssue());
				isRequesting = false;
			};
		}.start();
	}
    
    /**
     * Builds one GroupInfo from a response or cached JSON. Name and code come from "issue" and
     * "statistic", and draw numbers are looked up locally. The entries of "list" are grouped into
     * SubGroupItems by rule name and then ordered.
     */
    private GroupInfo parseIssues(JSONObject jsonObject) throws JSONException {
    	GroupInfo group = new GroupInfo();
		String dwName = JsonUtil.getStringOrDefault(jsonObject, "issue", ""); 
		String summaryResult = JsonUtil.getStringOrDefault(jsonObject, "statistic", "");
		String statistic = ""; 
		group.name = dwName;
		group.code = summaryResult;
		// Draw numbers are looked up only for an all-digit issue, which is bound as a value, not put
		// straight into the query text. With a matching row, description becomes the seven digits
		// joined by spaces, e.g. "1 2 3 4 5 6 7". Otherwise it stays empty and the header shows
		// the pending label.
		if (!TextUtils.isEmpty(dwName) && Pattern.matches("\\d+", dwName)) {
			String sqlStr = String.format(getString(R.string.sql_query_issue), dwName);
        	DbManager dbManager = DbManager.getInstance();
			Cursor cursor = dbManager.rawQuery(sqlStr, new String[] { dwName });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String one = cursor.getString(cursor.getColumnIndex("one"));
				String two = cursor.getString(cursor.getColumnIndex("two"));
				String three = cursor.getString(cursor.getColumnIndex("three"));
				String four = cursor.getString(cursor.getColumnIndex("four"));
				String five = cursor.getString(cursor.getColumnIndex("five"));
				String six = cursor.getString(cursor.getColumnIndex("six"));
				String seven = cursor.getString(cursor.getColumnIndex("seven"));
				cursor.close();
				statistic = one + " " + two + " " + three + " " + four + " " + five + " " + six + " " + seven;
			} else if (cursor != null) {
				cursor.close();
			}
		}
		group.description = statistic;
		
        // keys fixes the display order: the VIP key first, a history rule at index 1, then other
        // rules in the order they first appear. The map holds one SubGroupItem for each rule.
        Map<String, SubGroupItem> map = new HashMap<String, SubGroupItem>();
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(VIP_RULE_KEY);
		if (!jsonObject.isNull("list")) {
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			group.items = new ArrayList<>();
			int size = jsonArray.length();
			for (int i = 0; i < size; ++i) {
				DrawEntry item = new DrawEntry();
				JSONObject object = jsonArray.getJSONObject(i);
				String name = JsonUtil.getStringOrDefault(object, "name", "");
				String type = JsonUtil.getStringOrDefault(object, "type", "");
				String descType = JsonUtil.getStringOrDefault(object, "descType", "");
				String result = JsonUtil.getStringOrDefault(object, "result", "");
				String hit = JsonUtil.getStringOrDefault(object, "hit", "2");
				String member = JsonUtil.getStringOrDefault(object, "member", "0");
				String comment = JsonUtil.getStringOrDefault(object, "comment", "");
				String colorType = JsonUtil.getStringOrDefault(object, "colorType", "000000");

				item.name = name;
				item.type = type;
				item.result = result;
				item.hit = hit;
				item.member = member;
				item.comment = comment;
				item.descType = descType;
				// Missing colors default to "000000" for the entry and "FFFFFF" for each section.
				item.color = HexColorParser.parseHexColor(colorType);
				if (!TextUtils.isEmpty(item.comment)) {
					// Turns two-character "\n" sequences from the server into real line breaks.
					item.comment = item.comment.replace("\\n", "\n");
				}
				
				// Every entry of a group gets the same flag. It is true only when draw numbers
				// were found locally for the issue.
				if (!TextUtils.isEmpty(statistic)) {
					item.hasStatistic = true;
				} else {
					item.hasStatistic = false;
				}
				
				item.regular = null;
				JSONArray jsonArray2 = null;
				if (!object.isNull("regular")) {
					jsonArray2 = object.getJSONArray("regular");
				}
				if(jsonArray2 != null) {
					// Each "regular" element becomes a SectionData: regionstyle goes to title,
					// linestyle to content, and color to sortOrder. Each "numberlist" element
					// becomes an Item: issue goes to title, index to content, and circlestyle to
					// date.
					item.regular = new ArrayList<SectionData>();
					int size2 = jsonArray2.length();
					for(int j = 0; j < size2; ++j) {
						SectionData section = new SectionData();
						JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
						String regionStyle = JsonUtil.getStringOrDefault(jsonObject2, "regionstyle", "0"); 
						String lineStyle = JsonUtil.getStringOrDefault(jsonObject2, "linestyle", "0"); 
						String color = JsonUtil.getStringOrDefault(jsonObject2, "color", "FFFFFF"); 
						section.title = regionStyle;
						section.content = lineStyle;
						section.sortOrder = HexColorParser.parseHexColor(color);
						section.entries = null;
						JSONArray jsonArray3 = null;
						if (!jsonObject2.isNull("numberlist")) {
							jsonArray3 = jsonObject2.getJSONArray("numberlist");
						}
						if(jsonArray3 != null) {
							section.entries = new ArrayList<Item>();
							int size3 = jsonArray3.length();
							for(int k = 0; k < size3; ++k) {
								JSONObject jsonObject3 = jsonArray3.getJSONObject(k);
								if(jsonObject3 != null) {
									Item item3 = new Item();
									String issue3 = JsonUtil.getStringOrDefault(jsonObject3, "issue", ""); 
									String index3 = JsonUtil.getStringOrDefault(jsonObject3, "index", "-1");
									String circleStyle = JsonUtil.getStringOrDefault(jsonObject3, "circlestyle", "0"); 
									item3.title = issue3;
									item3.content = index3;
									item3.date = circleStyle;
									section.entries.add(item3);
								}
							}
						}
						item.regular.add(section);
					}
				}
				
				String rule = item.name;
				// Keeps the name up to and including its last "规". For example, "历史重演规A" becomes
				// "历史重演规". A name without "规" gives lastIndexOf -1 and therefore an empty rule.
				rule = rule.substring(0, rule.lastIndexOf("规") + 1);
				// A history-style rule keeps its own name and becomes the static history key, even
				// when its member flag is "1". Other member-only rules are merged under the VIP
				// key.
				if (Pattern.matches("^历史(.*)规$", rule)) {
					historyRuleKey = rule;
				} else if ("1".equals(item.member)) {
					rule = VIP_RULE_KEY;
				}
				
				SubGroupItem subGroup = map.get(rule);
				// The first entry of a rule decides the group's expanded flag and subtitle. Later
				// entries only add children and hits.
				if (subGroup == null) {
					subGroup = new SubGroupItem();
					subGroup.title = rule;
					subGroup.expanded = item.hasStatistic;
					subGroup.subtitle = item.member;
					map.put(rule, subGroup);
					if (!keys.contains(rule)) {
						if (historyRuleKey.equals(rule)) {
							// Index 1 always exists because keys is seeded with the VIP key. This
							// places the history group right after the VIP group.
							keys.add(1, rule);
						} else {
							keys.add(rule);
						}
					}
				}
				// Counts entries whose hit is "1". Missing hit defaults to "2", so it is not
				// counted.
				if ("1".equals(item.hit)) {
					++subGroup.selectedIndex;
				}
				
				subGroup.group.children.add(item);
			}
			
			// A key with no entries, such as the VIP key when no member-only rules appeared, is
			// skipped. The VIP and history groups are forced to subtitle "1", which makes them
			// locked and gives them an arrow.
			for(String key : keys) {
				SubGroupItem subGroup = map.get(key);
				if (subGroup == null) continue;
				group.items.add(subGroup);
				if (VIP_RULE_KEY.equals(subGroup.title) || historyRuleKey.equals(subGroup.title)) {
					subGroup.subtitle = "1";
				}
			}
		}
		
    	return group;
	}
    
    /**
     * Runs on a worker thread. It sends the newest local time, inserts or updates each returned
     * draw row keyed by countryIssue, and then posts 4 to refresh the list. Non-200, non-"1"
     * state, success and exception paths all post 4.
     */
    private void syncNumbers() {
    	DbManager dbManager = DbManager.getInstance();
        try {
        	// Takes the time of the row with the numerically highest issue. A missing or empty
        	// value is sent as "0".
        	String localTime = dbManager.queryString("table_numberdomain_v2", "time", "order by CAST(issue AS DECIMAL) desc");
    		if (localTime == null || localTime.equals(""))
    			localTime = "0";
			JSONObject jObject = new JSONObject();
			jObject.put("upk", UserSession.getUserId());
			jObject.put("deviceType", "1");
			jObject.put("deviceId", DeviceUtils.getDeviceId(ActYungui.this)); 
			jObject.put("token", UserSession.getToken());
			jObject.put("time", localTime);
	        JSONObject urlObject = HttpClient.request(ApiEndpoints.getNumUrl(), "POST", jObject);
	        String code =  JsonUtil.getStringOrDefault(urlObject, "code", "-1");
	        if (!"200".equals(code)) {
		    	handler.sendEmptyMessage(4);
	        	return;
	        }
	        String result = JsonUtil.getStringOrDefault(urlObject, "ret", "{}");
	        JSONObject jsonObject = new JSONObject(result);
            String state = JsonUtil.getStringOrDefault(jsonObject, "state", "0");
            if (!"1".equals(state)) {
		    	handler.sendEmptyMessage(4);
	    		return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if(jsonArray != null) {
    			int size = jsonArray.length();
            	for(int i = 0; i < size; ++i) {
            		JSONObject object = jsonArray.getJSONObject(i);
        			String cissue = object.getString("countryIssue");
        			String issue = object.getString("issue");
        			String sum = object.getString("sum");
        			String num = object.getString("num");
        			long pubTimeLong = object.getLong("pubtime");
        			String scrawlTime = "" + object.getLong("time");
        			String stateStr = object.get("state").toString();
        			// quotes are doubled so the value cannot break out of the literal
        			if (dbManager.queryCount("table_numberdomain_v2", "where cissue=\"" + cissue.replace("\"", "\"\"") + "\"") > 0) {
            			ContentValues values = new ContentValues();
            			values.put("issue", issue);
            			values.put("sum", sum);
            			// num is split into seven one-character columns, so "1234567" stores "1"
            			// through "7". A shorter num throws and ends the loop, but rows already
            			// written stay.
            			values.put("one", num.substring(0, 1));
            			values.put("two", num.substring(1, 2));
            			values.put("three", num.substring(2, 3));
            			values.put("four", num.substring(3, 4));
            			values.put("five", num.substring(4, 5));
            			values.put("six", num.substring(5, 6));
            			values.put("seven", num.substring(6, 7));
            			// pubtime is stored as a date string and the crawl time as the decimal
            			// text of its long value.
            			values.put("pubtime", DateUtils.formatTime(pubTimeLong, "yyyy-MM-dd"));
                        values.put("time", scrawlTime);
                        values.put("state", stateStr);
            			dbManager.update("table_numberdomain_v2", values, "cissue=?", new String[] {cissue});
	    			} else {
            			ContentValues values = new ContentValues();
            			values.put("cissue", cissue);
            			values.put("issue", issue);
            			values.put("sum", sum);
            			values.put("one", num.substring(0, 1));
            			values.put("two", num.substring(1, 2));
            			values.put("three", num.substring(2, 3));
            			values.put("four", num.substring(3, 4));
            			values.put("five", num.substring(4, 5));
            			values.put("six", num.substring(5, 6));
            			values.put("seven", num.substring(6, 7));
            			values.put("pubtime", DateUtils.formatTime(pubTimeLong, "yyyy-MM-dd"));
                        values.put("time", scrawlTime);
                        values.put("state", stateStr);
            	        dbManager.insert("table_numberdomain_v2", values);
	    			}
            	}
            	handler.sendEmptyMessage(4);
            }
		} catch (Exception e) {
			e.printStackTrace();
	    	handler.sendEmptyMessage(4);
		}
    }
    
    /**
     * Refreshes the stored user from the server for logged-in users only. A non-200 response or an
     * exception leaves the stored user unchanged. State "-1" shows the logout dialog, and state
     * "2" logs out quietly and shows a re-login toast.
     */
    private void updateUserInfo() {
    	if(!UserSession.isLoggedIn()) {
    		return;
    	}
    	
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("upk", UserSession.getUserId());
			jObject.put("deviceType", "1");
			jObject.put("deviceId", DeviceUtils.getDeviceId(ActYungui.this)); 
			jObject.put("token", UserSession.getToken());
	        JSONObject urlObject = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", jObject);
	        String code =  JsonUtil.getStringOrDefault(urlObject, "code", "-1");
	        if (!"200".equals(code)) {
	        	return;
	        }
	        String result = JsonUtil.getStringOrDefault(urlObject, "ret", "{}");
	        JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("state");
            if ("-1".equals(state)) {
		    	Message msg = Message.obtain();
		    	msg.what = 119;
		    	msg.obj = this.getString(R.string.err_unauth);
		    	handler.sendMessage(msg);
		    	return;
            } else if ("1".equals(state)) {
            	JSONObject object = jsonObject.getJSONObject("result");
            	UserInfo2 user = new UserInfo2(object);
                // The login type and phone-login flag are copied from the current user into the
                // new object before it replaces the stored user.
                user.loginType = UserSession.getCurrentUser().loginType;
                user.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
            	// Unread counts are stored as strings, and only when msgTips is present. A missing
            	// count stays at UnreadCount's own default.
            	if (!object.isNull("msgTips")) {
            		JSONObject tips = object.getJSONObject("msgTips");
		    		UnreadCount mt = new UnreadCount();
		    		if (!tips.isNull("systemCount")) {
			    		mt.systemCount = tips.get("systemCount").toString();
		    		}
		    		if (!tips.isNull("atMeCount")) {
			    		mt.atMeCount = tips.get("atMeCount").toString();
		    		}
		            UserSession.setUserMsgTips(mt.toJson());
            	}
            	UserSession.saveCurrentUser(user);
            } else if ("2".equals(state)) {
            	UserSession.logout();
            	handler.sendEmptyMessage(63);
            	return;
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Opens the VIP screen with the detail request code, so returning with RESULT_OK refreshes
     * user info and resyncs the list.
     */
    private void gotoVip() {
    	AnalyticsEvents.reportSlot100(ActYungui.this);
		AnalyticsEvents.reportFromLevel(ActYungui.this, "云规", "1");
    	AnalyticsEvents.reportSlot089(ActYungui.this);
		Intent intent = new Intent();
		intent.setClass(ActYungui.this, ActBeVip.class);
		intent.putExtra("targetLevel", "1");
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }
    
    /**
     * Returning with RESULT_OK resyncs numbers and reloads the list after 200 ms.
     */
    private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(ActYungui.this, ActLogin.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }
}
