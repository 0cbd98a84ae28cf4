package com.talvator.dgjqxc.fragment;

import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.bean.BuyPostParams;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.FeedResponse;
import com.talvator.dgjqxc.bean.PostGroup;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.dgjqxc.data.MessageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载彩友圈界面
 */
public class FragCaiyouquan extends Fragment implements
		ViewPager.OnPageChangeListener {

	public static final int MSG_REFRESH_FEED_FACE = 4;
	public static final int MSG_REFRESH_FEED_DATA = 5;
	public static final int MSG_REFRESH_FEED_DATA_ERROR = 6;
	public static final int MSG_LOAD_MORE_FEED = 7;
	public static final int MSG_LOAD_MORE_FEED_DATA = 8;
	public static final int MSG_RELOAD_ALL = 28;
	public static final int MSG_POST_ACTION = 29;
	public static final int MSG_SHOW_TOAST = 34;
	private static final int COMMAND_REFRESH = 72;
	private static final int COMMAND_REFRESH_DATA = 73;
	private static final int COMMAND_LOAD_MORE = 74;
	private static final int COMMAND_DATA = 75;
	private static final int MSG_PUB_CMD = 92;
	protected static final int MSG_BUY_POST_SUCCESS = 93;
	protected static final int MSG_BUY_POST_FAILURE = 94;
	public static final int MSG_LOAD_HISTORY_ISSUE_TOP_LIST = 97;
	public static final int MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA = 98;
	public static final int MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA_ERROR = 99;
	public static final int MSG_LOAD_SSQ_ISSUE_TOP_LIST = 100;
	public static final int MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA = 101;
	public static final int MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA_ERROR = 102;
	public static final int MSG_LOAD_WCH_ISSUE_TOP_LIST = 103;
	public static final int MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA = 104;
	public static final int MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA_ERROR = 105;
	private static final int COMMAND_REQUEST_TOP_WCH = 106;
	public static final int MSG_LOAD_DATA_TJYD_DOWN = 107;
	public static final int MSG_LOAD_DATA_TJYD_DOWN_ERROR = 108;
	private static final int COMMAND_NEWRERR = 117;
	protected static final int COMMAND_FOLLOW_POST_BUY_ERROR = 118;
	private static final int MSG_REFRESH_FEED_FACE_ERROR = 119;

	private static final int TYPE_CM = 1;
	private static final int TYPE_QQDQ = 2;

	ViewPager viewPager;
	private LinearLayout[] bannerViews;// 显示的view集合
	private TextView titleView;
	String currentIssue;
	ImageLoader avatarLoader;
	String currentTag;
	ImageLoader avatarLoader2;
	ImageLoader appCache;
	IssueMenuPopup actionHandler;
	PostHolder banner;
	ImageView bannerImage;
	ArrayList<TagItem> topicList;
	UserInfo queryParams;
	View rootView;
	PullToRefreshListView listView;
	Handler handler;
	private int pageSize = 2;
	HashMap<String, FeedAdapter> adapterMap = null;
	CommentAdapter adapter = null;
	String[] pageTags = new String[4];

	class UserInfo {
		String area;
		String category;
		String extra;
		String date;
		String description;
		String author;
	}

	class TagItem {
		String count;
		String issueNo;
	}

	class IssueList {
		String tab;
		ArrayList<TagItem> groupTopics;
		String flag = "";
		String issue = "";
		String note = "";
	}

	class FeedAdapter extends BaseAdapter {

		PostGroup currentInfo = null;
		int loadedCount = 0;
		int highlightColor = 0;
		int tabTextColor = 0;
		Integer commentCount = 0;
		ArrayList<IssueDetail> comments;

		public void setData(Comment comment) {
			comments.clear();
			currentInfo = comment.group;
			comments.addAll(comment.posts);

			synchronized (commentCount) {
				commentCount = 0;
				for (IssueDetail pi : comments) {
					if ("0".equals(pi.type)) {
						commentCount++;
					}
				}
			}

			notifyDataSetChanged();
		}

		public void appendData(Comment comment) {
			if (comment.group != null) {
				currentInfo = comment.group;
			}
			comments.addAll(comment.posts);
			synchronized (commentCount) {
				for (IssueDetail pi : comment.posts) {
					if ("0".equals(pi.type)) {
						commentCount++;
					}
				}
			}
			notifyDataSetChanged();
		}

		public String findLastCursor() {
			for (int cursor = comments.size() - 1; cursor >= 0; cursor--) {
				IssueDetail curInfo = comments.get(cursor);
				if ("0".equals(curInfo.type)) {
					return curInfo.cursor;
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
	}

	public class CircleContainerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(bannerViews[position
					% bannerViews.length]);// 从容器中移除
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View v = bannerViews[position % bannerViews.length];
			//线解除父view
			if(v.getParent() != null){
				((ViewGroup) v.getParent()).removeAllViews();
			}
			((ViewPager) container).addView(v, 0);// 添加到容器
			return bannerViews[position % bannerViews.length];
		}

		@Override
		public int getCount() {

			return 4;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

	}

	static class ResultHandler extends Handler {
		WeakReference<FragCaiyouquan> activityRef;

		ResultHandler(FragCaiyouquan activity) {
			activityRef = new WeakReference<FragCaiyouquan>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FragCaiyouquan activity = activityRef.get();
			if (null == activity) {
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if (msg.obj != null) {
					ToastUtil.showToastText(activity.getActivity(), (String) msg.obj);
				}
				break;
			case MSG_REFRESH_FEED_FACE:
				ProgressDialogUtil.showProgressDialog(activity.getActivity(),
						R.string.progress_title,
						R.string.progress_message_dealing);
				if (activity.viewPager != null) {
					int position = activity.viewPager.getCurrentItem();
					if (position != 0) {
						if (msg.obj != null) {
							activity.pageTags[position] = (String) msg.obj;
						} else {
							activity.pageTags[position] = AppPreferences.getCircleTagMaxIssue(""
									+ position);
						}
						activity.showTag(activity.pageTags[position]);
						activity.refreshFeed(activity.pageTags[position],""+position);
					}
				}
				break;
			case MSG_REFRESH_FEED_DATA:
				if (msg.obj != null) {
					AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
					FeedAdapter fa = activity.adapterMap.get("" + msg.arg1);

					if (fa != null) {
						fa.setData((Comment) msg.obj);
						activity.updateTabView(msg.arg1);
					}

					if (AppPreferences.getCircleTagMaxIssue("" + msg.arg1).equals(
							activity.pageTags[msg.arg1])) {
						AppPreferences.saveCircleTagNewestIssue("" + msg.arg1,
								activity.pageTags[msg.arg1]);
						if (fa != null && fa.comments.size() > 0) {
							String lastCursor = fa.comments.get(0).cursor;
							AppPreferences.saveCircleTagMaxTime("" + msg.arg1, lastCursor);

						}
						if ((1 == msg.arg1)) {
							activity.setTabNew("1",false);
						} else if ((2 == msg.arg1)) {
							activity.setTabNew("2",false);
						} else if (3 == msg.arg1) {
							activity.setTabNew("3",false);
							activity.rootView.findViewById(
									R.id.caiyou_tag_new).setVisibility(
									View.GONE);
						}
					}

				}
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_REFRESH_FEED_DATA_ERROR:
				ToastUtil.showToastResId(activity.getActivity(),
						R.string.system_busy);
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_LOAD_MORE_FEED:
				if (activity.viewPager != null) {
					int position = activity.viewPager.getCurrentItem();
					if (position != 0) {
						if (TextUtils.isEmpty(activity.pageTags[position])) {
							activity.pageTags[position] = AppPreferences.getCircleTagMaxIssue("0");
						}
						activity.loadMoreFeed(activity.pageTags[position], "" + position);
					}
				}
				break;
			case MSG_LOAD_MORE_FEED_DATA:
				if (msg.obj != null) {
					AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
					FeedAdapter fa = activity.adapterMap.get("" + msg.arg1);
					Comment data = (Comment) msg.obj;
					if (fa != null) {
						fa.appendData(data);
					}
					if (data.posts == null || data.posts.size() == 0) {
						ToastUtil.showToastResId(activity.getActivity(),
								R.string.str_caiyouquan_data_last);
					}
				}
				activity.completeRefresh();
				break;
			case MSG_RELOAD_ALL:
				activity.reloadAll();
				break;
			case MSG_POST_ACTION:
				activity.handlePostAction((IssueDetail) msg.obj, msg.arg1);
				break;
			case COMMAND_REFRESH:
				activity.refreshQuery(activity.queryParams);
				break;
			case COMMAND_REFRESH_DATA:
				if (msg.obj != null) {
					Comment data = (Comment) msg.obj;
					if (!"1".equals(data.hideFlag) && "1".equals(data.showFlag)) {
						activity.updateTitle(true, data.title);
					} else {
						activity.updateTitle(false, data.title);
					}

					((ListView) activity.listView.d()).smoothScrollToPosition(0);
					activity.queryParams.category = data.tag;
					activity.adapter.setData(data);
				}
				activity.onQueryRefreshed();
				activity.listView.h();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case COMMAND_LOAD_MORE:
				activity.loadMoreQuery(activity.queryParams);
				break;
			case COMMAND_DATA:
				if (msg.obj != null) {
					Comment data = (Comment) msg.obj;

					activity.queryParams.category = data.tag;
					activity.adapter.appendData(data);
					if (data.posts == null || data.posts.size() == 0) {
						ToastUtil.showToastResId(activity.getActivity(),
								R.string.str_caiyouquan_data_last);
					}
				}
				activity.listView.h();

				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_PUB_CMD:
				BuyPostParams params = (BuyPostParams) msg.obj;
				if (msg.arg1 == 2) {
					activity.followBuyPost(params);
				} else {
					activity.buyPost(params);
				}
				break;
			case MSG_BUY_POST_SUCCESS:
				DialogUtils.showResOneButtonDialog(activity.getActivity(),
						R.string.dialog_tips,
						R.string.str_buy_content_success_tips, R.string.sure,
						null);
				if (msg.obj != null) {
					activity.updatePost((IssueDetail) msg.obj);
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_BUY_POST_FAILURE:
				ProgressDialogUtil.dismissProgressDialog();
				String buy_post_failure = (String) msg.obj;
				if (!TextUtils.isEmpty(buy_post_failure)) {
					DialogUtils.showTextOneButtonDialog(activity.getActivity(),
							R.string.dialog_tips, buy_post_failure,
							R.string.sure, null);
				} else {
					ToastUtil.showToastResId(activity.getActivity(),
							R.string.system_busy);
				}
				break;
			case MSG_LOAD_HISTORY_ISSUE_TOP_LIST:
				activity.loadIssueList(msg.arg1);
				break;
			case MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA:
				if (msg.obj != null) {
					IssueList il = (IssueList) msg.obj;
					AppPreferences.saveCircleTagMaxIssue("0", il.issue);
					activity.applyIssueList(il);

					if (msg.arg1 == TYPE_CM) {
						activity.handler.sendEmptyMessage(MSG_LOAD_WCH_ISSUE_TOP_LIST);
						activity.showIssueList(il, false);
					} else if (msg.arg1 == TYPE_QQDQ) {
						activity.handler.sendEmptyMessage(MSG_LOAD_WCH_ISSUE_TOP_LIST);
						activity.showIssueList(il, false);
					} else {
						if (!"0".equals(il.flag)) {
							activity.showIssueList(il, true);
						} else {
							activity.showIssueList(il, false);
						}
						FeedAdapter fa = activity.adapterMap.get("0");

						if (fa != null && fa.comments.size() == 0) {
							Message m = Message.obtain();
							m.what = MSG_LOAD_WCH_ISSUE_TOP_LIST;
							m.obj = activity.currentIssue;
							activity.handler.sendMessage(m);
						} else if (!activity.currentIssue
								.equals(activity.pageTags[0])) {
							Message m = Message.obtain();
							m.what = MSG_LOAD_WCH_ISSUE_TOP_LIST;
							m.obj = activity.currentIssue;
							activity.handler.sendMessage(m);
						}
					}
				}
				break;
			case MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA_ERROR:
				ToastUtil.showToastResId(activity.getActivity(),
						R.string.system_busy);
				activity.completeRefresh();
				break;
			case MSG_LOAD_SSQ_ISSUE_TOP_LIST:
				if (activity.viewPager != null) {
					int position = activity.viewPager.getCurrentItem();
					if (position != 0) {
						activity.loadIssueTabs("" + position, msg.arg1);
					}
				}
				break;
			case MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA:
				if (msg.obj != null) {
					IssueList il = (IssueList) msg.obj;
					AppPreferences.saveCircleTagMaxIssue(il.tab, il.issue);
					activity.applyIssueList(il);

					if (msg.arg1 == TYPE_CM) {
						activity.handler.sendEmptyMessage(MSG_REFRESH_FEED_FACE);
						activity.showIssueList(il, false);
					} else if (msg.arg1 == TYPE_QQDQ) {
						activity.handler.sendEmptyMessage(MSG_REFRESH_FEED_FACE);
						activity.showIssueList(il, false);
					} else {
						if (!"0".equals(il.flag)) {
							activity.showIssueList(il, true);
						} else {
							activity.showIssueList(il, false);
						}

						FeedAdapter fa = activity.adapterMap.get(""
								+ il.tab);

						if (fa != null && fa.comments.size() == 0) {
							Message m = Message.obtain();
							m.what = MSG_REFRESH_FEED_FACE;
							m.obj = activity.currentIssue;
							activity.handler.sendMessage(m);
						} else {
							int pos = activity.viewPager.getCurrentItem();
							if (!activity.currentIssue
									.equals(activity.pageTags[pos])) {
								Message m = Message.obtain();
								m.what = MSG_REFRESH_FEED_FACE;
								m.obj = activity.currentIssue;
								activity.handler.sendMessage(m);
							}
						}
					}
				}
				break;
			case MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA_ERROR:
				ToastUtil.showToastResId(activity.getActivity(),
						R.string.system_busy);
				activity.completeRefresh();
				break;
			case MSG_LOAD_WCH_ISSUE_TOP_LIST:
				ProgressDialogUtil.showProgressDialog(activity.getActivity(),
						R.string.progress_title,
						R.string.progress_message_dealing);

				if (msg.obj != null) {
					activity.pageTags[0] = (String) msg.obj;
				} else {
					activity.pageTags[0] = AppPreferences.getCircleTagMaxIssue("0");
				}
				activity.showTag(activity.pageTags[0]);
				activity.loadLatestFeed(activity.pageTags[0]);
				break;
			case MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA:
				if (msg.obj != null) {
					AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
					Comment data = (Comment) msg.obj;
					activity.currentTag = data.tag;
					activity.adapterMap.get("0").setData(data);
					activity.updateTabView(msg.arg1);
					if (AppPreferences.getCircleTagMaxIssue("0").equals(
							activity.pageTags[0])) {
						AppPreferences.saveCircleTagNewestIssue("", activity.pageTags[0]);
						AppPreferences.saveCircleToutiaoMaxVersion(data.tag);
						(activity).setTabNew("0",false);
					}
				}
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA_ERROR:
				ToastUtil.showToastResId(activity.getActivity(),
						R.string.system_busy);
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case COMMAND_REQUEST_TOP_WCH:
				if (TextUtils.isEmpty(activity.pageTags[0])) {
					activity.pageTags[0] = AppPreferences.getCircleTagMaxIssue("0");
				}
				activity.loadMoreLatestFeed(activity.pageTags[0]);
				break;
			case MSG_LOAD_DATA_TJYD_DOWN:
				if (msg.obj != null) {
					Comment data = (Comment) msg.obj;
					activity.adapterMap.get("0").appendData(data);
					if (data.posts == null || data.posts.size() == 0) {
						ToastUtil.showToastResId(activity.getActivity(),
								R.string.str_caiyouquan_data_last);
					}
				}
				AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
				activity.completeRefresh();
				break;
			case MSG_LOAD_DATA_TJYD_DOWN_ERROR:
				ToastUtil.showToastResId(activity.getActivity(),
						R.string.system_busy);
				activity.completeRefresh();
				break;
			case COMMAND_NEWRERR:
				ProgressDialogUtil.dismissProgressDialog();
				DialogUtils.showTextTwoButtonDialog(activity.getActivity(),
						R.string.dialog_tips,
						(String) msg.obj,
						R.string.dlg_sure_chongzhijidan,
						new RechargeClickListener(this, activity),
						R.string.cancel, null);
				break;
			case COMMAND_FOLLOW_POST_BUY_ERROR:
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_REFRESH_FEED_FACE_ERROR:
				MessageUtils.handle(activity.getActivity(), msg);
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;

			default:
				break;
			}
		}

	}

}
