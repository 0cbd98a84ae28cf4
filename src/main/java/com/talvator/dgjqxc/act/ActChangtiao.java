/*
 * Shows two tabs: a pull-to-refresh list of issues, each row holding a grid of category icons plus
 * a trailing members' cell, and a grid of categories fetched from the server. Database reads and
 * network calls run on short worker threads. Each thread posts a numbered message to
 * ChangtiaoHandler, which updates the adapters, the progress dialog and the refresh state on the
 * main thread. Pulling down asks the server for issue "0", stores the response in the local
 * database, then rereads and reparses the stored copy. Pulling up or tapping the footer appends
 * the page after the last shown issue straight from the server. Each issue is joined by id to a
 * number string built from the query_jiangbiao_3 rows, and login and VIP results come back through
 * onActivityResult to reload the membership and fetch again.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners.OnRefreshListener;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.SystemPrefs;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.AppConstants.CacheType;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActChangtiao extends BaseActvity {
	
	/*
	 * current selected tab
	 */
	int selectedTab = 0;

	/**
	 * The header refresh and load-more callbacks are registered on pullRefreshView, and every
	 * handler case that ends a request calls its onRefreshComplete. issueListView is the ListView
	 * it wraps.
	 */
	PullToRefreshListView pullRefreshView;
	ListView issueListView;
	IssueListAdapter issueAdapter;
	private DisplayMetrics displayMetrics;
	com.talvator.common.utils.image.ImageLoader imageLoader;
	GridView categoryGrid;
	CategoryGridAdapter categoryAdapter;

	/**
	 * Request code for the login screen. On a successful return, a logged-in non-member is sent on
	 * to the VIP page. requestCodeVipRefresh is 1 + 1 = 2, so the two results can be told apart.
	 */
	int requestCodeVip = 1;
	private int requestCodeVipRefresh = requestCodeVip + 1;

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper. Worker
	 * threads post here, and handleMessage makes all the view changes.
	 */
	Handler handler = new ChangtiaoHandler(this);

	/*
	 * the latest issue id read from the local database
	 */
	String latestVipIssue = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changtiao);

		AnalyticsEvents.reportSlot117(this);

		AnalyticsEvents.reportSlot116(this);

		final ImageView btnMenuLeft = (ImageView) findViewById(R.id.menu_left);

		btnMenuLeft.setImageResource(R.drawable.bg_top_menu_back_white_red_selector);

		findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener3(this));

		// Loader with APP_CACHE. The per-issue grid cells resolve imageLoader to this field,
		// because IssueGridAdapter is an inner class of the activity; IssueListAdapter holds a
		// separate SYSTEM_CACHE loader.
		imageLoader = new com.talvator.common.utils.image.ImageLoader(this, CacheType.APP_CACHE);

		// The screen width is read once. Both grid adapters set each cell's height to widthPixels
		// / columnCount, e.g. 1080 / 4 = 270 px.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// These must be loaded before any row binds or any refresh runs, since getView and
		// fetchLatestSummary format issue ids with them; the field defaults are empty strings.
		issueTitleFormat = getString(R.string.ct_history_content_issue);
		summaryFormat = getString(R.string.summary_issue);

		issueAdapter = new IssueListAdapter();

		categoryAdapter = new CategoryGridAdapter(this);

		categoryGrid = (GridView) findViewById(R.id.leibiegv);
		categoryGrid.setNumColumns(columnCount);
		categoryGrid.setAdapter(categoryAdapter);

		pullRefreshView = (PullToRefreshListView) findViewById(R.id.lv);
		pullRefreshView.setOnRefreshListener(headerRefreshListener);
		pullRefreshView.setOnLoadMoreListener(loadMoreListener);
		issueListView = pullRefreshView.getRefreshableView();
		// Inflated with the list as parent but not attached, so it gets ListView layout params. It
		// is added as a non-selectable footer before setAdapter, which older Android versions
		// require.
		footerView = LayoutInflater.from(this).inflate(R.layout.changtiao_footer, issueListView, false);
		footerView.setOnClickListener(new FooterClickListener(this));
		issueListView.addFooterView(footerView, null, false);
		issueListView.setAdapter(issueAdapter);

		initTabs();

		// On the issue tab, message 2 shows whatever is stored right away. Message 4, 300 ms
		// later, fetches the newest issues from the server and then shows the stored copy again.
		// On the other tab, message 72 fetches the categories instead.
		if (0 == selectedTab) {
			ProgressDialogUtil.showProgressDialog(ActChangtiao.this, R.string.progress_title, R.string.progress_message_dealing);

			handler.sendEmptyMessage(2);
			handler.sendEmptyMessageDelayed(4, 300);
		} else {
			ProgressDialogUtil.showProgressDialog(ActChangtiao.this, R.string.progress_title, R.string.progress_message_dealing);
			handler.sendEmptyMessageDelayed(72, 300);
		}
	}

	/**
	 * Restyles both tags from selectedTab and reports the choice. It also sets new click listeners
	 * on both tags, so each tab switch replaces them.
	 */
	private void initTabs() {
		TextView tagLeft = (TextView) findViewById(R.id.tag_left);
		TextView tagRight = (TextView) findViewById(R.id.tag_right);

		if (selectedTab == 0) {
			tagLeft.setBackgroundResource(R.drawable.bg_tag_selected);
			tagLeft.setTextColor(getResources().getColor(R.color.text_color_reverse));

			tagRight.setBackgroundResource(0);
			tagRight.setTextColor(getResources().getColor(R.color.text_color_level_2));

			AnalyticsEvents.reportLabel(this, "默认期数");
		} else {
			tagLeft.setBackgroundResource(0);
			tagLeft.setTextColor(getResources().getColor(R.color.text_color_level_2));

			tagRight.setBackgroundResource(R.drawable.bg_tag_selected);
			tagRight.setTextColor(getResources().getColor(R.color.white));

			AnalyticsEvents.reportLabel(this, "默认归类");

		}

		tagLeft.setOnClickListener(new TagLeftClickListener(this));
		tagRight.setOnClickListener(new TagRightClickListener(this));
	}

	/**
	 * Shared by the category grid, every issue's inner grid, the divider test and the cell-height
	 * math, so changing it reflows all three consistently.
	 */
	private final int columnCount = 4;

	private String issueTitleFormat = "";
	private String summaryFormat = "";

	/**
	 * Guards loadSummary. It is set on the main thread and cleared by SummaryRefreshThread once
	 * fetchLatestSummary returns.
	 */
	boolean summaryLoading = false;

	/**
	 * Rebuilds the issue list from the local database off the main thread. The list is posted
	 * under the message code given to the constructor; reloadLocalData passes 3.
	 */
	private class SummaryLoadThread extends Thread {

		private int messageWhat = -1;

		SummaryLoadThread(int what) {
			this.messageWhat = what;
		}

		@Override
		public void run() {

			// Maps issue id to the columns one through seven concatenated in order, e.g.
			// "1","2",...,"7" gives "1234567". If an issue id repeats, the later row's string
			// wins.
			HashMap<String, String> jiangbiaoCache = new HashMap<String, String>();
			String query2 = getResources().getString(R.string.query_jiangbiao_3);
			Cursor userCursor2 = com.talvator.common.utils.DbManager.getInstance().rawQuery(query2);
			if (null != userCursor2) {
				int jiangbiaoTotal = userCursor2.getCount();
				if (jiangbiaoTotal > 0) {
					userCursor2.moveToFirst();
					do {
						String one = userCursor2.getString(userCursor2.getColumnIndex("one"));
						String two = userCursor2.getString(userCursor2.getColumnIndex("two"));
						String three = userCursor2.getString(userCursor2.getColumnIndex("three"));
						String four = userCursor2.getString(userCursor2.getColumnIndex("four"));
						String five = userCursor2.getString(userCursor2.getColumnIndex("five"));
						String six = userCursor2.getString(userCursor2.getColumnIndex("six"));
						String seven = userCursor2.getString(userCursor2.getColumnIndex("seven"));
						String issue = userCursor2.getString(userCursor2.getColumnIndex("issue"));
						String num = one + two + three + four + five + six + seven;

						jiangbiaoCache.put(issue, num);
					} while (userCursor2.moveToNext());
				}
				userCursor2.close();
			}

			// Only the first row of query_changtiao_2 is read. Its summary column is parsed as the
			// JSON array of issues that fetchLatestSummary inserts into table_ctdomain.
			String sql = getResources().getString(R.string.query_changtiao_2);
			ArrayList<HashMap<String, Object>> localIssues = new ArrayList<HashMap<String, Object>>();
			DbManager dbHelper = com.talvator.common.utils.DbManager.getInstance();
			Cursor userCursor = dbHelper.rawQuery(sql);
			if (null != userCursor) {
				int total = userCursor.getCount();
				if (total > 0) {

					try {
						String issueId = "";
						String customDesc = "";
						String lotteryNum = "";

						userCursor.moveToFirst();
						int summaryColIdx = userCursor.getColumnIndex("summary");
						String summary = userCursor.getString(summaryColIdx);

						// A JSONException anywhere in this loop stops parsing. Issues added before
						// it are still posted, and the rest are dropped.
						JSONArray jsonIssues = new JSONArray(summary);

						for (int i = 0; i < jsonIssues.length(); i++) {
							// Reset for each issue so that a missing field does not carry over the
							// previous issue's value.
							issueId = "";
							customDesc = "";
							lotteryNum = "";

							HashMap<String, Object> issue = new HashMap<String, Object>();

							JSONObject jsonIssue = jsonIssues.getJSONObject(i);

							ArrayList<ImageSet> categories = new ArrayList<ImageSet>();

							if (!jsonIssue.isNull("issue")) {
								issueId = jsonIssue.getString("issue");
							}

							// An issue with no cache entry gets "" (HashMap.get returns null), and
							// its row then shows the str_daikaijiang text instead of a number.
							if (!TextUtils.isEmpty(issueId)) {
								lotteryNum = jiangbiaoCache.get(issueId);

								if (TextUtils.isEmpty(lotteryNum)) {
									lotteryNum = "";
								}
							}

							if (!jsonIssue.isNull("desc")) {
								customDesc = jsonIssue.getString("desc");
							}

							JSONArray jsonCategories = null;
							if (!jsonIssue.isNull("list")) {
								jsonCategories = jsonIssue.getJSONArray("list");
							}

							for (int j = 0; null != jsonCategories && j < jsonCategories.length(); j++) {
								JSONObject jsonCategory = jsonCategories.getJSONObject(j);

								String name = "";
								String iconUrl = "";
								String iconEtag = "";
								String posterUrl = "";
								String posterEtag = "";

								if (!jsonCategory.isNull("name")) {
									name = jsonCategory.getString("name");
								}

								if (!jsonCategory.isNull(AppConstants.OSS_LOGO_URL_KEY)) {
									iconUrl = jsonCategory.getString(AppConstants.OSS_LOGO_URL_KEY);
								}

								if (!jsonCategory.isNull(AppConstants.OSS_LOGO_ETAG_KEY)) {
									iconEtag = jsonCategory.getString(AppConstants.OSS_LOGO_ETAG_KEY);
								}

								if (!jsonCategory.isNull(AppConstants.OSS_MD5_URL_KEY)) {
									posterUrl = jsonCategory.getString(AppConstants.OSS_MD5_URL_KEY);
								}

								if (!jsonCategory.isNull(AppConstants.OSS_MD5_ETAG_KEY)) {
									posterEtag = jsonCategory.getString(AppConstants.OSS_MD5_ETAG_KEY);
								}

								ImageSet categoryItem = new ImageSet(name, new ImageRef(iconUrl, iconEtag),
										new ImageRef(posterUrl, posterEtag));

								// Every category except the one whose key equals R.string.zhizun
								// gets its second image marked selected.
								if (!getString(R.string.zhizun).equals(categoryItem.key)) {
									categoryItem.second.selected = true;
								}

								categories.add(categoryItem);
							}

							// Each map always gets all four keys, with "" or an empty list as
							// defaults, because IssueListAdapter.getView calls toString on each
							// without a null check.
							issue.put("num", lotteryNum);
							issue.put("issue", issueId);
							issue.put("desc", customDesc);
							issue.put("list", categories);
							localIssues.add(issue);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				userCursor.close();
			}

			// Refreshed before the list is posted. Cells bound from the list, and their click
			// tags, compare issue ids against this value.
			Cursor latestIssueCursor = dbHelper.rawQuery(getResources().getString(R.string.query_jiangbiao_4));
			if (null != latestIssueCursor) {
				latestIssueCursor.moveToFirst();
				latestVipIssue = latestIssueCursor.getString(0);
				latestIssueCursor.close();
			}

			// The issue list is posted after latestVipIssue is refreshed above, so the vip cells
			// compare against the current value.
			Message msg = Message.obtain();
			msg.what = messageWhat;
			msg.obj = localIssues;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Backs the issue list with one row per issue map. setIssues replaces the rows on a refresh
	 * (code 3), and appendIssues adds older pages (code 8).
	 */
	class IssueListAdapter extends BaseAdapter {

		com.talvator.common.utils.image.ImageLoader imageLoader = new com.talvator.common.utils.image.ImageLoader(ActChangtiao.this, CacheType.SYSTEM_CACHE);

		ArrayList<HashMap<String, Object>> issues = new ArrayList<HashMap<String, Object>>();

		private LayoutInflater inflater;

		public IssueListAdapter() {
			inflater = LayoutInflater.from(ActChangtiao.this);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return issues.size();
		}

		@Override
		public Object getItem(int position) {
			return getIssue(position);
		}

		/**
		 * Bounds-checked lookup. Any out-of-range index, including -1 from an empty list, returns
		 * null, and IssueLoadThread passes that null on to parseIssues.
		 */
		public HashMap<String, Object> getIssue(int index) {
			if (index >= issues.size() || index < 0) {
				return null;
			} else {
				return issues.get(index);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			HashMap<String, Object> cachedData = issues.get(position);

			if (null == v) {
				v = inflater.inflate(R.layout.changtiao_item_grid, parent, false);
			}

			TextView titleIssue = (TextView) v.findViewById(R.id.title_issue);
			TextView titleDesc = (TextView) v.findViewById(R.id.title_desc);
			TextView titleNum = (TextView) v.findViewById(R.id.title_num);
			GridView gv = (GridView) v.findViewById(R.id.gv);

			// The issue id is substituted into ct_history_content_issue. desc is shown as stored,
			// and "" gives an empty line.
			titleIssue.setText(String.format(issueTitleFormat, cachedData.get("issue").toString()));
			titleDesc.setText(cachedData.get("desc").toString());

			String lotteryNum = cachedData.get("num").toString();

			if (TextUtils.isEmpty(lotteryNum)) {
				lotteryNum = getString(R.string.str_daikaijiang);
			}

			titleNum.setText(lotteryNum);

			// A new inner adapter is made on every bind, because convertView rows are recycled and
			// their grid must show this position's issue and categories.
			IssueGridAdapter categoryAdapter = new IssueGridAdapter(ActChangtiao.this, cachedData.get("issue").toString(),
					(ArrayList<ImageSet>) cachedData.get("list"));
			gv.setNumColumns(columnCount);
			gv.setAdapter(categoryAdapter);

			return v;
		}

		/**
		 * Copies into the adapter's own list. Clearing it first makes this a full replacement,
		 * while appendIssues keeps the existing rows.
		 */
		public void setIssues(ArrayList<HashMap<String, Object>> issues) {
			this.issues.clear();
			this.issues.addAll(issues);
			notifyDataSetChanged();
		}

		public void appendIssues(ArrayList<HashMap<String, Object>> issues) {
			this.issues.addAll(issues);
			notifyDataSetChanged();
		}
	}

	/**
	 * Grid for one issue's categories plus a trailing members' cell. Cells use the activity's
	 * imageLoader, and the members' cell reads latestVipIssue at bind time.
	 */
	public class IssueGridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<ImageSet> issues;
		private String issueId;
		private View.OnClickListener clickListener = new IssueItemClickListener(this);
		private View.OnClickListener vipClickListener = new VipItemClickListener(this);

		public IssueGridAdapter(Context context, String issueId, ArrayList<ImageSet> categories) {
			this.context = context;
			this.issues = categories;
			this.issueId = issueId;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * With 3 categories there are 4 cells: positions 0 to 2 are categories and position 3 is
		 * the members' cell. A null list shows nothing, not even that cell.
		 */
		@Override
		public int getCount() {
			if (null == issues) {
				return 0;
			}
			// 最后一个附加的vip图标
			return issues.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (null == issues) {
				return null;
			}

			return issues.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (null == v) {
				v = inflater.inflate(R.layout.changtiao_item_grid_item, parent, false);
				// Only freshly inflated cells get their height set. Recycled cells keep the
				// height, which is the same for every cell.
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / columnCount));
			}

			TextView logoDesc = (TextView) v.findViewById(R.id.logo_desc);
			ImageView logo = (ImageView) v.findViewById(R.id.logo);

			View divRight = v.findViewById(R.id.div_right);
			// With 4 columns, positions 3, 7, 11 and so on end a row (position % 4 == 3), so their
			// right divider is hidden. Both branches set visibility because recycled cells keep
			// their last state.
			if (columnCount - 1 == position % columnCount) {
				// hide the right divider
				divRight.setVisibility(View.GONE);
			} else {
				divRight.setVisibility(View.VISIBLE);
			}

			// 最后一个显示vip标志
			if (getCount() - 1 == position) {
				// An issue newer than latestVipIssue, e.g. 105 > 104, shows changtiao_vip. An
				// issue of 104 or lower shows changtiao_vip_1. Both values are parsed as int.
				if (Integer.parseInt(issueId) > Integer.parseInt(latestVipIssue)) {
					logo.setImageResource(R.drawable.changtiao_vip);
					logoDesc.setVisibility(View.GONE);
				} else {
					logo.setImageResource(R.drawable.changtiao_vip_1);
					logoDesc.setVisibility(View.GONE);
				}

				// The issue id and latestVipIssue seen at bind time go on the view's tags.
				// VipItemClickListener then compares the same values the icon was chosen with.
				v.setTag(issueId);
				v.setTag(R.id.tag_data_first, latestVipIssue);
				v.setOnClickListener(vipClickListener);
			} else {
				ImageSet categoryItem = issues.get(position);

				logoDesc.setText("" + categoryItem.key);

				// The icon is loaded from first.url into logo, passing first.etag. The label text
				// is set but stays hidden, as it does on the members' cell.
				imageLoader.display(categoryItem.first.url, logo, imageLoader.new DisplayOptions(ImageSet.iconResId, -1, -1, categoryItem.first.etag));
				logoDesc.setVisibility(View.GONE);

				// These tags give IssueItemClickListener the whole category list of this issue,
				// this cell's index and its ImageSet.
				v.setTag(issues);
				v.setTag(R.id.tag_data_first, position);
				v.setTag(R.id.tag_data_second, categoryItem);
				v.setOnClickListener(clickListener);
			}

			return v;
		}

	}

	/**
	 * Backs the category tab. It starts empty, so a count of 0 tells TagRightClickListener a fetch
	 * is needed. Code 73 fills it through setCategories.
	 */
	public class CategoryGridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<ImageSet> categories;
		private View.OnClickListener clickListener = new CategoryItemClickListener(this);

		public CategoryGridAdapter(Context context) {
			this.context = context;
			this.categories = new ArrayList<ImageSet>();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			if (null == categories) {
				return 0;
			}
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			if (null == categories) {
				return null;
			}

			return categories.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (null == v) {
				v = inflater.inflate(R.layout.changtiao_leibie_item_grid_item, parent, false);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / columnCount));
			}

			TextView logoDesc = (TextView) v.findViewById(R.id.logo_desc);
			View divRight = v.findViewById(R.id.div_right);
			if (columnCount - 1 == position % columnCount) {
				// hide the right divider
				divRight.setVisibility(View.GONE);
			} else {
				divRight.setVisibility(View.VISIBLE);
			}

			// Category cells show only the text label; no image is loaded for them here.
			ImageSet categoryItem = categories.get(position);

			logoDesc.setText("" + categoryItem.key);

			// Of these tags, only the ImageSet is read on click, by CategoryItemClickListener
			// through openCategory.
			v.setTag(categories);
			v.setTag(R.id.tag_data_first, position);
			v.setTag(R.id.tag_data_second, categoryItem);
			v.setOnClickListener(clickListener);
			return v;
		}

		public void setCategories(ArrayList<ImageSet> categories) {
			this.categories.clear();
			this.categories.addAll(categories);
			notifyDataSetChanged();
		}
	}

	boolean categoryLoading = false;

	/**
	 * Starts at most one CategoryLoadThread at a time. A call while one is running is ignored, and
	 * that thread clears categoryLoading after fetchCategories returns.
	 */
	protected void loadCategories() {
		if (!categoryLoading) {
			categoryLoading = true;
			new CategoryLoadThread(this).start();
		}
	}

	/**
	 * Runs on CategoryLoadThread. State "1" posts 73 with the list, state "-1" posts 119, a
	 * non-"200" code posts 118, and any other state or an exception posts 6.
	 */
	protected void fetchCategories() {
		try {
			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(this));
			req.put("token", UserSession.getToken());

			JSONObject rsp = HttpClient.request(ApiEndpoints.getInfosUrl(), "POST", req);

			// A missing code reads as "-1", so a response without one is treated as an invalid
			// request.
			if (!"200".equals(JsonUtil.getStringOrDefault(rsp, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			JSONObject retJo = new JSONObject(JsonUtil.getStringOrDefault(rsp, "ret", "{}"));

			String state = JsonUtil.getStringOrDefault(retJo, "state", "0");
			if ("-1".equals(state)) {
				// 登录信息验证失败，需要重新登录
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				JSONArray jsonCategories = retJo.getJSONArray("data");

				ArrayList<ImageSet> categories = new ArrayList<ImageSet>();

				int count = jsonCategories.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonCategory = jsonCategories.getJSONObject(i);
					// Category items carry only the logo image, with second set to null. They also
					// get type in tag and isVip, which defaults to "0"; openCategory forwards all
					// of these as extras.
					ImageSet categoryItem = new ImageSet(JsonUtil.getStringOrDefault(jsonCategory, "name", ""), new ImageRef(JsonUtil.getStringOrDefault(jsonCategory,
							"ossLogoUrl", ""), JsonUtil.getStringOrDefault(jsonCategory, "ossLogoEtag", "")), null);
					categoryItem.tag = JsonUtil.getStringOrDefault(jsonCategory, "type", "");
					categoryItem.isVip = JsonUtil.getStringOrDefault(jsonCategory, "isVip", "0");

					categories.add(categoryItem);
				}

				Message msg = Message.obtain();
				msg.what = 73;
				msg.obj = categories;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = JsonUtil.getStringOrDefault(retJo, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msg);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	boolean vipLoading = false;

	/**
	 * Same one-at-a-time guard as loadCategories. VipStatusThread clears vipLoading before posting
	 * 4.
	 */
	protected void loadVipStatus() {
		if (!vipLoading) {
			vipLoading = true;
			new VipStatusThread(this).start();
		}
	}

	private boolean issuesLoading = false;

	/**
	 * A call while a page is loading is ignored, so a pull-up during a footer load starts no
	 * second request.
	 */
	protected void loadIssues() {
		if (!issuesLoading) {
			issuesLoading = true;
			new IssueLoadThread(this).start();
		}
	}

	private Object lock = new Object();

	/**
	 * Runs on IssueLoadThread with the last shown issue map. A null map means the list is empty,
	 * so it posts 8 with no payload, which only ends the refresh. Otherwise it sends that issue's
	 * id to the list endpoint and posts 8 with the parsed issues.
	 */
	protected void parseIssues(HashMap<String, Object> params) {
		if (null == params) {
			handler.sendEmptyMessage(8);
			return;
		}

		try {
			// Same issue-to-number cache that SummaryLoadThread builds, rebuilt on every call from
			// the current database rows.
			HashMap<String, String> jiangbiaoCache = new HashMap<String, String>();
			String query2 = getResources().getString(R.string.query_jiangbiao_3);
			Cursor userCursor2 = com.talvator.common.utils.DbManager.getInstance().rawQuery(query2);
			if (null != userCursor2) {
				int jiangbiaoTotal = userCursor2.getCount();
				if (jiangbiaoTotal > 0) {
					userCursor2.moveToFirst();
					do {
						String one = userCursor2.getString(userCursor2.getColumnIndex("one"));
						String two = userCursor2.getString(userCursor2.getColumnIndex("two"));
						String three = userCursor2.getString(userCursor2.getColumnIndex("three"));
						String four = userCursor2.getString(userCursor2.getColumnIndex("four"));
						String five = userCursor2.getString(userCursor2.getColumnIndex("five"));
						String six = userCursor2.getString(userCursor2.getColumnIndex("six"));
						String seven = userCursor2.getString(userCursor2.getColumnIndex("seven"));
						String issue = userCursor2.getString(userCursor2.getColumnIndex("issue"));
						String num = one + two + three + four + five + six + seven;

						jiangbiaoCache.put(issue, num);
					} while (userCursor2.moveToNext());
				}
				userCursor2.close();
			}

			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(this));
			req.put("token", UserSession.getToken());
			// The last shown issue id is the only paging input. Its map always holds an "issue"
			// string, so toString is safe here.
			req.put("issue", params.get("issue").toString());

			JSONObject rsp = HttpClient.request(ApiEndpoints.getListUrl(), "POST", req);

			if (!"200".equals(JsonUtil.getStringOrDefault(rsp, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			JSONObject retJo = new JSONObject(JsonUtil.getStringOrDefault(rsp, "ret", "{}"));

			String state = JsonUtil.getStringOrDefault(retJo, "state", "0");
			if ("-1".equals(state)) {
				// 登录信息验证失败，需要重新登录
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			} else if ("1".equals(state)) {
				// Parsed into the same map shape SummaryLoadThread builds, so appended rows bind
				// exactly like stored ones.
				ArrayList<HashMap<String, Object>> remoteIssues = new ArrayList<HashMap<String, Object>>();

				JSONArray jsonIssues = retJo.getJSONArray("data");

				for (int i = 0; i < jsonIssues.length(); i++) {
					HashMap<String, Object> issue = new HashMap<String, Object>();

					JSONObject jsonIssue = jsonIssues.getJSONObject(i);

					ArrayList<ImageSet> categories = new ArrayList<ImageSet>();

					String issueId = "";
					String customDesc = "";
					String lotteryNum = "";
					if (!jsonIssue.isNull("issue")) {
						issueId = jsonIssue.getString("issue");
					}

					if (!TextUtils.isEmpty(issueId)) {
						lotteryNum = jiangbiaoCache.get(issueId);

						if (TextUtils.isEmpty(lotteryNum)) {
							lotteryNum = "";
						}
					}

					if (!jsonIssue.isNull("desc")) {
						customDesc = jsonIssue.getString("desc");
					}

					JSONArray jsonCategories = null;
					if (!jsonIssue.isNull("list")) {
						jsonCategories = jsonIssue.getJSONArray("list");
					}

					for (int j = 0; null != jsonCategories && j < jsonCategories.length(); j++) {
						JSONObject jsonCategory = jsonCategories.getJSONObject(j);

						String name = "";
						String iconUrl = "";
						String iconEtag = "";
						String posterUrl = "";
						String posterEtag = "";

						if (!jsonCategory.isNull("name")) {
							name = jsonCategory.getString("name");
						}

						if (!jsonCategory.isNull(AppConstants.OSS_LOGO_URL_KEY)) {
							iconUrl = jsonCategory.getString(AppConstants.OSS_LOGO_URL_KEY);
						}

						if (!jsonCategory.isNull(AppConstants.OSS_LOGO_ETAG_KEY)) {
							iconEtag = jsonCategory.getString(AppConstants.OSS_LOGO_ETAG_KEY);
						}

						if (!jsonCategory.isNull(AppConstants.OSS_MD5_URL_KEY)) {
							posterUrl = jsonCategory.getString(AppConstants.OSS_MD5_URL_KEY);
						}

						if (!jsonCategory.isNull(AppConstants.OSS_MD5_ETAG_KEY)) {
							posterEtag = jsonCategory.getString(AppConstants.OSS_MD5_ETAG_KEY);
						}

						ImageSet categoryItem = new ImageSet(name, new ImageRef(iconUrl, iconEtag), new ImageRef(posterUrl,
								posterEtag));

						if (!getString(R.string.zhizun).equals(categoryItem.key)) {
							categoryItem.second.selected = true;
						}

						categories.add(categoryItem);
					}

					issue.put("issue", issueId);
					issue.put("num", lotteryNum);
					issue.put("desc", customDesc);
					issue.put("list", categories);

					remoteIssues.add(issue);
				}

				Message msg = Message.obtain();
				msg.what = 8;
				msg.obj = remoteIssues;
				handler.sendMessage(msg);
				return;
			} else if ("2".equals(state)) {
				if (UserSession.isLoggedIn()) {
					handler.sendEmptyMessage(111);
				} else {
					handler.sendEmptyMessage(110);
				}
				return;
			} else {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = JsonUtil.getStringOrDefault(retJo, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msg);
				return;
			}

		} catch (Exception e) {
			// Any exception in the block, such as a JSON field of the wrong type, posts 6 with the
			// generic request_failed_2 text.
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = getString(R.string.request_failed_2);
			handler.sendMessage(msg);
			return;
		}
	}

	/**
	 * Both listeners post work rather than doing it inline. Pull-down goes through code 4, and
	 * pull-up calls loadIssues directly.
	 */
	private OnRefreshListener headerRefreshListener = new HeaderRefreshListener(this);
	OnRefreshListener loadMoreListener = new LoadMoreListener(this);

	/**
	 * Starts at most one SummaryRefreshThread. A pull during a running fetch is ignored by this
	 * guard.
	 */
	protected void loadSummary() {
		if (!summaryLoading) {
			summaryLoading = true;
			new SummaryRefreshThread(this).start();
		}
	}

	View footerView;

	protected void onDataRefreshed() {
	}

	/**
	 * Runs on SummaryRefreshThread and asks the list endpoint for issue "0". On state "1" it
	 * stores the data and posts 5, so the list is rebuilt from the database. State "2" leads to
	 * login or the VIP page, "-1" leads to logout, and other failures post 6.
	 */
	protected void fetchLatestSummary() {
		try {
			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(this));
			req.put("token", UserSession.getToken());
			req.put("issue", "0");

			JSONObject rsp = HttpClient.request(ApiEndpoints.getListUrl(), "POST", req);

			if (!"200".equals(JsonUtil.getStringOrDefault(rsp, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			JSONObject retJo = new JSONObject(JsonUtil.getStringOrDefault(rsp, "ret", "{}"));

			String state = JsonUtil.getStringOrDefault(retJo, "state", "0");
			if ("-1".equals(state)) {
				// 登录信息验证失败，需要重新登录
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				JSONArray jsonIssues = retJo.getJSONArray("data");

				if (null != jsonIssues) {

					// With an empty data array nothing is written, but 5 is still posted and the
					// stored list is shown again.
					int issuesCount = jsonIssues.length();
					DbManager dbHelper = DbManager.getInstance();
					if (issuesCount > 0) {
						JSONObject jsonIssue = jsonIssues.getJSONObject(0);
						String timeStr = jsonIssue.getString("pubtime");
						long pubtime = Long.parseLong(timeStr);

						// find the max pubtime in issues
						for (int i = 1; i < issuesCount; i++) {
							JSONObject curJsonIssue = jsonIssues.getJSONObject(i);
							String curTimeStr = curJsonIssue.getString("pubtime");
							long curPubtime = Long.parseLong(curTimeStr);

							// Keeps the largest value, e.g. pubtimes 100, 300 and 200 give 300.
							// Each pubtime must parse as a long, or the whole call falls to the
							// catch and posts 6.
							if (curPubtime > pubtime) {
								pubtime = curPubtime;
							}
						}

						String issueSummary = String.format(summaryFormat, jsonIssue.getString("issue"));
						String summary = jsonIssue.getString("desc");
						String time = pubtime + "";

						JSONObject summaryJo = new JSONObject();
						summaryJo.put("title", issueSummary);
						summaryJo.put("summary", summary);
						summaryJo.put("pubtime", time);

						// The summary JSON (title, summary, pubtime) goes into the row tagged "ct"
						// of table_summary_tag. Then update_changtiao_1 runs on the stored rows
						// before the new row is inserted.
						ContentValues cv = new ContentValues();
						cv.put("data", summaryJo.toString());

						// update the changtiao summary
						dbHelper.update("table_summary_tag", cv, "tag=?", new String[] { "ct" });

						// 更新长条数据
						dbHelper.execSql(getResources().getString(R.string.update_changtiao_1));

						cv = new ContentValues();
						cv.put("ct_id", "ct_v2");
						cv.put("state", "0");
						cv.put("time", time);
						cv.put("summary", jsonIssues.toString());
						// The whole data array is stored as summary, and SummaryLoadThread later
						// parses it back into issue maps.
						dbHelper.insert("table_ctdomain", cv);
					}
				}

				// Code 5 takes the same path as code 2, rereading the database so the list shows
				// what was just stored.
				handler.sendEmptyMessage(5);
				return;
			} else if ("2".equals(state)) {
				if (UserSession.isLoggedIn()) {
					handler.sendEmptyMessage(111);
				} else {
					handler.sendEmptyMessage(110);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = JsonUtil.getStringOrDefault(retJo, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msg);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Every stored-list reload goes through a new SummaryLoadThread, which posts code 3. Unlike
	 * the network loaders, it has no guard flag.
	 */
	protected void reloadLocalData() {
		new SummaryLoadThread(3).start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		WebUtils.markLoad((Context) this, "changtiao-ActChangtiao");

	}

	@Override
	protected void onPause() {
		super.onPause();

		WebUtils.markClick((Context) this, "changtiao-ActChangtiao");
	}

	@Override
	protected void onDestroy() {
		// The shared progress dialog is dismissed before super, so it is not left showing over a
		// destroyed window.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Opened for a result with requestCodeVipRefresh. A RESULT_OK return reloads the membership
	 * (code 74) and then fetches the newest issues.
	 */
	final void openVipPage() {
		AnalyticsEvents.reportFromLevel(this, "长条", "1");
		AnalyticsEvents.reportSlot115(this);

		Intent intent = new Intent();
		intent.setClass(this, ActBeVip.class);
		intent.putExtra("targetLevel", "1");
		startActivityForResult(intent, requestCodeVipRefresh);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; backing out of login or the VIP page leaves the screen as it
		// was.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == requestCodeVip) {
				if (UserSession.isLoggedIn() && !UserSession.isVipUser()) {
					openVipPage();
				}
			} else if (requestCode == requestCodeVipRefresh) {
				ProgressDialogUtil.showProgressDialog(ActChangtiao.this, R.string.progress_title, R.string.progress_message_dealing);

				handler.sendEmptyMessage(74);
			}
		}
	}

	/***
	 * 检查长条图库的新版本
	 * 
	 * @return true-有新版本，false-无新版本
	 */
	final boolean isGalleryVersionChanged() {
		String oldVersionOnDevice = SystemPrefs.getSystemString(getResources().getString(R.string.last_changtiao_gallery_version_key), "");

		String newVersion = getResources().getString(R.string.last_changtiao_gallery_version_value);

		if (newVersion.equals(oldVersionOnDevice)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Forwards the ImageSet's fields as extras. Only the category whose key equals R.string.zhizun
	 * adds showFromBottom set to false.
	 */
	private void openCategory(ImageSet categoryItem) {
		Intent intent = new Intent();
		intent.putExtra("title", categoryItem.key);
		intent.putExtra("type", categoryItem.tag);
		intent.putExtra("logoUrl", categoryItem.first.url);
		intent.putExtra("logoEtag", categoryItem.first.etag);
		intent.putExtra("isVip", categoryItem.isVip);
		if (getString(R.string.zhizun).equals(categoryItem.key)) {
			intent.putExtra("showFromBottom", false);
		}
		intent.setClass(this, ActChangtiaoLeibie.class);
		startActivity(intent);
	}


	/**
	 * Message codes: 2 and 5 read the stored issues (3 shows them), 4 fetches the newest ones, 8
	 * appends an older page, 72 fetches the categories (73 shows them), 74 refreshes the user's
	 * membership; 110 and 111 answer a list the server keeps for logged-in users or members; 6,
	 * 118 and 119 end a request with a message or a logout.
	 */
	static class ChangtiaoHandler extends Handler {
		/**
		 * The handler holds the activity only weakly, so queued messages do not keep a finished
		 * activity alive.
		 */
		WeakReference<ActChangtiao> activityRef;

		ChangtiaoHandler(ActChangtiao activity) {
			activityRef = new WeakReference<ActChangtiao>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The activity may be collected by the time a worker's message arrives; the message is
			// then dropped.
			ActChangtiao activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 2:
			case 5:
				activity.reloadLocalData();
				break;
			// Replaces the whole list and ends both the dialog and any pull refresh that triggered
			// the reload.
			case 3:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				activity.issueAdapter.setIssues((ArrayList<HashMap<String, Object>>) msg.obj);
				break;
			case 4:
				activity.loadSummary();
				break;
			case 8:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				if (msg.obj != null) {
					activity.issueAdapter.appendIssues((ArrayList<HashMap<String, Object>>) msg.obj);
				}
				break;
			case 72:
				activity.loadCategories();
				break;
			case 73:
				ProgressDialogUtil.dismissProgressDialog();
				activity.categoryAdapter.setCategories((ArrayList<ImageSet>) msg.obj);
				break;
			case 74:
				activity.loadVipStatus();
				break;
			// Login is opened with requestCodeVip, so a successful login by a non-member continues
			// to the VIP page.
			case 110:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				Intent login = new Intent();
				login.setClass(activity, ActLogin.class);
				activity.startActivityForResult(login, activity.requestCodeVip);
				break;
			case 111:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				activity.openVipPage();
				break;
			case 6:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				// Code 6 may arrive without text (sendEmptyMessage), so it falls back to
				// request_failed_2.
				ToastUtil.showToastText(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.request_failed_2));
				break;
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullRefreshView.onRefreshComplete();
				// The message is passed whole, and its obj holds the server's rspMsg or the
				// login_code_error text.
				UserSession.logoutWithDialog(activity, msg);
				break;
			}
		}
	}

	static class BackClickListener3 implements View.OnClickListener {
		private final ActChangtiao activity;

		BackClickListener3(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The footer loads the next older page, as pulling up does. */
	static class FooterClickListener implements View.OnClickListener {
		private final ActChangtiao activity;

		FooterClickListener(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ProgressDialogUtil.showProgressDialog(activity, R.string.progress_title, R.string.progress_message_dealing);
			activity.loadIssues();
		}
	}

	/** The issue tab: the strips by issue. */
	static class TagLeftClickListener implements View.OnClickListener {
		private final ActChangtiao activity;

		TagLeftClickListener(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Tapping the tab already shown does nothing.
			if (activity.selectedTab == 0) {
				return;
			}
			activity.selectedTab = 0;
			activity.initTabs();
			activity.pullRefreshView.setVisibility(View.VISIBLE);
			activity.categoryGrid.setVisibility(View.GONE);
		}
	}

	/** The category tab: every strip category; fetched the first time it shows. */
	static class TagRightClickListener implements View.OnClickListener {
		private final ActChangtiao activity;

		TagRightClickListener(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.selectedTab == 1) {
				return;
			}
			activity.selectedTab = 1;
			activity.initTabs();
			activity.pullRefreshView.setVisibility(View.GONE);
			activity.categoryGrid.setVisibility(View.VISIBLE);
			// Only an empty grid triggers a fetch, so an empty server result means the next visit
			// to the tab fetches again.
			if (activity.categoryAdapter.getCount() == 0) {
				ProgressDialogUtil.showProgressDialog(activity, R.string.progress_title, R.string.progress_message_dealing);
				activity.handler.sendEmptyMessage(72);
			}
		}
	}

	/** Pulling down fetches the newest issues. */
	static class HeaderRefreshListener implements OnRefreshListener {
		private final ActChangtiao activity;

		HeaderRefreshListener(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			// Goes through the handler as code 4, the same path that onCreate and VipStatusThread
			// use.
			activity.handler.sendEmptyMessage(4);
		}
	}

	/** Pulling up loads the next older page. */
	static class LoadMoreListener implements OnRefreshListener {
		private final ActChangtiao activity;

		LoadMoreListener(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.loadIssues();
		}
	}

	/** A category cell of an issue opens the posters of that issue's categories at its own. */
	class IssueItemClickListener implements View.OnClickListener {
		IssueItemClickListener(IssueGridAdapter adapter) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The images of every category in the issue are flattened into one poster list.
			// ActGalleryExplore opens when there is more than one poster and ActPictureExplore
			// otherwise, and currentPage is the clicked cell's index.
			ArrayList<ImageSet> categories = (ArrayList<ImageSet>) v.getTag();
			int position = (Integer) v.getTag(R.id.tag_data_first);
			ImageSet clicked = (ImageSet) v.getTag(R.id.tag_data_second);
			ArrayList<ImageRef> posters = new ArrayList<ImageRef>();
			for (ImageSet category : categories) {
				posters.addAll(category.images);
			}
			Intent intent = new Intent();
			intent.setClass(ActChangtiao.this, posters.size() > 1 ? ActGalleryExplore.class : ActPictureExplore.class);
			intent.putExtra("urls", posters);
			intent.putExtra("backdesc", "");
			intent.putExtra("title", clicked.key);
			intent.putExtra("currentPage", position);
			startActivity(intent);
		}
	}

	/**
	 * The members' cell of an issue: logged out it asks for a login, for a non-member it opens the
	 * VIP page, for a member the members' strips of that issue (opened once the issue is drawn).
	 */
	class VipItemClickListener implements View.OnClickListener {
		VipItemClickListener(IssueGridAdapter adapter) {
		}

		@Override
		public void onClick(View v) {
			// Both tags are set in IssueGridAdapter.getView and hold issue ids as strings.
			String issue = (String) v.getTag();
			String latest = (String) v.getTag(R.id.tag_data_first);
			if (!UserSession.isLoggedIn()) {
				Intent login = new Intent();
				login.setClass(ActChangtiao.this, ActLogin.class);
				startActivityForResult(login, requestCodeVip);
			} else if (!UserSession.isVipUser()) {
				openVipPage();
			} else {
				Intent intent = new Intent();
				intent.setClass(ActChangtiao.this, ActChangtiaoVIP.class);
				intent.putExtra("issue", issue);
				// True when the issue is not newer than the latest one, e.g. 104 <= 104. That is
				// the case in which the cell showed changtiao_vip_1.
				intent.putExtra("isOpend", Integer.parseInt(issue) <= Integer.parseInt(latest));
				startActivity(intent);
			}
		}
	}

	class CategoryItemClickListener implements View.OnClickListener {
		CategoryItemClickListener(CategoryGridAdapter adapter) {
		}

		@Override
		public void onClick(View v) {
			// Only the ImageSet tag is needed here; the list and index tags are not read.
			openCategory((ImageSet) v.getTag(R.id.tag_data_second));
		}
	}

	/**
	 * The flag is cleared once fetchLatestSummary returns, whether it posted a result or an error,
	 * so the next pull can start a new fetch.
	 */
	static class SummaryRefreshThread extends Thread {
		private final ActChangtiao activity;

		SummaryRefreshThread(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.fetchLatestSummary();
			activity.summaryLoading = false;
		}
	}

	static class CategoryLoadThread extends Thread {
		private final ActChangtiao activity;

		CategoryLoadThread(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.fetchCategories();
			activity.categoryLoading = false;
		}
	}

	/** Loads the page older than the last issue shown; with none shown it only ends the refresh. */
	static class IssueLoadThread extends Thread {
		private final ActChangtiao activity;

		IssueLoadThread(ActChangtiao activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.issuesLoading = true;
			// For an empty list, getCount() - 1 is -1, which getIssue turns into null.
			HashMap<String, Object> last = activity.issueAdapter.getIssue(activity.issueAdapter.getCount() - 1);
			activity.parseIssues(last);
			activity.issuesLoading = false;
		}
	}

	/** Reloads the user (a VIP purchase may have changed the membership), then the issues. */
	static class VipStatusThread extends Thread {
		private final ActChangtiao activity;

		VipStatusThread(ActChangtiao activity) {
			this.activity = activity;
		}

		/**
		 * Only on code "200" and state "1" is the saved user replaced with the server's result;
		 * any other outcome or exception keeps the old user. Code 4 is posted either way, so the
		 * newest issues are fetched again.
		 */
		@Override
		public void run() {
			try {
				JSONObject req = new JSONObject();
				req.put("upk", UserSession.getUserId());
				req.put("deviceType", "1");
				req.put("deviceId", DeviceUtils.getDeviceId(activity));
				req.put("token", UserSession.getToken());
				JSONObject rsp = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", req);
				if ("200".equals(JsonUtil.getStringOrDefault(rsp, "code", "-1"))) {
					JSONObject retJo = new JSONObject(JsonUtil.getStringOrDefault(rsp, "ret", "{}"));
					if ("1".equals(JsonUtil.getStringOrDefault(retJo, "state", "0"))) {
						UserInfo2 user = new UserInfo2(retJo.getJSONObject("result"));
						// These two fields are carried over from the current user, so they survive
						// the replacement.
						user.loginType = UserSession.getCurrentUser().loginType;
						user.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
						UserSession.saveCurrentUser(user);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.vipLoading = false;
			activity.handler.sendEmptyMessage(4);
		}
	}
}
