package com.talvator.dgjqxc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActGalleryExplore;
import com.talvator.dgjqxc.act.ActPictureExplore;
import com.talvator.dgjqxc.act.ActViewUser;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	private PullToRefreshListView[] listViews;
	private TextView titleText;
	ImageLoader imageLoader;
	ImageLoader avatarLoader;
	ImageLoader thumbnailLoader;
	HeaderHolder headerHolder;
	FooterHolder footerHolder;
	ImageView bannerImage;
	ArrayList<TagItem> topicList;
	View rootView;
	PullToRefreshListView listView;
	Handler handler;
	ListView listView2;
	// request codes for startActivityForResult
	int currentPage = 1;
	private int pageSize = 2;
	int pageCount = 3;
	HashMap<String, FeedAdapter> adapterMap = null;
	CommentAdapter adapter = null;
	LayoutInflater inflater = null;
	private Animation loadingAnimation = null;
	private View.OnClickListener issueClickListener = new IssueClickListener(this);
	boolean dealing = false;
	private View.OnClickListener actionClickListener = new ActionClickListener(this);
	boolean refreshing = false;

	class UserInfo {
		String author;
		String area;
		String category;
		String date;
		String description;
		String extra;
	}

	class TagItem {
		String issueNo;
		String count;
	}

	class IssueList {
		String title;
		ArrayList<TagItem> groupTopics;
		String author = "";
		String hint = "";
		String note = "";
	}

	/**
	 * The dealing flag drops repeat calls while a report is in progress, so only one DealingThread
	 * runs at a time.
	 */
	final void startDealing(String rid, String type) {
		if (!dealing) {
			dealing = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_message_dealing);
			new DealingThread(this, rid, type).start();
		}
	}

	/**
	 * Posts the report and sends the outcome to the handler: what 118 when the response code is
	 * not "200", 119 when state is "-1", and 34 otherwise.
	 */
	final void requestDealing(String rid, String type) {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			params.put("token", UserSession.getToken());
			params.put("rid", rid);
			params.put("type", type);
			JSONObject value = HttpClient.request(ApiEndpoints.reportPostUrl(), "POST", params);
			if (!"200".equals(JsonUtil.getStringOrDefault(value, "code", "-1"))) {
				Message message = Message.obtain();
				message.what = 118;
				message.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(message);
				return;
			}
			JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(value, "ret", "{}"));
			String state = JsonUtil.getStringOrDefault(ret, "state", "0");
			if ("-1".equals(state)) {
				Message message = Message.obtain();
				message.what = 119;
				message.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(message);
				return;
			}
			// State "1" falls back to the reported text and any other state to the busy text; a
			// server rspMsg overrides either. An exception is only logged and no message is
			// posted.
			String text = "1".equals(state)
					? JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.str_yijubao))
					: JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.system_busy));
			Message message = Message.obtain();
			message.what = 34;
			message.obj = text;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the banner animation, then calls h() on every pager list and on the filter list.
	 */
	private void completeRefresh() {
		clearRefreshAnimation();
		if (listViews != null) {
			PullToRefreshListView[] views = listViews;
			for (PullToRefreshListView view : views) {
				view.h();
			}
		}
		if (listView != null) {
			listView.h();
		}
	}

	/**
	 * A null or empty list opens nothing. One image opens the single-picture screen and more than
	 * one opens the gallery, starting at position.
	 */
	public void showPictures(ArrayList<ImageRef> urls, int position) {
		if (urls != null && urls.size() != 0) {
			Class<?> target = urls.size() == 1 ? ActPictureExplore.class : ActGalleryExplore.class;
			Intent intent = new Intent();
			intent.setClass(getActivity(), target);
			intent.putExtra("urls", urls);
			intent.putExtra("backdesc", getString(R.string.caiyouquan));
			intent.putExtra("currentPage", position);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// currentPage, pageSize and pageCount are compared as request codes 1, 2 and 3 here,
			// not used as paging values.
			if (requestCode == currentPage) {
				String postInfo = data.getStringExtra("postinfo");
				IssueDetail post = new IssueDetail();
				try {
					post.parse(new JSONObject(postInfo));
				} catch (Exception e) {
					e.printStackTrace();
				}
				updatePost(post);
			} else if (requestCode == pageSize) {
				if (data != null) {
					String postInfo = data.getStringExtra("postinfo");
					IssueDetail post = new IssueDetail();
					try {
						post.parse(new JSONObject(postInfo));
					} catch (Exception e) {
						e.printStackTrace();
					}
					updatePost(post);
				}
				notifyAdapters();
			} else if (requestCode == pageCount && 1 == viewPager.getCurrentItem()) {
				ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
				Message message = Message.obtain();
				message.what = 100;
				message.arg1 = 2;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * adapterMap is keyed "0" to "3". In each adapter only the first item whose non-empty gi
	 * matches post.gi, ignoring case, is replaced. The filter list is then updated as well.
	 */
	protected void updatePost(IssueDetail post) {
		for (int i = 0; i < 4; i++) {
			FeedAdapter feedAdapter = adapterMap.get("" + i);
			if (feedAdapter != null) {
				for (int j = 0; j < feedAdapter.comments.size(); j++) {
					IssueDetail item = feedAdapter.comments.get(j);
					if (!TextUtils.isEmpty(item.gi) && item.gi.equalsIgnoreCase(post.gi)) {
						feedAdapter.comments.set(j, post);
						feedAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		adapter.replacePost(post);
	}

	protected void notifyAdapters() {
		for (int i = 0; i < 4; i++) {
			FeedAdapter feedAdapter = adapterMap.get("" + i);
			if (feedAdapter != null) {
				feedAdapter.notifyDataSetChanged();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void viewUser(UserInfo2 user) {
		AnalyticsEvents.reportSlot021(getActivity());
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActViewUser.class);
		intent.putExtra("upk", user.upk);
		startActivityForResult(intent, pageSize);
	}

	/**
	 * Tags "0" to "3" pick the per-tab "new" marker. The banner icon changes only when tag equals
	 * the current pager index.
	 */
	private void setTagNewVisible(String tag, boolean visible) {
		View view;
		if ("0".equals(tag)) {
			view = rootView.findViewById(R.id.hot_tag_new);
		} else if ("1".equals(tag)) {
			view = rootView.findViewById(R.id.yuce_tag_new);
		} else if ("2".equals(tag)) {
			view = rootView.findViewById(R.id.laomuji_tag_new);
		} else if ("3".equals(tag)) {
			view = rootView.findViewById(R.id.caiyou_tag_new);
		} else {
			view = null;
		}
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		if (("" + viewPager.getCurrentItem()).equals(tag)) {
			if (visible) {
				bannerImage.setImageResource(R.drawable.circle_refresh_new);
			} else if (("" + viewPager.getCurrentItem()).equals(tag)) {
				bannerImage.setImageResource(R.drawable.circle_refresh_normal);
			}
		}
	}

	/**
	 * The issue title is used as the tag, so it needs to be one of "0" to "3".
	 */
	private void setTagNewVisible(IssueList issue, boolean visible) {
		setTagNewVisible(issue.title, visible);
	}

	private void startPostTask(IssueDetail post) {
		new PostTaskThread(this, post).start();
	}

	// maps a tab index to the server's category code
	private String mapCategoryCode(String category) {
		if ("0".equals(category)) {
			return "0";
		}
		if ("1".equals(category)) {
			return "1";
		}
		// Tabs 2 and 3 map to codes "5" and "4". "0", "1" and any other value pass through
		// unchanged.
		if ("2".equals(category)) {
			return "5";
		}
		if ("3".equals(category)) {
			return "4";
		}
		return category;
	}

	/**
	 * This does nothing until loadingAnimation has been set.
	 */
	protected void startRefreshAnimation() {
		if (loadingAnimation != null)
			bannerImage.startAnimation(loadingAnimation);
	}

	protected void clearRefreshAnimation() {
		bannerImage.clearAnimation();
	}

	private void initFilterViews(View layout) {
		listView = (PullToRefreshListView) layout.findViewById(R.id.filter_lv);
		if (adapter == null)
			adapter = new CommentAdapter();
		final ListView actualListView2 = (ListView) listView.d();
		listView.a(new FilterRefreshListener(this));
		listView.b(new FilterPullListener(this));
		actualListView2.setAdapter(adapter);
		actualListView2.setEmptyView(inflater.inflate(R.layout.searchcircle_empty, (LinearLayout) rootView, false));
		View searchButton = layout.findViewById(R.id.btn_search);
		// All three search slots start as null, so the button text starts as plain "搜索".
		searchButton.setTag(R.id.tag_data_first, (Object) null);
		searchButton.setTag(R.id.tag_data_second, (Object) null);
		searchButton.setTag(R.id.tag_data_third, (Object) null);
		searchButton.setOnClickListener(new SearchClickListener(this));
		ArrayList<TextView> allChilds = new ArrayList<TextView>();
		TextView item1 = (TextView) layout.findViewById(R.id.tv_item_1);item1.setTag("1");
		TextView item2 = (TextView) layout.findViewById(R.id.tv_item_2);item2.setTag("2");
		TextView item3 = (TextView) layout.findViewById(R.id.tv_item_3);item3.setTag("3");
		TextView item4 = (TextView) layout.findViewById(R.id.tv_item_4);item4.setTag("4");
		TextView item5 = (TextView) layout.findViewById(R.id.tv_item_5);item5.setTag("5");
		TextView item6 = (TextView) layout.findViewById(R.id.tv_item_6);item6.setTag("6");
		TextView item7 = (TextView) layout.findViewById(R.id.tv_item_7);item7.setTag("7");
		TextView item8 = (TextView) layout.findViewById(R.id.tv_item_8);item8.setTag("8");
		TextView item9 = (TextView) layout.findViewById(R.id.tv_item_9);item9.setTag("9");
		TextView item10 = (TextView) layout.findViewById(R.id.tv_item_10);item10.setTag("10"); 
		// Tags are category codes, not positions: items 11, 12 and 13 carry "12", "13" and "11".
		TextView item11 = (TextView) layout.findViewById(R.id.tv_item_11);item11.setTag("12");
		TextView item12 = (TextView) layout.findViewById(R.id.tv_item_12);item12.setTag("13");
		TextView item13 = (TextView) layout.findViewById(R.id.tv_item_13);item13.setTag("11");
		TextView item14 = (TextView) layout.findViewById(R.id.tv_item_2_1);item14.setTag("14");
		TextView item15 = (TextView) layout.findViewById(R.id.tv_item_2_2);item15.setTag("15");
		TextView item16 = (TextView) layout.findViewById(R.id.tv_item_2_3);item16.setTag("16");
		TextView item17 = (TextView) layout.findViewById(R.id.tv_item_2_4);item17.setTag("17");
		TextView item18 = (TextView) layout.findViewById(R.id.tv_item_2_5);item18.setTag("18");
		TextView item19 = (TextView) layout.findViewById(R.id.tv_item_2_6);item19.setTag("19");
		TextView item20 = (TextView) layout.findViewById(R.id.tv_item_2_7);item20.setTag("20");
		TextView item21 = (TextView) layout.findViewById(R.id.tv_item_2_8);item21.setTag("21");
		TextView item22 = (TextView) layout.findViewById(R.id.tv_item_2_9);item22.setTag("22");
		TextView item23 = (TextView) layout.findViewById(R.id.tv_item_2_10);item23.setTag("23");
		TextView item24 = (TextView) layout.findViewById(R.id.tv_item_2_11);item24.setTag("24");
		TextView item25 = (TextView) layout.findViewById(R.id.tv_item_2_12);item25.setTag("25");

		allChilds.add(item1);allChilds.add(item2);allChilds.add(item3);allChilds
				.add(item4);allChilds.add(item5);allChilds.add(item6);allChilds
				.add(item7);allChilds.add(item8);allChilds.add(item9);allChilds
				.add(item10);
		allChilds.add(item11);allChilds.add(item12);allChilds.add(item13);
		allChilds.add(item14);
		allChilds.add(item15);
		allChilds.add(item16);
		allChilds.add(item17);
		allChilds.add(item18);
		allChilds.add(item19);
		allChilds.add(item20);
		allChilds.add(item21);
		allChilds.add(item22);
		allChilds.add(item23);
		allChilds.add(item24);
		allChilds.add(item25);
		
		// Each item keeps the whole group and the search button, so its listener can reach its
		// siblings and update the button.
		for (int i = 0; i < allChilds.size(); i++) {
			allChilds.get(i).setTag(R.id.tag_data_first, allChilds);
			allChilds.get(i).setTag(R.id.tag_data_second, searchButton);
			allChilds.get(i).setOnClickListener(new FilterItemClickListener(this));
		}

		TextView item3_1 = (TextView) layout.findViewById(R.id.tv_item_3_1);
		TextView item3_2 = (TextView) layout.findViewById(R.id.tv_item_3_2);
		TextView item3_3 = (TextView) layout.findViewById(R.id.tv_item_3_3);
		ArrayList<TextView> tagItems = new ArrayList<TextView>();

		// item3_3 is the "all" choice and gets its own listener. The loop below stops one short so
		// that it does not also get TypeItemClickListener.
		item3_3.setTag(R.id.tag_data_first, (ArrayList<TextView>) tagItems);
		item3_3.setTag(R.id.tag_data_second, searchButton);
		item3_3.setOnClickListener(new TypeAllClickListener(this));
		tagItems.add(item3_1);
		tagItems.add(item3_2);
		tagItems.add(item3_3);
		// "2" and "3" are the second-tag values that updateSearchButtonText shows as "规律" and
		// "图纸".
		item3_1.setTag("2");
		item3_2.setTag("3");
		for (int i = 0; i < (tagItems.size() - 1); i++) {
			tagItems.get(i).setTag(R.id.tag_data_first, (ArrayList<TextView>) (tagItems));
			tagItems.get(i).setTag(R.id.tag_data_second, searchButton);
			tagItems.get(i).setOnClickListener(new TypeItemClickListener(this));
		}
	}

	/**
	 * Builds the label from the three tag slots. For example, a found first tag named N, second
	 * "2" and third "1" give 搜索   "N" + "规律" + "大师". A first tag that NumberTag.find does not
	 * resolve adds nothing.
	 */
	protected void updateSearchButtonText(View view) {
		Button bt = (Button) view;
	    String firstTag = (String) bt.getTag(R.id.tag_data_first);
        String secondTag = (String) bt.getTag(R.id.tag_data_second);
        String thirdTag = (String) bt.getTag(R.id.tag_data_third);
        String text="";
        if (!TextUtils.isEmpty(firstTag)) {
        	NumberTag dashiTag = NumberTag.fromKey(firstTag);
        	if(dashiTag!=null)
        		text = "\"" + dashiTag.label + "\"";
        }
        if (!TextUtils.isEmpty(secondTag)) {
        	if(!TextUtils.isEmpty(text))
        		text+=" + ";
        	switch (secondTag) {
			case "2":text += "\"规律\"";
				break;case "3":text += "\"图纸\"";break;
			default: break;
			}
        }
        if (!TextUtils.isEmpty(thirdTag)) {
        	switch (thirdTag) {
			case "1":
				if(!TextUtils.isEmpty(text))
					text+=" + \"大师\"";
	        	else
	        		text="\"大师\"";
				break;
			default: break;
			}
        }
	    if(!TextUtils.isEmpty(text))
	    	bt.setText("搜索   "+text);
	    else
	    	bt.setText("搜索");
	}

	/**
	 * Ignored while refreshing is true. filter.date is the NumberTag key, description "2" or "3"
	 * picks 规律 or 图纸, and extra "1" adds 大师.
	 */
	private void runFilterSearch(final UserInfo filter) {
		if (!refreshing) {
			refreshing = true;
			String tagTitle = "";
			NumberTag dashiTag = NumberTag.fromKey("" + filter.date);
			if (dashiTag != null) {
				// Only the first part of the title gets the "查询" prefix. For example, tag N with
				// description "2" gives "N+规律", and description "3" alone gives "查询图纸".
				if ("2".equals(filter.description)||"3".equals(filter.description)||"1".equals(filter.extra)) {
					tagTitle += "" +dashiTag.label; 
				} else {
					tagTitle += "查询"+dashiTag.label;
				}
			}
			if ("2".equals(filter.description)) {
				if(TextUtils.isEmpty(tagTitle))
					tagTitle+="查询规律"; 
				else
					tagTitle+="+"+ "规律";
			}
			if ("3".equals(filter.description)) {
				if(TextUtils.isEmpty(tagTitle))
					tagTitle+="查询图纸";
				else
					tagTitle+="+"+ "图纸";
			}
			if ("1".equals(filter.extra)) {
				if(TextUtils.isEmpty(tagTitle))
					tagTitle+="查询大师"; 
				else
					tagTitle+="+"+"大师";  
			}
			// With no part set, the generic search title is used.
			if (TextUtils.isEmpty(tagTitle))
				tagTitle = getString(R.string.str_chazhaotiezi);
			showFilterTag(tagTitle);
			new FilterSearchThread(this, filter).start();
		}
	}

	/**
	 * Shares the refreshing guard with runFilterSearch, so a refresh and a search never start
	 * together.
	 */
	private void runFilterRefresh(final UserInfo filter) {
		if (!refreshing) {
			refreshing = true;
			new FilterRefreshThread(this, filter).start();
		}
	}
}
