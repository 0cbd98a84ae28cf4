/*
 * Shows one group's pick entries as a list with a header row per section, opens a detail screen
 * for a tapped entry, and refreshes the signed-in user's state in the background. onCreate builds
 * a single section from the GroupInfo and index extras and hands it to ItemAdapter. After 200 ms
 * it posts message 112, whose handler case calls startUserStateLoad, which runs loadUserState on a
 * worker thread that reports failure or forced logout back through the same handler. Section
 * fields are reused as header data: subtitle holds the issue, imageUrl the status text and author
 * the drawn numbers, both in onCreate and in parseDetail.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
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
import com.talvator.lottery.bean.MultiLevelGroup;
import com.talvator.lottery.bean.SectionData;
import com.talvator.lottery.bean.SubGroupItem;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云柜选号详情
 */
public class ActYunguiItem extends BaseActvity
{
	/**
	 * Request codes for the detail screen, chosen by whether a user is signed in when it opens;
	 * onActivityResult uses them to decide whether user state must be reloaded.
	 */
	private final static int REQUEST_DETAIL = 1;
	private final static int REQUEST_DETAIL_LOGIN = 2;
	
	private PullToRefreshPinnedListView pullRefreshView = null;
	private PinnedSectionListView listView = null;
	/**
	 * Stays null when the launch extras lack a group or carry a negative index; openDetail and
	 * onItemClick then return early.
	 */
	private ItemAdapter adapter = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 112: { // 刷新用户状态
				startUserStateLoad();
				break;
			}
			case 119: { // 需要退出登录
				UserSession.logoutWithDialog(ActYunguiItem.this, msg);
				break;
			}
			case 118: { // 错误提示
				String errorMsg = (String)msg.obj;
				ToastUtil.showToastText(ActYunguiItem.this, errorMsg);
				break;
			}
			default:
				break;
			}
		}
	};
	
	private void openDetail(int position) {
		if (adapter == null)
			return;
		// getSectionAt and getChildIndex share the same running-count walk, so a child row yields
		// its own section and its 0-based index inside it. Header rows get a null click listener
		// in getView, so their -1 index never arrives here from the list.
		MultiLevelGroup mlg = adapter.getSectionAt(position);
		int index = adapter.getChildIndex(position);
		if (mlg == null)
			return;
		// Taps within 1000 ms of the previous launch are ignored, so a double tap opens one detail
		// screen; lastClickTime moves only when a screen is actually launched.
		if (System.currentTimeMillis() - lastClickTime > 1000) {
			final Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("data", mlg);
			b.putInt("index", index);
			intent.putExtras(b);
			intent.setClass(this, ActYunguiDetail.class);
			// The request code records the sign-in state at launch time, not at return time.
			if (!UserSession.isLoggedIn()) {
				startActivityForResult(intent, REQUEST_DETAIL);
			}
			else {
				startActivityForResult(intent, REQUEST_DETAIL_LOGIN);
			}
			lastClickTime = System.currentTimeMillis();
		}
	}
	
	long lastClickTime = 0;
	
	/**
	 * Flattens the sections into one row list in which each section takes getItemCount() rows: its
	 * header first, then its children. With sections of 3 and 4 rows, position 0 is the first
	 * header, 1 and 2 are its children 0 and 1, 3 is the second header, and 4 to 6 are its
	 * children 0 to 2.
	 */
	class ItemAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {	
		LayoutInflater inflater = null;
		ArrayList<MultiLevelGroup> sections = new ArrayList<MultiLevelGroup>();
		
		/**
		 * Appends to the current sections without clearing them.
		 */
		public void addSections(ArrayList<MultiLevelGroup> sections) {
			this.sections.addAll(sections);
			notifyDataSetChanged();
		}
		
		public void setSections(ArrayList<MultiLevelGroup> sections) {
			this.sections.clear();
			this.sections.addAll(sections);
			notifyDataSetChanged();
		}
		
		public ItemAdapter() {
			inflater = LayoutInflater.from(ActYunguiItem.this);
		}
		
		/**
		 * Returns -1 for header rows and for positions past the end. Example with sizes 3 and 4:
		 * position 5 is not 0 and not below 3, so count becomes 3; it is not 3 but is below 7,
		 * giving 5 - 3 - 1 = 1.
		 */
		public int getChildIndex(int position) {
			if (sections == null)
				return -1;
			int count = 0;
			for (MultiLevelGroup mlg : sections) {
				if (position == count) // parent section
					return -1;
				if (position < count + mlg.getItemCount()) // item数据
					return position - count - 1;
				count += mlg.getItemCount();
			}
			return -1;
		}
		
		@Override
		public int getCount() {
			// Total rows with headers included, because each section's getItemCount covers its
			// header row too.
			int count = 0;
			if (sections != null) {
				for (MultiLevelGroup mlg : sections) {
					count += mlg.getItemCount();
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (sections == null)
				return null;
			int count = 0;
			for (MultiLevelGroup mlg : sections) {
				if (position == count) // 不可以点击，parent section
					return mlg;
				if (position < count + mlg.getItemCount()) // item数据
					return mlg.children.get(position - count - 1);
				count += mlg.getItemCount();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isItemViewTypePinned(int position) {
			// Answers true only when the argument is 0.
			return position == 0;
		}
		
		public MultiLevelGroup getSectionAt(int position) {
			// Negative positions and positions at or past the total give null. Otherwise the first
			// section whose running total exceeds the position is returned, so a header and its
			// children map to the same section.
			if (position < 0)
				return null;
			if (sections != null) {
				int count = 0;
				for (MultiLevelGroup mlg : sections) {
					count += mlg.getItemCount();
					if (position < count) {
						return mlg;
					}
				}
			}
			return null;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Header positions are exactly the running totals before each section; every other
			// position, including out-of-range ones, is treated as an entry row.
			if (sections != null) {
				int count = 0;
				for (MultiLevelGroup mlg : sections) {
					if (position == count) // parent section
						return sectionViewType;
					count += mlg.getItemCount();
				}
			}
			return itemViewType;
		}
		
		/**
		 * Reads the last section's subtitle and normalises it through Integer.parseInt, so "0042"
		 * becomes "42". No sections or an empty subtitle give "", and a non-numeric subtitle
		 * throws NumberFormatException.
		 */
		public String getLastIssue() {
			if (sections == null)
				return "";
			if (sections.size() <= 0) {
				return "";
			}
			
			String issue = "";
			MultiLevelGroup section = sections.get(sections.size() - 1);
			issue = section.subtitle;
			if (!TextUtils.isEmpty(issue)) {
				issue = String.valueOf(Integer.parseInt(issue));
			}
			return issue;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view = convertView;
			
			// Header rows read the issue from subtitle, the status from imageUrl and the drawn
			// numbers from author.
			if (type == sectionViewType) { // 不可点击，section 标题
				view = inflater.inflate(R.layout.list_yungui_item_title, parent, false);
				TextView tvIssue = (TextView)view.findViewById(R.id.tv_issue);
				TextView tvCheck = (TextView)view.findViewById(R.id.tv_status);
				TextView tvLast = (TextView)view.findViewById(R.id.tv_numbers);
				MultiLevelGroup section = (MultiLevelGroup)getItem(position);
				String issue = section.subtitle;
				String status = section.imageUrl;
				String lastIssue = section.author;
				String issueStr = "";
				if (!TextUtils.isEmpty(issue)) {
					issueStr = String.format(getString(R.string.issue_pattern), issue);
				}
				if (TextUtils.isEmpty(lastIssue)) {
					lastIssue = "";
				}
				tvIssue.setText(issueStr);
				tvLast.setText(lastIssue);
				// Without drawn numbers the header shows the pending label in the info colour
				// instead of the status; once numbers exist the status text shows in red.
				if (TextUtils.isEmpty(lastIssue)) {
					tvCheck.setText("待开奖");
					tvCheck.setTextColor(getResources().getColor(R.color.text_infor));
				}
				else {
					tvCheck.setText(status);
					tvCheck.setTextColor(getResources().getColor(R.color.textRed));
				}
				// A null listener so tapping a header row does nothing.
				view.setOnClickListener(null);
			}
			if (type == itemViewType) { // 可点击，child item
				final DrawEntry entry = (DrawEntry)getItem(position);
				view = inflater.inflate(R.layout.list_yungui_item, parent, false);
				TextView tvName = (TextView)view.findViewById(R.id.tv_name);
				TextView tvType = (TextView)view.findViewById(R.id.tv_type);
				TextView tvNumber = (TextView)view.findViewById(R.id.tv_value);
				ImageView imHit = (ImageView)view.findViewById(R.id.im_hit);
				ImageView imLike = (ImageView)view.findViewById(R.id.im_like);
				TextView tvComment = (TextView)view.findViewById(R.id.tv_comment);
				View headLine = view.findViewById(R.id.line1);
				
				String name = entry.name;
				String typeName = entry.type;
				String number = entry.result;
				String member = entry.member;
				String hitStr = entry.hit;
				String comment = entry.descType;
				boolean isLike = entry.hasAuthor;
				
				// The like icon appears only for member "1". It is lit when hasAuthor is set,
				// which parseDetail does once drawn numbers exist for the issue.
				if ("1".equals(member)) {
					imLike.setVisibility(View.VISIBLE);
					if (isLike) {
						imLike.setImageResource(R.drawable.like_icon_lighten);
					} else {
						imLike.setImageResource(R.drawable.like_icon_darken);
					}

				} else {
					imLike.setVisibility(View.GONE);
				}
				
				if (name == null)
					name = "";
				// The colon is appended only to a non-null type, so "A" shows as "A:" and null
				// shows nothing.
				if (typeName == null) 
					typeName = "";
				else
					typeName += ":";
				if (number == null)
					number = "";
				tvName.setText(name);
				tvType.setText(typeName);
				if (TextUtils.isEmpty(comment)) {
					tvComment.setVisibility(View.INVISIBLE);
				}
				else {
					tvComment.setVisibility(View.VISIBLE);
					tvComment.setText(comment);
				}
				
				tvNumber.setText(" " + number);
				
				// Hit "0" and "1" show the miss or hit icon and hide the divider line; "2",
				// parseDetail's default, and any other value hide the icon and show the line.
				if ("0".equals(hitStr)) {
					imHit.setVisibility(View.VISIBLE);
					imHit.setImageResource(R.drawable.check_icon_no);
					headLine.setVisibility(View.GONE);
				}
				else if ("1".equals(hitStr)) {
					imHit.setVisibility(View.VISIBLE);
					imHit.setImageResource(R.drawable.check_icon_yes);
					headLine.setVisibility(View.GONE);
				}
				else if ("2".equals(hitStr)) {
					imHit.setVisibility(View.GONE);
					headLine.setVisibility(View.VISIBLE);
				}
				else {
					imHit.setVisibility(View.GONE);
					headLine.setVisibility(View.VISIBLE);
				}
				// The tag carries the row position so the click listener can pass it through
				// onItemClick to openDetail.
				view.setTag(position);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final int position = (Integer)v.getTag();
						onItemClick(position);
					}
				});
			}
			return view;
		}
		
		/**
		 * Header rows are type 0 and entries type 1; getView handles only these two values.
		 */
		private final int sectionViewType = 0;
		private final int itemViewType = 1;
	}
	
	protected void onItemClick(int position) {
		if (adapter == null)
			return;
		
		openDetail(position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_DETAIL) {
				handler.sendEmptyMessageDelayed(72, 200);
			}
			else if (requestCode == REQUEST_DETAIL_LOGIN) {
				ProgressDialogUtil.showProgressDialog(this, R.string.app_name,
						R.string.dialog_userstate_loading);
				
				handler.sendEmptyMessage(112);
				handler.sendEmptyMessageDelayed(72, 200);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_yungui_item);
		
		final TextView tvTitle = ((TextView)findViewById(R.id.tv_title));
		tvTitle.setText(R.string.item_title);
		
		final View viewBack = findViewById(R.id.viewBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Without a "data" group, or with a negative "index", no adapter is made and the list
		// receives null. The index defaults to 0.
		GroupInfo group = (GroupInfo) getIntent().getSerializableExtra("data");
		int index = getIntent().getIntExtra("index", 0);
		
		if (index > -1 && group != null) {
			// get throws if the index is at or past the end of the group's items.
			SubGroupItem item = group.items.get(index);
			MultiLevelGroup sections = item.group;
			// Copies the group name, the group description and the item's display text into the
			// header fields that getView reads as issue, drawn numbers and status.
			sections.subtitle = group.name;
			sections.author = group.description;
			sections.imageUrl = item.getDisplayText();
			
			adapter = new ItemAdapter();
			ArrayList<MultiLevelGroup> sectionData = new ArrayList<MultiLevelGroup>();
			sectionData.add(item.group);
			adapter.setSections(sectionData);
			tvTitle.setText(item.title);
		}
		
		pullRefreshView = (PullToRefreshPinnedListView) findViewById(R.id.pull_refresh_pinned_list);
		listView = pullRefreshView.getRefreshableView();
		listView.setAdapter(adapter);
		
		// First user-state reload, 200 ms after creation, through the handler's 112 case.
		handler.sendEmptyMessageDelayed(112, 200);
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog still showing from onActivityResult before the screen is torn
		// down.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports this screen's page tag through WebUtils on pause; onResume reports the same tag
		// as a load.
		WebUtils.markClick(this, "yungui-ActYunguiItem");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "yungui-ActYunguiItem");
	}

	/**
	 * Builds one section from a detail JSON object: "issue" into subtitle, "statistic" into
	 * imageUrl, drawn numbers from the local database into author, and each element of "list" as a
	 * DrawEntry child. A null or missing "list" returns the section without setting children.
	 */
	private MultiLevelGroup parseDetail(JSONObject detail) throws JSONException {
		MultiLevelGroup mlg = new MultiLevelGroup();
		final String issue = JsonUtil.getStringOrDefault(detail, "issue", "");
		final String status = JsonUtil.getStringOrDefault(detail, "statistic", "");
		mlg.subtitle = issue;
		mlg.imageUrl = status;
		
		String lastIssue = "";
		if (!TextUtils.isEmpty(issue)) {
			// The issue is formatted into the db_draw_one query and also bound as its argument.
			// The first row's columns one to seven are joined with single spaces; an empty issue
			// or no row leaves the drawn numbers "".
			String sql = String.format(getString(R.string.db_draw_one), issue);
			Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[] { issue });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				final String one = cursor.getString(cursor.getColumnIndex("one"));
				final String two = cursor.getString(cursor.getColumnIndex("two"));
				final String three = cursor.getString(cursor.getColumnIndex("three"));
				final String four = cursor.getString(cursor.getColumnIndex("four"));
				final String five = cursor.getString(cursor.getColumnIndex("five"));
				final String six = cursor.getString(cursor.getColumnIndex("six"));
				final String seven = cursor.getString(cursor.getColumnIndex("seven"));
				
				lastIssue = one + " " + two + " " + three + " " + four +
						" " + five + " " + six + " " + seven;
				cursor.close();
			}
		}
		
		mlg.author = lastIssue;
		if (detail.isNull("list")) { //数据不正确
			return mlg;
		}
		else {
			final JSONArray array = detail.getJSONArray("list");
			mlg.children = new ArrayList<DrawEntry>();
			final int count = array.length();
			for (int i = 0;i < count;i++) {
				DrawEntry data = new DrawEntry();
				final JSONObject object = array.getJSONObject(i);
				final String name = JsonUtil.getStringOrDefault(object, "name", "");
				final String typeName = JsonUtil.getStringOrDefault(object, "type", "");
				final String descType = JsonUtil.getStringOrDefault(object, "descType", "");
				final String result = JsonUtil.getStringOrDefault(object, "result", "");
				// Defaults: hit "2" (icon hidden, line shown in getView), member "0" (no like
				// icon) and colorType "000000".
				final String hit = JsonUtil.getStringOrDefault(object, "hit", "2");
				final String member = JsonUtil.getStringOrDefault(object, "member", "0");
				final String comment = JsonUtil.getStringOrDefault(object, "comment", "");
				final String colorType = JsonUtil.getStringOrDefault(object, "colorType", "000000");
				
				data.name = name;
				data.type = typeName;
				data.result = result;
				data.hit = hit;
				data.member = member;
				data.comment = comment;
				data.descType = descType;
				data.color = HexColorParser.parseHexColor(colorType);
				
				// Turns each two-character backslash-n sequence from the JSON text into a real
				// line break.
				if (!TextUtils.isEmpty(data.comment)) {
					// 换行
					data.comment = data.comment.replace("\\n", "\n");
				}
				
				if (!TextUtils.isEmpty(lastIssue)) { // 已经开奖
					data.hasAuthor = true;
				}
				else {
					data.hasAuthor = false;
				}
				
				data.regular = null;
				
				JSONArray regular = null;
				// Optional "regular" array: each element becomes a SectionData holding regionstyle
				// in title, linestyle in content and the parsed colour in sortOrder. Its optional
				// "numberlist" elements become Items with issue in title, index (default "-1") in
				// content and circlestyle in date.
				if (!object.isNull("regular")) {
					regular = object.getJSONArray("regular");
				}
				
				if (regular != null) {
					data.regular = new ArrayList<SectionData>();
					int rcount = regular.length();
					for (int j = 0; j < rcount; j++) {
						SectionData section = new SectionData();
						JSONObject series = regular.getJSONObject(j);
						final String title = JsonUtil.getStringOrDefault(series, "regionstyle", "0");
						final String content = JsonUtil.getStringOrDefault(series, "linestyle", "0");
						final String ccolor = JsonUtil.getStringOrDefault(series, "color", "FFFFFF");
						section.title = title;
						section.content = content;
						section.sortOrder = HexColorParser.parseHexColor(ccolor);
						section.entries = null;
						if (!series.isNull("numberlist")) {
							final JSONArray numberlist = series.getJSONArray("numberlist");
							section.entries = new ArrayList<Item>();
							
							int numberListCount = numberlist.length();
							for (int k = 0; k < numberListCount; k++) {
								final JSONObject number = numberlist.getJSONObject(k);
								if (number != null) {
									Item it = new Item();
									final String iIssue = JsonUtil.getStringOrDefault(number, "issue", "");
									final String iNum = JsonUtil.getStringOrDefault(number, "index", "-1");
									final String style = JsonUtil.getStringOrDefault(number, "circlestyle", "0");
									it.title = iIssue;
									it.content = iNum;
									it.date = style;
									section.entries.add(it);
								}
							}
						}
						data.regular.add(section);
					}
				}
				mlg.children.add(data);
			}
		}
		return mlg;
	}
	
	/**
	 * Runs on the worker thread from startUserStateLoad and uses HttpClient.request's returned
	 * object directly. It does nothing when no user is signed in; otherwise it posts the user id,
	 * device type "1", device id and token.
	 */
	private void loadUserState() {
		final long timeValue = System.currentTimeMillis();
		final String time = DateUtils.formatTime(timeValue,
				"yyyy-MM-dd");
		
		if (!UserSession.isLoggedIn()) {
			return;
		}

		try {
			final JSONObject inobj = new JSONObject();
			inobj.put("upk", UserSession.getUserId());
			inobj.put("deviceType", "1");
			inobj.put("deviceId", DeviceUtils.getDeviceId(this));
			inobj.put("token", UserSession.getToken());
			
			final JSONObject result = HttpClient.request(ApiEndpoints.getUserInfoUrl(), 
					"POST", inobj);
			String oauth = JsonUtil.getStringOrDefault(result,
					"code", "-1");
			// Any code but "200", including the "-1" default for a missing code, posts 118 with
			// the network error text.
			if (!"200".equals(oauth)) // 请求数据错误
			{
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.error_network);
				handler.sendMessage(msg);
				return; // 任务未完成，发送消息，通知失败
			}
			else {
				// 提取返回结果 ret数据项目
				final String ret = JsonUtil.getStringOrDefault(result, "ret",
						"{}");
				final JSONObject obj = new JSONObject(ret);
				// A missing "state" makes getString throw. The catch below only prints it, so no
				// message reaches the handler.
				final String state = obj.getString("state");
				// State "-1" posts 119 for the logout dialog, "1" replaces the stored user, "2"
				// logs out without a dialog, and other values change nothing.
				if ("-1".equals(state)) { // 需要退出登录状态
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = getString(R.string.userstate_force_logout);
					handler.sendMessage(msg);
					// 任务未完成，发送消息，通知失败
					return;
				} else if ("1".equals(state)) {
					// 登陆成功，拉去用户信息
					final JSONObject userInfoObj = obj
							.getJSONObject("result");
					final UserInfo2 ui = new UserInfo2(userInfoObj);
					// 沿用当前用户的登录类别信息
					ui.loginType = UserSession
							.getCurrentUser().loginType;
					ui.versionLoginByPhone = 
							UserSession.getCurrentUser().versionLoginByPhone;
					if (!userInfoObj.isNull("msgTips")) {
						final JSONObject msgTips = userInfoObj.getJSONObject("msgTips");
						final UnreadCount count = new UnreadCount();
						if (!msgTips.isNull("systemCount")) {
							// Counts are kept as strings whatever their JSON type.
							count.systemCount = msgTips.get("systemCount").toString();
						}
						if (!msgTips.isNull("atMeCount")) {
							count.atMeCount = msgTips.get("atMeCount").toString();
						}
						UserSession.setUserMsgTips(count.toJson());
					}
					
					UserSession.saveCurrentUser(ui);
				} else if ("2".equals(state)) {
					// 退出登录
					UserSession.logout();
					return;
				}

			}
		} catch (Exception e) {
			// Failures are only printed; startUserStateLoad still clears refreshing and posts the
			// dialog dismissal afterwards.
			e.printStackTrace();
		}
	}
	
	/**
	 * Set while a load is running, so a second 112 message, such as onCreate's and one from
	 * onActivityResult, doesn't start a parallel load. The worker clears it when it finishes.
	 */
	boolean refreshing = false;
	
	private void startUserStateLoad() {
		if (refreshing)
			return;
		refreshing = true;
		// The network call runs off the main thread. The dialog work is posted back through the
		// handler because Android views must be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				loadUserState();
				refreshing = false;
				// Closes the dialog that a return from the detail screen opens for this load.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtil.dismissProgressDialog();
					}
				});
			}
		}.start();
	}
}
