/*
 * Shows a four-page swipeable feed of lottery posts, plus a tag search panel whose results replace
 * the pages. Each page has a FeedAdapter keyed "0" to "3" in adapterMap, and the search results
 * use the CommentAdapter field. Tab changes, pulls and clicks post Messages to ResultHandler on
 * the main thread. Its cases start short-lived threads that run blocking HttpClient POSTs, parse
 * the JSON and post result Messages back. A feed loads in two steps: the page's issue info first
 * (98 or 101), then the feed of the chosen issue (104 or 5). Guard flags and the seenIds set stop
 * a second load of the same kind from starting while one runs, and each thread clears its guard in
 * a finally block.
 */
package com.talvator.dgjqxc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.theme.TextTriple;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners.OnRefreshListener;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActAsset;
import com.talvator.dgjqxc.act.ActComment;
import com.talvator.dgjqxc.act.ActDashangAmountSelect;
import com.talvator.dgjqxc.act.ActGalleryExplore;
import com.talvator.dgjqxc.act.ActLogin;
import com.talvator.dgjqxc.act.ActPictureExplore;
import com.talvator.dgjqxc.act.ActPostTypeSelect;
import com.talvator.dgjqxc.act.ActRecharge;
import com.talvator.dgjqxc.act.ActViewUser;
import com.talvator.dgjqxc.act.ActWebView;
import com.talvator.lottery.bean.Ad;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.FeedResponse;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Post;
import com.talvator.lottery.bean.StickyPost;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Holds the search filter. requestPostList sends category as issue, area as version, author as
     * count (the paging cursor, "0" for the first page), date as type (a NumberTag key),
     * description as subTag ("2" or "3") and extra as isDashi ("1" or null).
     */
    class UserInfo {
        String author;
        String category;
        String extra;
        String description;
        String date;
        String area;
    }

    /**
     * One issue of the issue menu. issueNo is read from the reply's "issue" and count from its
     * "num". count is shown beside the issue and as issueDescView's text once that issue is
     * current.
     */
    class TagItem {
        String issueNo;
        String count;
    }

    /**
     * Parsed issue-info reply. title carries the page index as a string ("0" for the hot page),
     * which setTagNewVisible and saveCircleTagMaxIssue key on. hint is newest_issue, author is the
     * result's state (not "0" lights the new badge), and note is newest_version.
     */
    class IssueList {
        String title;
        ArrayList<TagItem> groupTopics;
        String note = "";
        String hint = "";
        String author = "";
    }

    /**
     * Serves the four pre-inflated page layouts in bannerViews, so pages are never built here,
     * only attached and detached.
     */
    public class CircleContainerAdapter extends PagerAdapter {

        /**
         * Detaches the same array element that instantiateItem attached for this position, found
         * with the same modulo.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(bannerViews[position % bannerViews.length]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Positions wrap with modulo, so position p always maps to bannerViews[p % length].
            View page = bannerViews[position % bannerViews.length];
            // a page view can only have one parent
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeAllViews();
            }
            ((ViewPager) container).addView(page, 0);
            // Returns the page view itself as the key, so the identity test in isViewFromObject
            // matches it.
            return bannerViews[position % bannerViews.length];
        }

        @Override
        public int getCount() {
            // Fixed at four, matching the length of bannerViews and listViews and the tab indices
            // 0 to 3 used across the handler.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

	/**
	 * TYPE_ALL, REQUEST_FIRST_PAGE and TYPE_FOLLOW are not read by the code shown here.
	 */
	private static final int TYPE_ALL = 0;
	private static final int REQUEST_FIRST_PAGE = 1;
	private static final int TYPE_FOLLOW = 2;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, the same span as the literal staleness checks in onResume and
	 * onPageSelected.
	 */
	private static final long AUTO_REFRESH_INTERVAL = 30 * 60 * 1000;

	private View assetView;
	private View hotTabView;
	private View headerView;
	private View footerView;
	private View caiyouTabView;

	ViewPager viewPager;

	/**
	 * Four page layouts inflated once in initViews, each holding a PullToRefreshListView with id
	 * lv; their index equals the pager position.
	 */
	private LinearLayout[] bannerViews;

	/**
	 * The pull lists of the four pages by page index. completeRefresh and scrollListToTop walk
	 * this array.
	 */
	private PullToRefreshListView[] listViews;

	/**
	 * Feed of page 0 (the hot page), stored as "0" in adapterMap. The three below are pages 1, 2
	 * and 3 under "1", "2" and "3".
	 */
	FeedAdapter hotAdapter;
	private FeedAdapter yuceAdapter;
	private FeedAdapter laomujiAdapter;
	private FeedAdapter caiyouAdapter;

	private TextView issueDescView;
	private TextView issueTitleView;

    /**
     * Issue number shown in the title bar. It is set from the first issue list by applyIssueList
     * and on later choices by setCurrentIssue. The handler compares it with pageTags to decide
     * whether a page must reload.
     */
    String currentIssue;
    /**
     * Avatar loader using HEAD_CACHE. appCache (APP_CACHE) loads post pictures, and avatarLoader2
     * uses AD_CACHE.
     */
    ImageLoader avatarLoader;
    String currentTag;
    ImageLoader appCache;
    ImageLoader avatarLoader2;
    /**
     * The issue menu popup, opened by tapping the issue title (lotteryPart).
     */
    IssueMenuPopup actionHandler;

	/**
	 * The report-reason popup. Its options report currentItem.
	 */
	PendingActionHolder banner;

	/**
	 * The refresh button (btnRefresh). It spins during a reload, and setTagNewVisible swaps its
	 * icon when the current page has new content.
	 */
	ImageView bannerImage;

    /**
     * Issue list from the last issue-info reply. It stays null until the first non-empty list, and
     * applyIssueList writes the title bar only while it is null.
     */
    ArrayList<TagItem> topicList;

    /**
     * The one shared search filter. The search button, the master tag and both search threads all
     * write into this same object.
     */
    UserInfo queryParams;

	private HashSet<String> selectedIds;

	/**
	 * Kept for the fragment's lifetime, so onCreateView can hand back the same tree after the view
	 * is destroyed.
	 */
	View rootView;

	PullToRefreshListView pullListView;

	/**
	 * The search result list (filter_lv), fed by the CommentAdapter field.
	 */
	PullToRefreshListView listView;

	/**
	 * Created once in onCreate. Worker threads post to it, and its messages run on the main
	 * thread.
	 */
	Handler handler;

	/**
	 * The post the report popup refers to. ReportTagClickListener sets it before showing the
	 * popup.
	 */
	IssueDetail currentItem;

	/**
	 * The list inside the issue menu popup, assigned in IssueMenuPopup.initView.
	 */
	ListView listView2;

	/**
	 * Used only as activity request codes: 1 for ActComment, 2 for ActViewUser and 3 for
	 * ActPostTypeSelect. onActivityResult compares against these fields.
	 */
	int pageIndex = 1;
	private int pageSize = 2;
	int pageCount = 3;

	/**
	 * True only between the first onCreate and the first onCreateView. It makes a fresh fragment
	 * open on page 1.
	 */
	boolean firstLoad = false;

	/**
	 * Page feeds keyed by the page index as a string, "0" to "3". The handler finds the target
	 * feed through msg.arg1 or IssueList.title converted to a string.
	 */
	HashMap<String, FeedAdapter> adapterMap = null;

	CommentAdapter adapter = null;

	/**
	 * Pull-down on page 0. topLoadMoreListener is pull-up on page 0. laomujiListener and
	 * caiyouListener are pull-down and pull-up shared by pages 1 to 3, which read the current page
	 * when they fire.
	 */
	private OnRefreshListener refreshListener = new HotRefreshListener(this);
	private OnRefreshListener topLoadMoreListener = new HotLoadMoreListener(this);
	private OnRefreshListener laomujiListener = new TopicRefreshListener(this);
	private OnRefreshListener caiyouListener = new TopicLoadMoreListener(this);

	/**
	 * Captured in onCreateView. The adapters and popups inflate with it, so it must be set before
	 * any of them builds a view.
	 */
	LayoutInflater inflater = null;

	/**
	 * The issue each page is showing, by page index. The handler compares it with currentIssue to
	 * skip reloading a page that already shows the chosen issue.
	 */
	String[] pageTags = new String[4];

	private Animation loadingAnimation = null;

	private View.OnClickListener refreshClick = new RefreshClickListener(this);

	/**
	 * Guards the search threads. It is set on the main thread and cleared in the thread's finally,
	 * so a second search or next-page request waits for the first.
	 */
	boolean refreshing = false;

	boolean filterShown = false;

	/**
	 * Guards IssueLoader (first page of the hot feed). loadingHot guards PageLoader and
	 * loadingLaomuji guards CircleMenuAdapter.
	 */
	boolean issueLoading = false;

	HashSet<String> pendingIds = new HashSet<>();

	private View.OnClickListener commentClickListener = new CommentClickListener(this);

	boolean actionRunning = false;

	private View.OnClickListener zanClickListener = new ZanClickListener(this);
	private View.OnClickListener imageClickListener = new ImageClickListener(this);
	private View.OnClickListener authorClickListener = new AuthorClickListener(this);
	private View.OnClickListener issueClickListener = new IssueItemClickListener(this);

	boolean loadingHot = false;
	boolean loadingLaomuji = false;
	/**
	 * Tab keys ("1" to "3") with a load in flight. Both claim and release synchronize on it
	 * because release runs on worker threads.
	 */
	HashSet<String> seenIds = new HashSet<String>();
	/**
	 * Guards the report thread. mBuyPostRunning and mPayForPostRunning guard the two purchase
	 * threads the same way.
	 */
	boolean dealing = false;
	boolean mBuyPostRunning = false;
	boolean mPayForPostRunning = false;

	boolean listLoading = false;

	boolean buyingFlag = false;

	boolean loadingCaiyou = false;
	private View.OnClickListener payClickListener = new PayClickListener(this);

	/**
	 * The handler is created only when missing. Because firstLoad is raised only at that point, a
	 * fragment re-created while keeping its fields does not reset to page 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        if (handler == null) {
            handler = new ResultHandler(this);
            firstLoad = true;
        }

	}

	void openAsset() {
		// Reports the analytics slot, then opens the asset screen.
		AnalyticsEvents.reportSlot022(getActivity());
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActAsset.class);
		startActivity(intent);
	}

	public void showFilterTag(String item) {

		// Marks the search label as the selected tab: the filter text turns main colour with its
		// underline and arrow, and all four page tabs lose their highlight.
		AnalyticsEvents.reportLabel(getActivity(), item);

		TextView v = (TextView) rootView.findViewById(R.id.filter_text);
		v.setText(item);
		v.setTextColor(getResources().getColor(R.color.main_base_v7));
		rootView.findViewById(R.id.search_tag_current).setVisibility(View.VISIBLE);
		((ImageView) rootView.findViewById(R.id.search_jiantou)).setImageResource(R.drawable.frag_caiyouquan_filter_tag_1);

		View v1 = rootView.findViewById(R.id.hot_tag_current);
		View v2 = rootView.findViewById(R.id.yuce_tag_current);
		View v3 = rootView.findViewById(R.id.laomuji_tag_current);
		View v4 = rootView.findViewById(R.id.caiyou_tag_current);

		v1.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);
		v4.setVisibility(View.GONE);

		TextView hot = (TextView) rootView.findViewById(R.id.hot_tag);
		TextView yuce = (TextView) rootView.findViewById(R.id.yuce_tag);
		TextView laomuji = (TextView) rootView.findViewById(R.id.laomuji_tag);
		TextView caiyou = (TextView) rootView.findViewById(R.id.caiyou_tag);

		hot.setTextColor(getResources().getColor(R.color.line_item_name_color));
		yuce.setTextColor(getResources().getColor(R.color.line_item_name_color));
		laomuji.setTextColor(getResources().getColor(R.color.line_item_name_color));
		caiyou.setTextColor(getResources().getColor(R.color.line_item_name_color));
	}


	public void refreshAdapters() {

		// The loop variable is a local named adapter that hides the field. After the loop, adapter
		// refers to the search CommentAdapter field again.
		for (int i=0; i<=3; i++) {
			FeedAdapter adapter = adapterMap.get("" + i);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Pushes one changed post into every page feed with replaceComment, then into the search list
	 * with replacePost, so the same post looks the same everywhere.
	 */
	public void applyItemUpdate(IssueDetail po) {

		for (int i=0; i<=3; i++) {

			FeedAdapter adapter = adapterMap.get("" + i);

			if (adapter != null) {
				adapter.replaceComment(po);
			}

		}

		if (adapter != null) {
			adapter.replacePost(po);
		}

	}

	public void scrollListToTop(int index) {

		// Returns when initViews has not built the lists yet. An index outside 0 to 3 matches no
		// page and does nothing.
		if (listViews == null) {
			return;
		}

		for (int i=0; i<4; i++) {
			if (index == i) {
				ListView listView = listViews[i].getRefreshableView();
				listView.smoothScrollToPosition(0);
			}
		}

	}

	private void requestAction(IssueDetail info, int actionType) {
        // Runs the request off the main thread because sendActionRequest blocks on the network.
        ActionTask task = new ActionTask(this, info, actionType);
        task.start();
	}


	/**
	 * Sends a post action (1 is like, 3 is favourite in the listeners) and keeps UserSession's
	 * local action state in step with the answer. The outer reply holds code, and its ret is a
	 * JSON string parsed again for state and rspMsg. Any exception is printed and nothing is
	 * posted, so no toast appears.
	 */
	private void sendActionRequest(IssueDetail info, int actionType) {

		try {

			String url = ApiEndpoints.setPostEvaluateCountUrl();

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("upk", UserSession.getUserId());
			jsonObject.put("deviceType", "1");
			jsonObject.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			jsonObject.put("token", UserSession.getToken());
			jsonObject.put("rid", info.rid);
			jsonObject.put("actionType", "" + actionType);

			JSONObject responseObject = HttpClient.request(url, "POST",jsonObject);

			String retCode = JsonUtil.getStringOrDefault(responseObject, "code", "-1");

			if ("200".equals(retCode)) {

                String retContent = JsonUtil.getStringOrDefault(responseObject, "ret", "{}");
                JSONObject retObject = new JSONObject(retContent);

                String state = JsonUtil.getStringOrDefault(retObject, "state", "0");
                if ("-1".equals(state)) {
                    // action type 3 keeps its local state when the request fails
                    if (actionType != 3) {
                        UserSession.clearSocialAction(actionType, info.rid);
                    }

                    Message message = Message.obtain();
                    message.what = MSG_LOGIN_EXPIRED;
                    message.obj = JsonUtil.getStringOrDefault(retObject, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(message);
                }
                else {
                    // getString throws JSONException when state is absent, unlike the defaulted
                    // read above. That ends in the catch with nothing posted.
                    if ("1".equals(retObject.getString("state"))) {
                        UserSession.setSocialActionDone(actionType, info.rid);
                    }
                    else {
                        if (actionType != 3) {
                            UserSession.clearSocialAction(actionType, info.rid);
                        }
                    }

                    // State "1" keeps the action marked done. Any other state except "-1" clears
                    // it, unless it is a favourite. Either way a server rspMsg is shown.
                    if (!retObject.isNull("rspMsg")) {
                        Message message = Message.obtain();
                        message.obj = retObject.getString("rspMsg");
                        // Server messages on success go out as what 34 (toast). Failures use
                        // what 119 (rejected) and what 118 (non-200 code).
                        message.what = MSG_SHOW_TOAST;
                        handler.sendMessage(message);
                    }
                }

			}
			else {
                // A reply whose code is not "200" also undoes the optimistic local state for
                // actions other than 3.
                if (actionType != 3) {
                    UserSession.clearSocialAction(actionType, info.rid);
                }

                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

    protected boolean applyIssueList(IssueList issueList) {
        boolean updateTab = false;
        // An empty or missing list changes nothing and returns false. Example: hint "105" with
        // topics 104 → "12" and 105 → "30", the first time, sets the title to 第105期, the
        // description to 30 and currentIssue to "105".
        if (issueList != null && issueList.groupTopics != null && issueList.groupTopics.size() > 0 ) {

            // Only the first list sets the title and currentIssue. Later lists just refresh
            // topicList, so a user's issue choice is not overwritten.
            if (topicList == null) {

                updateTab = true;

                currentIssue = issueList.hint;

                issueTitleView.setText("\u7b2c" + issueList.hint + "\u671f");

                for (TagItem tag : issueList.groupTopics) {
                    if (issueList.hint.equals(tag.issueNo)) {
                        issueDescView.setText(tag.count);
                        break;
                    }
                }
            }

            // Replaced on every non-empty list, so the issue menu always shows the newest list.
            topicList = issueList.groupTopics;
        }

        return updateTab;
    }

    private void setCurrentIssue(String issueNo) {
        // An empty issue or "0" leaves title, description and currentIssue as they were.
        if (TextUtils.isEmpty(issueNo) || "0".equals(issueNo)) {
            return;
        }

        if (issueTitleView != null) {
            issueTitleView.setText("\u7b2c" + issueNo + "\u671f");
        }

        // The description shows the count of the matching issue. With no topic list yet, or no
        // match, it keeps its old text.
        if (issueDescView != null && topicList != null) {
            for (TagItem tag : topicList) {
                if (issueNo.equals(tag.issueNo)) {
                    issueDescView.setText(tag.count);
                    break;
                }
            }
        }

        currentIssue = issueNo;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater = inflater;
		// The tree is built once per fragment instance. Later calls detach it from the old parent
		// and return at once, skipping the whole setup below.
		if(this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.frag_caiyouquan, container, false);
            bannerImage = (ImageView) rootView.findViewById(R.id.btnRefresh);
            bannerImage.setOnClickListener(refreshClick);

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				// removeAllViews clears every child of the old parent, which leaves rootView free
				// to be attached again.
				parent.removeAllViews();
			}
			return rootView;
		}

        // Everything below runs once, on the first view creation only.
        selectedIds = new HashSet<>();

        assetView = rootView.findViewById(R.id.filter);

		hotTabView = rootView.findViewById(R.id.hot);
		headerView = rootView.findViewById(R.id.yuce);
		footerView = rootView.findViewById(R.id.laomuji);
		caiyouTabView = rootView.findViewById(R.id.caiyou);
        issueDescView = (TextView) rootView.findViewById(R.id.menu_desc);
        issueTitleView = (TextView) rootView.findViewById(R.id.menu_title);


        // Runs before initViews. It relies on inflater and rootView already being set and creates
        // the search CommentAdapter.
        initFilterViews(rootView);

        queryParams = new UserInfo();

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// A limit of 5 exceeds the four pages, so no page is destroyed while swiping and each
		// keeps its list state.
		viewPager.setOffscreenPageLimit(5);
		initViews();

        // A popup from an earlier build is closed before a new one replaces it.
        if (actionHandler != null) {
            actionHandler.dismiss();
        }

        actionHandler = new IssueMenuPopup(R.layout.circle_title_menu_issue, rootView.findViewById(R.id.top_menu_action));

        banner = new PendingActionHolder(rootView);

        rootView.findViewById(R.id.lotteryPart).setOnClickListener(new LotteryClickListener(this));

		viewPager.setOnPageChangeListener(this);

		// The adapter is attached only once. A later setCurrentItem then selects a page and fires
		// onPageSelected, which starts that page's load.
		if(viewPager.getAdapter() == null) {
			viewPager.setAdapter(new CircleContainerAdapter());
		}

        if (avatarLoader == null) {
            avatarLoader = new ImageLoader(getActivity(), AppConstants.CacheType.HEAD_CACHE);
        }

        if (appCache == null) {
            appCache = new ImageLoader(getActivity(), AppConstants.CacheType.APP_CACHE);
        }

        if (avatarLoader2 == null) {
            avatarLoader2 = new ImageLoader(getActivity(), AppConstants.CacheType.AD_CACHE);
        }

		assetView.setOnClickListener(new AssetClickListener(this));

		hotTabView.setOnClickListener(new HotClickListener(this));

		headerView.setOnClickListener(new HotTabFragment(this));

		footerView.setOnClickListener(new YuceTabFragment(this));

        caiyouTabView.setOnClickListener(new CaiyouTabListener(this));

        rootView.findViewById(R.id.btnMenuRight).setOnClickListener(new MenuRightListener(this));
		rootView.findViewById(R.id.btnMenuLeft).setOnClickListener(new MenuLeftListener(this));

        // A fresh fragment opens on page 1. A rebuilt view returns to the page saved in AppPreferences.
        if (firstLoad && viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        else {
            if (viewPager != null) {
                viewPager.setCurrentItem(AppPreferences.getCircleLastViewingTag());
            }

        }
        firstLoad = false;

		// The spin animation is built last, and startRefreshAnimation skips it while it is still
		// null.
		loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);

		return rootView;
	}

    protected void hideFilter() {

        // Shows the pages again and hides both the tag panel and the result list, resetting the
        // search label to its idle look.
        rootView.findViewById(R.id.contentFrame).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.filter_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.filter_lv_part).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.filter_text)).setTextColor(getResources().getColor(R.color.line_item_name_color));

        rootView.findViewById(R.id.search_tag_current).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.search_jiantou)).setImageResource(R.drawable.frag_caiyouquan_filter_tag_0);
    }

    protected boolean isFilterShown() {
        // Tells whether the search results are visible, going by the result list's visibility.
        return rootView.findViewById(R.id.filter_lv_part).getVisibility() == View.VISIBLE;
    }

    protected void showFilterContent() {
        rootView.findViewById(R.id.filter_content).setVisibility(View.VISIBLE);
    }

    protected void hideFilterContent() {
        rootView.findViewById(R.id.filter_content).setVisibility(View.GONE);
    }

    protected void setFilterVisible(boolean attentionMsg) {
        // true always shows the result list. false hides it only when the search found nothing. In
        // both cases the tag panel closes.
        if (attentionMsg) {
            rootView.findViewById(R.id.filter_lv_part).setVisibility(View.VISIBLE);
        }
        else {

            if (adapter.getCount() == 0) {
                rootView.findViewById(R.id.filter_lv_part).setVisibility(View.GONE);
            }
        }
        hideFilterContent();
    }

    protected void openHelpPage() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), ActWebView.class);
        // The help page gets the user id as its upk query parameter.
        intent.putExtra("url", getString(R.string.url_v7_caiyouquan_shuoming) + "?upk=" + UserSession.getUserId());
        intent.putExtra("title", getString(R.string.str_caiyouquan_shuoming));
        startActivity(intent);
    }


    /**
     * 初始化各个控件
     */
    private void initViews() {
        // Page layouts are inflated once and kept. Later calls reuse them and only rebuild the
        // empty views and list wiring.
        if (bannerViews == null) {
            bannerViews = new LinearLayout[4];
            LinearLayout group = (LinearLayout) rootView.findViewById(R.id.viewGroup);
            for (int i = 0; i < bannerViews.length; i++) {
                LinearLayout tmp = (LinearLayout) inflater.inflate(R.layout.circle_content_list, group, false);
                bannerViews[i] = tmp;
            }

        }

        // Each adapter is created once and registered under its page key, so later calls reuse the
        // same feeds and their data.
        if (adapterMap == null) {
            adapterMap = new HashMap<>();
        }
        if (hotAdapter == null) {
            hotAdapter = new FeedAdapter();
            // pinned is passed to buildItemView as its loading flag, which adds a post-type prefix
            // to the title only when true.
            hotAdapter.setPinned(false);
            adapterMap.put("0", hotAdapter);
        }

        if (yuceAdapter == null) {
            yuceAdapter = new FeedAdapter();
            adapterMap.put("1", yuceAdapter);
        }

        if (laomujiAdapter == null) {
            laomujiAdapter = new FeedAdapter();
            adapterMap.put("2", laomujiAdapter);
        }

        if (caiyouAdapter == null) {
            caiyouAdapter = new FeedAdapter();
            caiyouAdapter.setPinned(false);
            adapterMap.put("3", caiyouAdapter);
        }

        if (listViews == null) {
            listViews = new com.talvator.common.components.stay.pull.lib.PullToRefreshListView[4];
        }
        ListView listView;

        // 默认的空视图
        LinearLayout parent = (LinearLayout) rootView;
        // Page 0 gets the toutiao empty view and page 3 the caiyou one. Pages 1 and 2 each get
        // their own inflation of circle_empty_content, because a view can have only one parent.
        View ecv1 = inflater.inflate(R.layout.circle_empty_toutiao, parent, false);
        View ecv2 = inflater.inflate(R.layout.circle_empty_caiyou, parent, false);
        View ecv3 = inflater.inflate(R.layout.circle_empty_content, parent, false);
        View ecv4 = inflater.inflate(R.layout.circle_empty_content, parent, false);

        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[0].findViewById(R.id.lv);
            listView = phl.getRefreshableView();
            listView.setAdapter(hotAdapter);
            listView.setEmptyView(ecv1);

            // Page 0 has its own listeners, which go through the hot-page messages (97 and 106).
            phl.setOnRefreshListener(refreshListener);
            phl.setOnLoadMoreListener(topLoadMoreListener);
            listViews[0] = phl;
        }


        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[1].findViewById(R.id.lv);
            listView = phl.getRefreshableView();
            listView.setAdapter(yuceAdapter);
            listView.setEmptyView(ecv3);

            // Pages 1 to 3 share one pair of listeners. They read the current page index when they
            // fire, so the pull acts on whichever page is showing.
            phl.setOnRefreshListener(laomujiListener);
            phl.setOnLoadMoreListener(caiyouListener);
            listViews[1] = phl;
        }

        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[2].findViewById(R.id.lv);
            listView = phl.getRefreshableView();
            listView.setAdapter(laomujiAdapter);
            listView.setEmptyView(ecv4);

            phl.setOnRefreshListener(laomujiListener);
            phl.setOnLoadMoreListener(caiyouListener);
            listViews[2] = phl;
        }

        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[3].findViewById(R.id.lv);
            listView = phl.getRefreshableView();
            listView.setAdapter(caiyouAdapter);
            listView.setEmptyView(ecv2);

            phl.setOnRefreshListener(laomujiListener);
            phl.setOnLoadMoreListener(caiyouListener);
            listViews[3] = phl;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registers this page with WebUtils. A failure is printed and does not stop the
            // resume.
            WebUtils.attachFragmentPage(this, "caiyouquan-FragCaiyouquan");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 1000 * 60 * 30 = 1,800,000 ms, so data older than 30 minutes is reloaded on resume. The
        // hot tab uses MSG_LOAD_HISTORY_ISSUE_TOP_LIST, and other tabs MSG_LOAD_SSQ_ISSUE_TOP_LIST
        // with the tab index as a string in obj. This
        // needs viewPager and handler to be set already.
        if (System.currentTimeMillis() - AppPreferences.getCircleLastViewTime() > 1000 * 60 * 30) {
            Message msg = Message.obtain();
            msg.arg1 = 2;
            if (viewPager.getCurrentItem() == 0) {
                msg.what = MSG_LOAD_HISTORY_ISSUE_TOP_LIST;
            } else {
                msg.obj = viewPager.getCurrentItem() + "";
                msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            WebUtils.detachFragmentPage(this, "caiyouquan-FragCaiyouquan");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Saves the page so a rebuilt view can return to it (see the else branch in onCreateView).
        if (viewPager != null) {
            AppPreferences.saveCircleLastViewingTag(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置头部tab条状态
     */
    @Override
    public void onPageSelected(int index) {
        // Resets all tab underlines and colours, then lights the selected tab and asks the handler
        // to load its data.
        View t0 = rootView.findViewById(R.id.hot_tag_current);
        View t1 = rootView.findViewById(R.id.yuce_tag_current);
        View t2 = rootView.findViewById(R.id.laomuji_tag_current);
        View t3 = rootView.findViewById(R.id.caiyou_tag_current);
        TextView tv0 = (TextView) rootView.findViewById(R.id.hot_tag);
        TextView tv1 = (TextView) rootView.findViewById(R.id.yuce_tag);
        TextView tv2 = (TextView) rootView.findViewById(R.id.laomuji_tag);
        TextView tv3 = (TextView) rootView.findViewById(R.id.caiyou_tag);
        t0.setVisibility(View.GONE);
        t1.setVisibility(View.GONE);
        t2.setVisibility(View.GONE);
        t3.setVisibility(View.GONE);
        // The search label keeps its highlight while results are showing, so swiping does not hide
        // that a search is active.
        if (rootView.findViewById(R.id.filter_lv_part).getVisibility() != View.VISIBLE) {
            ((TextView) rootView.findViewById(R.id.filter_text)).setTextColor(getResources().getColor(R.color.line_item_name_color));
            rootView.findViewById(R.id.search_tag_current).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.search_jiantou)).setImageResource(R.drawable.frag_caiyouquan_filter_tag_0);
        }
        tv0.setTextColor(getResources().getColor(R.color.line_item_name_color));
        tv1.setTextColor(getResources().getColor(R.color.line_item_name_color));
        tv2.setTextColor(getResources().getColor(R.color.line_item_name_color));
        tv3.setTextColor(getResources().getColor(R.color.line_item_name_color));

        // arg1 picks how the handler reacts: 1 when no issue list exists yet, 2 when the last view
        // is over 30 minutes old, 0 otherwise. With 0, the feed reloads only if it is empty or
        // shows a different issue than currentIssue.
        int tag = 0;
        if (topicList == null || topicList.size() == 0) {
            tag = 1;
        } else {
            // 判断是否需要更新
            long time = AppPreferences.getCircleLastViewTime();

            if (System.currentTimeMillis() - time > 1000 * 60 * 30) {
                tag = 2;
            }
        }

        Message msg = Message.obtain();
        msg.arg1 = tag;
        switch (index) {
            case 0:
                AnalyticsEvents.reportSlot014(getActivity());
                tv0.setTextColor(getResources().getColor(R.color.red_text));
                t0.setVisibility(View.VISIBLE);
                msg.what = MSG_LOAD_HISTORY_ISSUE_TOP_LIST;
                handler.sendMessage(msg);
                break;

            case 1:
                AnalyticsEvents.reportSlot015(getActivity());
                tv1.setTextColor(getResources().getColor(R.color.red_text));
                t1.setVisibility(View.VISIBLE);
                msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
                msg.obj = index + "";
                handler.sendMessage(msg);
                break;
            case 2:
                AnalyticsEvents.reportSlot017(getActivity());
                tv2.setTextColor(getResources().getColor(R.color.red_text));
                t2.setVisibility(View.VISIBLE);
                msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
                msg.obj = index + "";
                handler.sendMessage(msg);
                break;
            // Page 3 skips the issue-info step once an issue is known and loads its feed for
            // currentIssue directly. The arg1 set above is then not read.
            case 3:
                AnalyticsEvents.reportSlot020(getActivity());
                tv3.setTextColor(getResources().getColor(R.color.red_text));
                t3.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(currentIssue)) {
                    msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
                    msg.obj = index + "";
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_REFRESH_FEED_FACE;
                    msg.obj = currentIssue;
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    final void fetchLotteryInfo(String upk, String lotteryId, int tag) {
        try {
            // Runs on a worker thread. The upk argument goes out as issue and lotteryId as
            // version. arg1 carries the caller's tag through to the 98 handler.
            Message msg = Message.obtain();
            msg.arg1 = tag;

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("issue", upk);
            data.put("version", lotteryId);

            JSONObject json = HttpClient.request(ApiEndpoints.checkHotContentUrl(), "POST", data);

            // A code other than "200" posts 118, which shows the invalid-request text and ends any
            // refresh.
            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            // ret is itself a JSON string and is parsed again. A missing ret parses as an empty
            // object, whose state defaults to "0".
            String data1 = JsonUtil.getStringOrDefault(json, "ret", "{}");

            JSONObject arr1 = new JSONObject(data1);
            String status = JsonUtil.getStringOrDefault(arr1, "state", "0");

            // title "0" makes the handler save the max issue and the new badge for the hot page.
            IssueList userInfo = new IssueList();
            userInfo.title = "0";

            if ("-1".equals(status)) {
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            // Only state "1" carries data. Missing fields leave the IssueList defaults: empty hint
            // and note, author null and groupTopics null.
            if ("1".equals(status)) {
                if (!arr1.isNull("result")) {
                    JSONObject obj = arr1.getJSONObject("result");
                    if (!obj.isNull("state")) {
                        userInfo.author = obj.getString("state");
                    }
                    if (!obj.isNull("newest_issue")) {
                        userInfo.hint = obj.getString("newest_issue");
                    }
                    if (!obj.isNull("numbers")) {
                        userInfo.groupTopics = new ArrayList<>();
                        JSONArray dates = obj.getJSONArray("numbers");
                        for (int i = 0; i < dates.length(); i++) {
                            JSONObject dateJson = dates.getJSONObject(i);
                            TagItem tagItem = new TagItem();
                            tagItem.issueNo = dateJson.getString("issue");
                            tagItem.count = dateJson.getString("num");
                            userInfo.groupTopics.add(tagItem);
                        }
                    }
                    if (!obj.isNull("newest_version")) {
                        userInfo.note = obj.getString("newest_version");
                    }
                }
                // The 98 handler saves hint as the page's max issue and may start the feed load.
                msg.what = MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA;
                msg.obj = userInfo;
                handler.sendMessage(msg);
            } else {
                // An empty message has obj null, so the 98 handler does nothing for it.
                handler.sendEmptyMessage(MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA);
            }
        } catch (Exception ex) {
            // Any network or parse failure posts 99, which toasts busy and ends the pull refresh.
            ex.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA_ERROR);
        }
    }

    final void fetchTagNumbers(String upk, String deviceType, String token, int tag) {
        try {
            // deviceType carries the page index. It picks the server tag through mapCategoryCode
            // and becomes IssueList.title. upk goes out as issue and token as time. Example: page
            // "2" sends tag "5".
            String category = mapCategoryCode(deviceType);
            Message msg = Message.obtain();
            msg.arg1 = tag;

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("issue", upk);
            data.put("tag", category);
            data.put("time", token);

            JSONObject json = HttpClient.request(ApiEndpoints.checkOtherContentUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            String data1 = JsonUtil.getStringOrDefault(json, "ret", "{}");

            JSONObject arr1 = new JSONObject(data1);

            IssueList userInfo = new IssueList();
            userInfo.title = deviceType;
            String status = JsonUtil.getStringOrDefault(arr1, "state", "0");
            if ("-1".equals(status)) {
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            // Only state "1" posts anything. Any other state besides "-1" returns without a
            // message.
            if (status.equals("1")) {
                if (!arr1.isNull("result")) {
                    JSONObject obj = arr1.getJSONObject("result");
                    if (!obj.isNull("state")) {
                        userInfo.author = obj.getString("state");
                    }
                    if (!obj.isNull("newest_issue")) {
                        userInfo.hint = obj.getString("newest_issue");
                    }
                    if (!obj.isNull("numbers")) {
                        userInfo.groupTopics = new ArrayList<>();
                        JSONArray dates = obj.getJSONArray("numbers");
                        for (int i = 0; i < dates.length(); i++) {
                            JSONObject dateJson = dates.getJSONObject(i);
                            TagItem tagItem = new TagItem();
                            tagItem.issueNo = dateJson.getString("issue");
                            tagItem.count = dateJson.getString("num");
                            userInfo.groupTopics.add(tagItem);
                        }
                    }
                    if (!obj.isNull("newest_version")) {
                        userInfo.note = obj.getString("newest_version");
                    }
                }
                msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA;
                msg.obj = userInfo;
                // The tab key is released before the message goes out, so the feed load that the
                // 101 handler starts for the same tab can claim the key. Otherwise the claim could
                // come before IssueListLoader's finally and be refused.
                releaseSeenId(deviceType);
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            // Failure posts 102: a busy toast and the end of the refresh.
            ex.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA_ERROR);
        }
    }

    final void fetchTrendPage(String lotteryId, String trendType, String topicId, int positionTag1, int positionTag2) {
        try {
            // Fetches a page of the hot feed. topicId is sent as count and is the cursor, "0" for
            // the first page. positionTag1 and positionTag2 are the success and failure what codes
            // chosen by the caller.
            Message msg = Message.obtain();

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("issue", lotteryId);
            data.put("version", trendType);
            data.put("count", topicId);

            JSONObject json = HttpClient.request(ApiEndpoints.getHotContentListUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String data1 = JsonUtil.getStringOrDefault(json, "ret", "{}");
            JSONObject arr1 = new JSONObject(data1);

            String message = JsonUtil.getStringOrDefault(arr1, "state", "0");
            if ("-1".equals(message)) {
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            // State other than "1" still posts the success code, with obj null. The handler then
            // skips the data but still ends the refresh.
            FeedResponse data2 = "1".equals(message) ? new FeedResponse(arr1) : null;
            // arg1 stays 0, which the 104 handler uses as the page to scroll to the top: page 0.
            msg.what = positionTag1;
            msg.obj = data2;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(positionTag2);
        }
    }

    final void fetchTagPage(String pageToken, String data1, String lotteryId, int positionTag1, int positionTag2) {
        try {
            // data1 is the page index and becomes the server tag through mapCategoryCode.
            // pageToken is sent as issue and lotteryId (the cursor) as time. Example: page "3"
            // sends tag "4" and arg1 3.
            String category = mapCategoryCode(data1);
            Message msg = Message.obtain();

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("tag", category);
            data.put("issue", pageToken);
            data.put("time", lotteryId);

            JSONObject json = HttpClient.request(ApiEndpoints.getOtherContentListUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String data2 = JsonUtil.getStringOrDefault(json, "ret", "{}");
            JSONObject arr1 = new JSONObject(data2);

            String message = JsonUtil.getStringOrDefault(arr1, "state", "0");
            if ("-1".equals(message)) {
                // state "-1" is an expired login, 119 with rspMsg, as in the other fetchers.
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            FeedResponse data3 = "1".equals(message) ? new FeedResponse(arr1) : null;
            msg.what = positionTag1;
            msg.obj = data3;
            // arg1 tells the 5 and 8 handlers which page's feed gets the data. A non-numeric index
            // throws here and posts the failure code instead.
            msg.arg1 = Integer.parseInt(data1);
            handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(positionTag2);
        }
    }

    private void startPageLoad(int position) {
        // The flag is set before the thread starts and PageLoader clears it. Further calls
        // do nothing until it is reset.
        if (!loadingHot) {
            loadingHot = true;
            new PageLoader(this, position).start();
        }
    }

    private void startIssueLoad(String issue) {
        if (!issueLoading) {
            issueLoading = true;
            new IssueLoader(this, issue).start();
        }
    }

    private void startTagLoad(String issue) {
        if (!loadingLaomuji) {
            loadingLaomuji = true;
            new CircleMenuAdapter(this, issue).start();
        }
    }

    /**
     * Returns false when a load for this key is already in flight, which makes the starters below
     * do nothing.
     */
    private boolean claimSeenId(String key) {
        synchronized (seenIds) {
            return seenIds.add(key);
        }
    }

    /**
     * Called from the loader threads' finally blocks and from fetchTagNumbers, so a key is always
     * freed once its load ends.
     */
    private void releaseSeenId(String key) {
        synchronized (seenIds) {
            seenIds.remove(key);
        }
    }

    /**
     * The key is the tab index as a string. IssueListLoader frees it when done.
     */
    private void startListLoad(String listType, int position) {
        if (claimSeenId(listType)) {
            new IssueListLoader(this, listType, position).start();
        }
    }

    /**
     * The second argument is the tab key that guards the load. The first is the issue to fetch.
     */
    private void startDetailLoad(String deviceId, String comments) {
        if (claimSeenId(comments)) {
            new DetailLoader(this, deviceId, comments).start();
        }
    }

    /**
     * postId here is the tab key. The cursor is the time of the page's last normal post, or "0"
     * for an empty feed, and it is read on the main thread before the thread starts.
     */
    private void startTagDetailLoad(String issue, String postId) {
        if (claimSeenId(postId)) {
            FeedAdapter ve = adapterMap.get(postId);
            String rt = ve.comments.size() == 0 ? "0" : ve.findLastCursor();
            new TagDetailLoader(this, issue, postId, rt).start();
        }
    }

    /**
     * 检测用户的登录状态
     * <p/>
     * 本方法会显示登录对话框
     */
    final boolean checkLogin() {
        // Returns the login state as is. When logged out it only shows the dialog, so callers must
        // stop on false.
        boolean t = UserSession.isLoggedIn();
        if (!t) {
            showLoginDialog();
        }
        return t;
    }

    /**
     * The confirm button opens ActLogin through LoginDialogListener. Cancel has no listener and
     * just closes.
     */
    private void showLoginDialog() {
        com.talvator.common.utils.DialogUtils.showResTwoButtonDialog(getActivity()
                , R.string.dialog_tips
                , R.string.dlg_to_login_tips
                , R.string.dlg_btn_sure_free_registry_and_login
                , new LoginDialogListener(this)
                , R.string.cancel
                , null
        );
    }

    /**
     * 去登录
     */
    final void openLogin() {
        // A plain start, with no result awaited.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActLogin.class);
        startActivity(intent);
    }


	/**
	 * The progress dialog opened here is closed by the handler's 34, 118 or 119 case that
	 * requestDealing posts.
	 */
	final void startDealing(String rid, String type) {
		if (!dealing) {
			dealing = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
			new DealingThread(this, rid, type).start();
		}
	}

	final void requestDealing(String rid, String type) {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			params.put("token", UserSession.getToken());
			params.put("rid", rid);
			params.put("type", type);
			// Sends rid and the report type (the option number "1" to "5" from the report popup).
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
				message.what = MSG_LOGIN_EXPIRED;
				message.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(message);
				return;
			}
			// State "1" falls back to the reported text and any other state to the busy text; a
			// server rspMsg overrides either. An exception posts the busy text as a toast.
			String text = "1".equals(state)
					? JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.str_yijubao))
					: JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.system_busy));
			Message message = Message.obtain();
			message.what = MSG_SHOW_TOAST;
			message.obj = text;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = MSG_SHOW_TOAST;
			message.obj = getString(R.string.system_busy);
			handler.sendMessage(message);
		}
	}

	/**
	 * Stops the banner animation, then ends the refresh of every pager list and of the filter list.
	 */
	private void completeRefresh() {
		// Called after success and failure alike, so pull indicators and the spinning icon always
		// stop once an answer arrives.
		clearRefreshAnimation();
		if (listViews != null) {
			PullToRefreshListView[] views = listViews;
			for (PullToRefreshListView view : views) {
				view.onRefreshComplete();
			}
		}
		// Ends the search list's refresh as well, whether or not a search ran.
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	public void showPictures(ArrayList<ImageRef> urls, int position) {
		// A null or empty list opens nothing. One picture opens the single viewer and two or more
		// open the gallery, starting at position.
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
		// Only RESULT_OK is handled. Each branch matches one request code, see the fields used as
		// codes.
		if (resultCode == Activity.RESULT_OK) {
			// pageIndex, pageSize and pageCount are compared as request codes 1, 2 and 3 here,
			// not used as paging values.
			if (requestCode == pageIndex) {
				// ActComment hands back the post as JSON in postinfo, and it replaces the old copy
				// in every list.
				String postInfo = data.getStringExtra("postinfo");
				IssueDetail post = new IssueDetail();
				try {
					post.parseFrom(new JSONObject(postInfo));
				} catch (Exception e) {
					e.printStackTrace();
				}
				updatePost(post);
			} else if (requestCode == pageSize) {
				// Returning from a user page may carry an updated post. The lists are redrawn
				// either way, so changes such as likes show.
				if (data != null) {
					String postInfo = data.getStringExtra("postinfo");
					IssueDetail post = new IssueDetail();
					try {
						post.parseFrom(new JSONObject(postInfo));
					} catch (Exception e) {
						e.printStackTrace();
					}
					updatePost(post);
				}
				notifyAdapters();
			} else if (requestCode == pageCount && 1 == viewPager.getCurrentItem()) {
				// Returning from posting reloads page 1 in full, but only when page 1 is showing.
				// The message carries no tab, and the handler's 100 case reads the current page.
				ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
				Message message = Message.obtain();
				message.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
				message.arg1 = 2;
				handler.sendMessage(message);
			}
		}
	}

	protected void updatePost(IssueDetail post) {
		// Each page feed replaces its first post whose rid matches ignoring case. Posts with an
		// empty rid are skipped.
		for (int i = 0; i < 4; i++) {
			FeedAdapter feedAdapter = adapterMap.get("" + i);
			if (feedAdapter != null) {
				for (int j = 0; j < feedAdapter.comments.size(); j++) {
					IssueDetail item = feedAdapter.comments.get(j);
					if (!TextUtils.isEmpty(item.rid) && item.rid.equalsIgnoreCase(post.rid)) {
						feedAdapter.comments.set(j, post);
						feedAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		// The search list is updated too, through replacePost, which compares rid
		// case-sensitively.
		adapter.replacePost(post);
	}

	protected void notifyAdapters() {
		// Redraws every page feed and the search list without changing their data.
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
		intent.putExtra("upk", user.userPk2);
		// Uses request code pageSize (2), so coming back redraws the lists.
		startActivityForResult(intent, pageSize);
	}

	private void setTagNewVisible(String tag, boolean visible) {
		// tag "0" to "3" picks that tab's new badge. Example: ("2", true) with page 2 showing
		// lights the badge on tab 2 and switches the refresh icon to circle_refresh_new.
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
		// The refresh icon reflects only the page currently showing. Badges of other tabs do not
		// change it.
		if (("" + viewPager.getCurrentItem()).equals(tag)) {
			if (visible) {
				bannerImage.setImageResource(R.drawable.circle_refresh_new);
			} else if (("" + viewPager.getCurrentItem()).equals(tag)) {
				bannerImage.setImageResource(R.drawable.circle_refresh_normal);
			}
		}
	}

	private void setTagNewVisible(IssueList issue, boolean visible) {
		// IssueList.title holds the page index, so the badge follows the tab the list was loaded
		// for.
		setTagNewVisible(issue.title, visible);
	}

	private void startPostTask(IssueDetail post) {
		// Sends a like (action type 1) for the post.
		new PostTaskThread(this, post).start();
	}

	// maps a tab index to the server's category code
	private String mapCategoryCode(String category) {
		// Example: tab "2" gives code "5" and tab "3" gives "4". Any other value passes through
		// unchanged.
		if ("0".equals(category)) {
			return "0";
		}
		if ("1".equals(category)) {
			return "1";
		}
		if ("2".equals(category)) {
			return "5";
		}
		if ("3".equals(category)) {
			return "4";
		}
		return category;
	}

	protected void startRefreshAnimation() {
		// The animation is null until onCreateView has built it, so an early call does nothing.
		if (loadingAnimation != null)
			bannerImage.startAnimation(loadingAnimation);
	}

	protected void clearRefreshAnimation() {
		bannerImage.clearAnimation();
	}

	private void initFilterViews(View layout) {
		// Sets up the search list and the three tag groups. Each tag view stores its group list
		// under tag_data_first and the search button under tag_data_second, which the click
		// listeners read.
		listView = (PullToRefreshListView) layout.findViewById(R.id.filter_lv);
		if (adapter == null)
			adapter = new CommentAdapter();
		final ListView actualListView2 = listView.getRefreshableView();
		// Pull-down repeats the search from its start (72). Pull-up loads the next page (74).
		listView.setOnRefreshListener(new FilterRefreshListener(this));
		listView.setOnLoadMoreListener(new FilterPullListener(this));
		actualListView2.setAdapter(adapter);
		actualListView2.setEmptyView(inflater.inflate(R.layout.searchcircle_empty, (LinearLayout) rootView, false));
		View searchButton = layout.findViewById(R.id.btn_search);
		// The search button's three slots hold the chosen number tag, type and master flag. null
		// means nothing is chosen.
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
		// The plain tag of each item is its NumberTag key. Items 11, 12 and 13 carry "12", "13"
		// and "11", so the key does not follow the view order there.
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
		
		// All 25 number tags form one group in which at most one is selected, written to the
		// button's first slot.
		for (int i = 0; i < allChilds.size(); i++) {
			allChilds.get(i).setTag(R.id.tag_data_first, allChilds);
			allChilds.get(i).setTag(R.id.tag_data_second, searchButton);
			allChilds.get(i).setOnClickListener(new FilterItemClickListener(this));
		}

		TextView item3_1 = (TextView) layout.findViewById(R.id.tv_item_3_1);
		TextView item3_2 = (TextView) layout.findViewById(R.id.tv_item_3_2);
		TextView item3_3 = (TextView) layout.findViewById(R.id.tv_item_3_3);
		ArrayList<TextView> tagItems = new ArrayList<TextView>();

		// item3_3 is the master toggle. It keeps its own listener and has no plain tag, so
		// chooseFilterItem never deselects it.
		item3_3.setTag(R.id.tag_data_first, tagItems);
		item3_3.setTag(R.id.tag_data_second, searchButton);
		item3_3.setOnClickListener(new TypeAllClickListener(this));
		tagItems.add(item3_1);
		tagItems.add(item3_2);
		tagItems.add(item3_3);
		// "2" and "3" are the type keys that updateSearchButtonText shows as 规律 and 图纸.
		item3_1.setTag("2");
		item3_2.setTag("3");
		// Stops before the last entry so item3_3 keeps TypeAllClickListener.
		for (int i = 0; i < (tagItems.size() - 1); i++) {
			tagItems.get(i).setTag(R.id.tag_data_first, tagItems);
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
		// The tags are read from the button's own three slots, written by the group listeners.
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
		// Builds the tab label and starts the search. Examples: a found key with label L alone
		// gives 查询L; L with description "2" gives L+规律; no key with extra "1" gives 查询大师; nothing
		// chosen gives str_chazhaotiezi.
		if (!refreshing) {
			refreshing = true;
			String tagTitle = "";
			NumberTag dashiTag = NumberTag.fromKey("" + filter.date);
			if (dashiTag != null) {
				// With a type or master also chosen, the 查询 prefix is left off so the parts read
				// as a sum.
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
			if (TextUtils.isEmpty(tagTitle))
				tagTitle = getString(R.string.str_chazhaotiezi);
			// The label is shown before the request, so the search tab lights at once.
			showFilterTag(tagTitle);
			new FilterSearchThread(this, filter).start();
		}
	}

	private void runFilterRefresh(final UserInfo filter) {
		// Same guard as the first-page search, so a next page cannot start while any search runs.
		if (!refreshing) {
			refreshing = true;
			new FilterRefreshThread(this, filter).start();
		}
	}

    private void requestPostList(UserInfo post, int msgWhat) {
        // Runs on a search thread. Any exception is printed and nothing is posted, and the
        // thread's finally still clears refreshing.
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            params.put("token", UserSession.getToken());
            // category holds the version saved from the last result and is null for a new search.
            // author is the cursor set by the thread.
            params.put("issue", post.category);
            params.put("version", post.area);
            params.put("count", post.author);
            params.put("type", post.date);
            
            // An empty subTag is sent as an empty string, never left out.
            if(!TextUtils.isEmpty(post.description)){
                params.put("subTag", post.description);
            }else{
                params.put("subTag", "");
            }
            // isDashi is sent as is, including null when the master toggle is off.
            params.put("isDashi", post.extra);

            String url = ApiEndpoints.queryFilterListUrl();
            JSONObject jsonAll = HttpClient.request(url, "POST", params);

            if (!"200"
                    .equals(JsonUtil.getStringOrDefault(jsonAll,
                            "code", "-1"))) {

                // 无效应答
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);

                return;
            }

            String result = JsonUtil.getStringOrDefault(jsonAll, "ret", "{}");
            JSONObject jsonResult = new JSONObject(result);

            if ("-1".equals(JsonUtil.getStringOrDefault(jsonResult, "state", "0"))) {
                // 登录码已失效
                Message msg = Message.obtain();
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult,
                        "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            // State other than "1" posts obj null. The 73 handler then still shows the result list
            // and ends the refresh.
            FeedResponse postList = null;
            if ("1".equals(jsonResult.getString("state"))) {
                postList = new FeedResponse(jsonResult);
                // The filter's type and master flag travel with the answer, so the 73 handler can
                // decide whether to offer the master tag.
                postList.type = post.date;
                postList.isDashi = post.extra;
            }

            Message msg = Message.obtain();
            msg.what = msgWhat;
            msg.obj = postList;
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startBuyPost(TextTriple params) {
        // The progress dialog opened here is closed by the 93, 94, 117 or 118 handler case.
        if (!mBuyPostRunning) {
            mBuyPostRunning = true;
            // The thread works on a copy, so later changes to the object handed in do not reach
            // the request.
            TextTriple paramsCopy = new TextTriple();
            paramsCopy.primaryText = params.primaryText;
            paramsCopy.tertiaryText = params.tertiaryText;
            paramsCopy.secondaryText = params.secondaryText;
            ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title,
                    R.string.progress_message_dealing);
            new BuyPostThread(this, paramsCopy).start();
        }
    }

    private void startPayForPost(TextTriple params) {
        // Same as startBuyPost, for paid pictures.
        if (!mPayForPostRunning) {
            mPayForPostRunning = true;
            TextTriple paramsCopy = new TextTriple();
            paramsCopy.primaryText = params.primaryText;
            paramsCopy.tertiaryText = params.tertiaryText;
            paramsCopy.secondaryText = params.secondaryText;
            ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title,
                    R.string.progress_message_dealing);
            new PayForPostThread(this, paramsCopy).start();
        }
    }

    /**
     * A post as an answer's result holds it: {userinfo, postinfo, postappend}. The appended content
     * is read only when postinfo is present, and is skipped if the key is absent.
     */
    private static IssueDetail readPost(JSONObject data) throws JSONException {
        // A missing userinfo leaves user null, and a missing postinfo leaves the post empty.
        IssueDetail post = new IssueDetail();
        if (!data.isNull("userinfo")) {
            post.user = new UserInfo2(data.getJSONObject("userinfo"));
        }
        if (!data.isNull("postinfo")) {
            post.parseFrom(data.getJSONObject("postinfo"));
            if (data.has("postappend")) {
                post.parsePostAppends(data.getJSONArray("postappend"));
            }
        }
        return post;
    }

    private void loadPostAfterLoginCheck(IssueDetail post) {
        // Loads only for a logged-in user. Otherwise the login dialog shows and nothing loads.
        if (checkLogin()) {
            loadPost(post);
        }
    }

    protected void loadPost(IssueDetail post) {
        // Runs the fetch off the main thread.
        new LoadPostThread(this, post).start();
    }

    /**
     * Fetches the post afresh by its rid: state "1" sends it as MSG_POST_LOADED, "-1" is an
     * expired login (119), a reply other than 200 is 118, and any other state toasts its rspMsg.
     */
    private void requestPost(IssueDetail post) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            params.put("token", UserSession.getToken());
            params.put("rid", post.rid);
            JSONObject jsonAll = HttpClient.request(ApiEndpoints.getPostItemUrl(), "POST", params);

            Message msg = Message.obtain();
            if (!"200".equals(JsonUtil.getStringOrDefault(jsonAll, "code", "-1"))) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            JSONObject jsonResult = new JSONObject(JsonUtil.getStringOrDefault(jsonAll, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");
            if ("1".equals(state)) {
                IssueDetail fresh = readPost(jsonResult.getJSONObject("result"));
                msg.what = MSG_POST_LOADED;
                msg.obj = fresh;
            } else if ("-1".equals(state)) {
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.login_code_error));
            } else {
                msg.what = MSG_SHOW_TOAST;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.str_post_deleted));
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            // An exception is printed and nothing is posted, so no screen opens.
            e.printStackTrace();
        }
    }

    
    /**
     * State codes in the inner reply: "-1" means the login code expired (119), "1" means success
     * (93, carrying the IssueDetail), "2" means too few eggs (117), and anything else is a generic
     * failure (94).
     */
    private void requestBuyPost(TextTriple params) {
        try {
            JSONObject texiaoBodyParam = new JSONObject();
            texiaoBodyParam.put("upk", UserSession.getUserId());
            texiaoBodyParam.put("deviceType", "1");
            texiaoBodyParam.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            texiaoBodyParam.put("token", UserSession.getToken());
            // The TextTriple from the pay dialog: primaryText goes out as anonymous, secondaryText
            // as rid and tertiaryText as buyRid.
            texiaoBodyParam.put("anonymous", params.primaryText);
            texiaoBodyParam.put("rid", params.secondaryText);
            texiaoBodyParam.put("buyRid", params.tertiaryText);

            String url = ApiEndpoints.buyPostUrl();
            JSONObject jsonAll = HttpClient.request(url, "POST", texiaoBodyParam);

            if (!"200"
                    .equals(JsonUtil.getStringOrDefault(jsonAll, "code", "-1"))) {

                // 无效应答
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);

                return;
            }

            String result = JsonUtil.getStringOrDefault(jsonAll, "ret", "{}");
            JSONObject jsonResult = new JSONObject(result);

            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");

            if ("-1".equals(state)) {
                // 登录码已失效
                Message msg = Message.obtain();
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult,
                        "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                // The new egg balance from the reply is written into the saved user, so other
                // screens see the spend. A missing value saves "0".
                String newEgg = JsonUtil.getStringOrDefault(jsonResult, "egg", "0");
                
                UserInfo2 userInfo = UserSession.getCurrentUser();
                userInfo.egg = newEgg;
                UserSession.saveCurrentUser(userInfo);
                
                // The bought post comes back unlocked, and the 93 handler swaps it into every
                // list.
                IssueDetail savedData = readPost(jsonResult.getJSONObject("result"));

                Message msg = Message.obtain();
                msg.what = MSG_BUY_POST_SUCCESS;
                msg.obj = savedData;
                handler.sendMessage(msg);

            } else if ("2".equals(state)) {
                
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = stateMsg;
                handler.sendMessage(msg);
            } else {
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = MSG_BUY_POST_FAILURE;
                msg.obj = stateMsg;
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            // An empty 94 message has no text, so the handler shows the busy toast instead of a
            // dialog.
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_BUY_POST_FAILURE);
        }
    }
    
    private void requestPayForPost(TextTriple params) {
        try {
            JSONObject texiaoBodyParam = new JSONObject();
            texiaoBodyParam.put("upk", UserSession.getUserId());
            texiaoBodyParam.put("deviceType", "1");
            texiaoBodyParam.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            texiaoBodyParam.put("token", UserSession.getToken());
            texiaoBodyParam.put("anonymous", params.primaryText);
            texiaoBodyParam.put("rid", params.secondaryText);
            texiaoBodyParam.put("buyRid", params.tertiaryText);

            // Same flow as requestBuyPost, against the picture purchase address.
            String url = ApiEndpoints.buyPostPicUrl();
            JSONObject jsonAll = HttpClient.request(url, "POST", texiaoBodyParam);

            if (!"200"
                    .equals(JsonUtil.getStringOrDefault(jsonAll, "code", "-1"))) {

                // 无效应答
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);

                return;
            }

            String result = JsonUtil.getStringOrDefault(jsonAll, "ret", "{}");
            JSONObject jsonResult = new JSONObject(result);

            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");

            if ("-1".equals(state)) {
                // 登录码已失效
                Message msg = Message.obtain();
                msg.what = MSG_LOGIN_EXPIRED;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult,
                        "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                String newEgg = JsonUtil.getStringOrDefault(jsonResult, "egg", "0");
                
                UserInfo2 userInfo = UserSession.getCurrentUser();
                userInfo.egg = newEgg;
                UserSession.saveCurrentUser(userInfo);
                
                IssueDetail savedData = readPost(jsonResult.getJSONObject("result"));

                Message msg = Message.obtain();
                msg.what = MSG_BUY_POST_SUCCESS;
                msg.obj = savedData;
                handler.sendMessage(msg);

            } else if ("2".equals(state)) {
                
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = stateMsg;
                handler.sendMessage(msg);
            } else {
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = MSG_BUY_POST_FAILURE;
                msg.obj = stateMsg;
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_BUY_POST_FAILURE);
        }
    }
    
    private void updateDashiTag(boolean visible, String numTag) {
        // Shows or hides the link that searches the masters of the searched number tag.
        View dashiTagContainer = rootView.findViewById(R.id.dashi_tag);

        if (visible) {
            dashiTagContainer.setVisibility(View.VISIBLE);
            // The key is kept on the view, and DashiClickListener reads it when tapped.
            dashiTagContainer.setTag(R.id.tag_data_first, numTag);
            
            TextView tagDescView = (TextView) dashiTagContainer.findViewById(R.id.dashi_desc);
            
            // With an unknown key the description keeps its layout text.
            if (NumberTag.fromKey(numTag) != null) {
                tagDescView.setText(getResources().getString(R.string.str_chakandashi_caiyouquan,
                        NumberTag.fromKey(numTag).label));
            }

            dashiTagContainer.setOnClickListener(new DashiClickListener(this));
        } else {
            // Hiding also drops the listener, so a hidden tag cannot start a search.
            dashiTagContainer.setVisibility(View.GONE);
            dashiTagContainer.setOnClickListener(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Feeds the search result list. Normal posts (eleType "0") render through buildItemView and
     * others as hidden ad rows.
     */
    class CommentAdapter extends BaseAdapter {
        ArrayList<IssueDetail> posts = new ArrayList<IssueDetail>();

        /**
         * Sticky post from the last answer that carried one. getCount does not include it.
         */
        StickyPost header = null;
        /**
         * Colours loaded once in the constructor.
         */
        int zanColor = 0;
        int commentColor = 0;
        int itemNameColor = 0;
        int mUpdateColor = 0;
        int mReplyColor = 0;
        int mLightReplyColor = 0;
        
        /**
         * getItemViewType returns TYPE_NORMAL or TYPE_AD. getViewTypeCount reports 4.
         */
        private final int TYPE_NORMAL = 1;
        private final int TYPE_AD = 2;
        private final int TYPE_STICKY = 0;
        private final int TYPE_COUNT = 3;

        /**
         * Passed to buildItemView as its loading flag, which adds the type prefix to titles.
         */
        boolean loading = false;
        
        /**
         * Count of normal posts (eleType "0"). setData recounts it and appendData adds to it.
         */
        Integer lastPosition = 0;
        
        CommentAdapter() {
            zanColor = getResources().getColor(R.color.comment_zan_highlight);
            commentColor = getResources().getColor(R.color.text_color_level_2);
            itemNameColor = getResources().getColor(R.color.line_item_name_color);
            mUpdateColor = getResources().getColor(R.color.red_text);
            mReplyColor = getResources().getColor(R.color.tab_current_text_v2);
            mLightReplyColor = getResources().getColor(R.color.line_item_desc_color);
        }
        
        public void setLoading(boolean isLoading) {
            this.loading = isLoading;
        }
        
        /**
         * Posts are matched by rid, and only the first match is replaced. Posts with an empty
         * rid never match, and nothing changes when no match is found.
         */
        public void replacePost(IssueDetail post) {
            for (int i = 0; i < posts.size(); i++) {
                if (!TextUtils.isEmpty(posts.get(i).rid) && posts.get(i).rid.equals(post.rid)) {
                    posts.set(i, post);
                    notifyDataSetChanged();
                    
                    break;
                }
            }
        }
        
        /**
         * Paging cursor for the next search page: the rid of the last normal post. null when none,
         * which FilterRefreshThread sends as "0".
         */
        public String findLastTopicId() {
            for (int i = posts.size() - 1; i >= 0; i--) {
                IssueDetail singlePost = posts.get(i);
                
                if ("0".equals(singlePost.eleType)) {
                    return singlePost.rid;
                }
            }
            
            return null;
        }

        public int getPostCount() {
            return lastPosition;
        }
        
        public int getHeaderCount() {
            if (header != null) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        public IssueDetail getPost(int position) {
            // A negative position gives null. A position at or past the size throws, as
            // ArrayList.get does.
            if (position < 0 || posts == null) {
                return null;
            }

            return posts.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each row is inflated fresh, so the view type only decides which builder runs.
            IssueDetail post = getPost(position);

            if ("0".equals(post.eleType)) {
                return TYPE_NORMAL;
            }

            return TYPE_AD;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == TYPE_STICKY) {
                return buildHeader(header, view, parent);
            }

            // Normal posts use the adapter's loading flag as buildItemView's flag.
            if (type == TYPE_NORMAL) {
                return buildItemView(getPost(position), loading, parent);
            }

            return createAdView(position, view, parent);
        }

        public void setData(FeedResponse comment) {
            // Replaces the list. The header is replaced only when the answer has a sticky post, so
            // an earlier one stays. Example: 5 items with 3 of eleType "0" leave lastPosition 3.
            posts.clear();

            if (comment.sticky != null) {
                header = comment.sticky;
            }
            posts.addAll(comment.items);
            synchronized (lastPosition) {
                lastPosition = 0;
                for (IssueDetail ai : posts) {
                    if ("0".equals(ai.eleType)) {
                        lastPosition++;
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void appendData(FeedResponse comment) {
            // Adds only the new items' normal posts to the count. Example: lastPosition 3 plus 2
            // more normal posts gives 5.
            if (comment.sticky != null) {
                header = comment.sticky;
            }
            posts.addAll(comment.items);
            synchronized (lastPosition) {
                for (IssueDetail ai : comment.items) {
                    if ("0".equals(ai.eleType)) {
                        lastPosition++;
                    }
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Larger than the two types getItemViewType returns, which ListView allows.
            return 4;
        }

        private View createAdView(int position, View convertView, ViewGroup parent) {
            // Ad rows are inflated and hidden at once, so they take no visible space.
            View sticky = FragCaiyouquan.this.inflater.inflate(
                    R.layout.ad_item, parent, false);

            FragCaiyouquan.this.viewPager.getCurrentItem();

            Ad ad = getPost(position).ad;

            sticky.setVisibility(View.GONE);

            return sticky;
        }

    }

        /**
         * Builds one post row for both adapters, inflating a fresh view on every call. loading
         * adds a type prefix to the title. What shows depends on the author's flags, payState and
         * imgPayState of the post and of its first append, and whether num is empty.
         */
        View buildItemView(IssueDetail item, boolean loading, ViewGroup parent)
        {
            View itemView = null;

            itemView = inflater.inflate(R.layout.circle_posted_item, parent, false);
            UserInfo2 userInfo = item.user;
            View payButton = itemView.findViewById(R.id.btn_pay);
            TextView payDesc = (TextView) itemView.findViewById(R.id.pay_desc);
            View payImagePart = itemView.findViewById(R.id.imgPayPart);
            ImageView payImage = (ImageView) itemView.findViewById(R.id.img_pay_img);
            TextView payImageText = (TextView) itemView.findViewById(R.id.img_pay_tv);
            View actionLayout = itemView.findViewById(R.id.action_part_new);

            ImageView head = (ImageView) itemView.findViewById(R.id.head);
            TextView name = (TextView)itemView.findViewById(R.id.name);
            ImageView isvip = (ImageView)itemView.findViewById(R.id.isvip);
            ImageView isdiamond = (ImageView)itemView.findViewById(R.id.iszuanshivip);
            ImageView isexpert = (ImageView)itemView.findViewById(R.id.isdaren);
            ImageView tagButton = (ImageView)itemView.findViewById(R.id.post_action_tag);
            ImageView reportTagButton = (ImageView)itemView.findViewById(R.id.post_action_report_tag);
            TextView title = (TextView)itemView.findViewById(R.id.title);
            TextView time = (TextView)itemView.findViewById(R.id.time);
            TextView content = (TextView)itemView.findViewById(R.id.content);
            TableLayout contentImagePart = (TableLayout)itemView.findViewById(R.id.imgContainer);
            ImageView img1 = (ImageView)itemView.findViewById(R.id.img1);
            ImageView img2 = (ImageView)itemView.findViewById(R.id.img2);
            ImageView img3 = (ImageView)itemView.findViewById(R.id.img3);
            ImageView img4 = (ImageView)itemView.findViewById(R.id.img4);
            ImageView img5 = (ImageView)itemView.findViewById(R.id.img5);
            ImageView img6 = (ImageView)itemView.findViewById(R.id.img6);
            ImageView img7 = (ImageView)itemView.findViewById(R.id.img7);
            ImageView img8 = (ImageView)itemView.findViewById(R.id.img8);

            // Eight picture slots. Up to eight pictures of the post fill them in order.
            final ArrayList<ImageView> imgList = new ArrayList<ImageView>();
            imgList.add(img1);
            imgList.add(img2);
            imgList.add(img3);
            imgList.add(img4);
            imgList.add(img5);
            imgList.add(img6);
            imgList.add(img7);
            imgList.add(img8);

            // The like/share and report buttons start visible. The pay checks at the end hide them
            // for content that is still locked.
            tagButton.setVisibility(View.VISIBLE);
            reportTagButton.setVisibility(View.VISIBLE);

            // The rank row starts hidden and shows when any rank, master icon or return figure is
            // present.
            View rankLayout = itemView.findViewById(R.id.paihang);
            rankLayout.setVisibility(View.GONE);
            TextView weekRank = (TextView) itemView.findViewById(R.id.zhoubang);
            TextView monthRank = (TextView) itemView.findViewById(R.id.yuebang);
            TextView returnRate = (TextView) itemView.findViewById(R.id.huibaolv);

            // Head and name carry the author for AuthorClickListener, which opens the author's
            // page.
            head.setTag(R.id.tag_data_first, userInfo);
            head.setOnClickListener(authorClickListener);
            name.setTag(R.id.tag_data_first, userInfo);
            name.setOnClickListener(authorClickListener);
            isvip.setTag(R.id.tag_data_first, userInfo);

            // Without a user, avatar, name and badges keep their layout defaults.
            if (userInfo != null)
            {
                // Avatar choice: the custom thumb, else the other head picture, else the default
                // head.
                if (userInfo.ossThumb != null && !TextUtils.isEmpty(userInfo.ossThumb.url))
                {
                    // 自定义头像
                    avatarLoader.display(userInfo.ossThumb.url,head, avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossThumb.etag));
                }
                else if (userInfo.ossHead != null && !TextUtils.isEmpty(userInfo.ossHead.url))
                {
                    // 微信头像
                    avatarLoader.display(userInfo.ossHead.url,head, avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
                }
                else
                {
                    head.setImageResource(R.drawable.default_head);
                }

                name.setText(userInfo.name2);

                // 设置性别和姓名颜色
                if ("2".equals(userInfo.sex2)) {
                    name.setTextColor(getResources().getColor(R.color.color_female));
                } else {
                    name.setTextColor(getResources().getColor(R.color.color_male));
                }

                // A diamond member shows the diamond badge instead of the VIP one. The head's
                // plain tag "vip" marks VIP and diamond users and null marks others.
                if ("1".equals(userInfo.isDiamond))
                {
                    isdiamond.setVisibility(View.VISIBLE);
                    isvip.setVisibility(View.GONE);
                    head.setTag("vip");
                }
                else
                {
                    isdiamond.setVisibility(View.GONE);

                    if ("1".equals(userInfo.isVip)) {
                        String vip = userInfo.vipLevel;
                        // Levels "0" and "1" share one icon. Any other level keeps the layout's
                        // image but still shows the badge.
                        if ("0".equals(vip)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("1".equals(vip)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("2".equals(vip)) {
                            isvip.setImageResource(R.drawable.vip2_0);
                        } else if ("3".equals(vip)) {
                            isvip.setImageResource(R.drawable.vip3_0);
                        } else if ("4".equals(vip)) {
                            isvip.setImageResource(R.drawable.vip4_0);
                        }
                        isvip.setVisibility(View.VISIBLE);
                        // A VIP name also turns VIP-coloured, overriding the sex colour set above.
                        isvip.setOnClickListener(VipClickListener.create(FragCaiyouquan.this.getActivity()));
                        name.setTextColor(getResources().getColor(R.color.color_vip));
                        head.setTag("vip");
                    }
                    else
                    {
                        isvip.setVisibility(View.GONE);
                        head.setTag(null);
                    }
                }

                if ("1".equals(userInfo.isDaren))
                {
                    isexpert.setVisibility(View.VISIBLE);
                }
                else {
                    isexpert.setVisibility(View.GONE);
                }
            }

            // Shows the match mark when the post matched.
            if (item.matched) {
                itemView.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.ismatch).setVisibility(View.GONE);
            }

            // Both buttons carry the post for their listeners: favourite and report.
            tagButton.setTag(item);
            tagButton.setOnClickListener(new ShareTagClickListener(this));

            reportTagButton.setTag(item);
            reportTagButton.setOnClickListener(new ReportTagClickListener(this));

            // Each rank shows only when its text is non-empty, and it also reveals the rank row.
            if (!TextUtils.isEmpty(item.weekRanking)) // 周榜
            {
                rankLayout.setVisibility(View.VISIBLE);
                weekRank.setVisibility(View.VISIBLE);
                weekRank.setText(getString(R.string.format_zhoubang_ranking, item.weekRanking));
            }
            else
            {
                weekRank.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.monthRanking)) // 月榜
            {
                rankLayout.setVisibility(View.VISIBLE);
                monthRank.setVisibility(View.VISIBLE);
                monthRank.setText(getString(R.string.format_yuebang_ranking, item.monthRanking));
            }
            else
            {
                monthRank.setVisibility(View.GONE);
            }

            if (userInfo != null) {
                // Up to four master icons from the author's isExpert, each tagged with its
                // NumberTag for MoreClickListener. Extra entries are not shown.
                ArrayList<NumberTag> dashiList = NumberTag.parseList(userInfo.isExpert);
                ArrayList<ImageView> imageList = new ArrayList<>();
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_1));
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_2));
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_3));
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_4));

                for (ImageView view : imageList) {
                    view.setVisibility(View.GONE);
                }

                if (dashiList != null && dashiList.size() != 0) {
                    rankLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dashiList.size() && i < imageList.size(); i++) {
                        imageList.get(i).setImageResource(dashiList.get(i).iconResId);
                        imageList.get(i).setVisibility(View.VISIBLE);
                        imageList.get(i).setTag(R.id.tag_data_first, dashiList.get(i));
                        imageList.get(i).setOnClickListener(MoreClickListener.newInstance(FragCaiyouquan.this.getActivity()));
                    }
                }
            }

            // The rate shows only when its integer part is above zero. Examples: "12.5" gives 12
            // and shows 12.5%; "0.8" gives 0 and hides; text that does not parse keeps -1 and
            // hides.
            if (!TextUtils.isEmpty(item.profitRate)) // 回报率
            {
                int f = -1;
                try
                {
                    f= (int) Float.parseFloat(item.profitRate);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                if (f > 0) {
                    returnRate.setVisibility(View.VISIBLE);
                    returnRate.setText(getString(R.string.format_huibaolv, item.profitRate + "%"));
                } else {
                    returnRate.setVisibility(View.GONE);
                }
            }
            else
            {
                returnRate.setVisibility(View.GONE);
            }

            String prefix = "";

            // With loading set, types "1", "2", "3" and "5" add their prefix. Other types add
            // nothing.
            if (loading) {
                if ("1".equals(item.type)) {
                    prefix = getString(R.string.str_post_prefix_yuce);
                } else if ("2".equals(item.type)) {
                    prefix = getString(R.string.str_post_prefix_tuzhi);
                } else if ("3".equals(item.type)) {
                    prefix = getString(R.string.str_post_prefix_youmo);
                } else if ("5".equals(item.type)) {
                    prefix = getString(R.string.str_post_prefix_laomuji);
                }
            }

            title.setText("第" + item.issue + "期" + prefix);
            // item.time must be numeric text, because Long.parseLong throws otherwise.
            time.setText(DateUtils.formatTimeSmart(Long.parseLong(item.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            content.setText(item.content);
            if (TextUtils.isEmpty(item.content)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }

            // The reward button carries the author and shows only when the author accepts rewards.
            View btnReward = itemView.findViewById(R.id.action_reward);
            btnReward.setTag(userInfo);

            ImageView rewardImage = (ImageView)itemView.findViewById(R.id.reward_img);

            if (userInfo != null && "1".equals(userInfo.reward))
            {
                btnReward.setVisibility(View.VISIBLE);
                btnReward.setOnClickListener(new RewardClickListener(this));
                rewardImage.setImageResource(R.drawable.item_user_reward_selector);
            } else {
                btnReward.setVisibility(View.GONE);
                btnReward.setOnClickListener(null);
                rewardImage.setImageResource(R.drawable.user_reward_1);
            }

            View zan = itemView.findViewById(R.id.action_zan);
            TextView zanCount = (TextView) itemView.findViewById(R.id.zan_count);
            ImageView zanImage = (ImageView) zan.findViewById(R.id.zan_img);

            // The like state comes from UserSession. "1" means already liked, so the button is
            // highlighted and has no listener, which blocks a second like.
            zan.setTag(item);

            if ("1".equals(UserSession.getSocialActionState(1,item.rid)))
            {
                zan.setOnClickListener(null);
                zanImage.setImageResource(R.drawable.zan_1);
                zanCount.setTextColor(getResources().getColor(R.color.comment_zan_highlight));
            }
            else
            {
                zan.setOnClickListener(zanClickListener);
                zanImage.setImageResource(R.drawable.zan_0);
                zanCount.setTextColor(getResources().getColor(R.color.text_color_level_2));
            }

            // An empty count shows "0". The comment count below follows the same rule.
            if (!TextUtils.isEmpty(item.goodTimes)) {
                zanCount.setText(item.goodTimes);
            } else {
                zanCount.setText("0");
            }

            //设置评论信息
            View comment = itemView.findViewById(R.id.action_comment);
            TextView commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            comment.setTag(item);

            if (!TextUtils.isEmpty(item.commentTimes)) {
                commentCount.setText(item.commentTimes);
            } else {
                commentCount.setText("0");
            }
            comment.setOnClickListener(commentClickListener);

            // b1 says the post itself is not locked (payState neither "2" nor "3"), and b2 says
            // the same of its first append. The action bar shows when both hold, or when num is
            // set and the post matched. Example: payState "2" with empty num hides the bar.
            boolean b1, b2;
            b1 = !"2".equals(item.payState) && !"3".equals(item.payState);

            // 是否可以精彩点评
            if (item.postAppends == null || item.postAppends.size() == 0) {
                b2 = true;
            } else {
                if ("2".equals(item.postAppends.get(0).payState) || "3".equals(item.postAppends.get(0).payState)) {
                    b2 = false;
                } else {
                    b2 = true;
                }
            }

            if (TextUtils.isEmpty(item.num)) {
                if (b1 && b2) {
                    comment.setOnClickListener(commentClickListener);
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    comment.setOnClickListener(null);
                    actionLayout.setVisibility(View.GONE);
                }
            } else {
                if ((b1 && b2)||item.matched) {
                    comment.setOnClickListener(commentClickListener);
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            }

            // A locked post with empty num shows only the pay button with its price. Pictures,
            // actions and appends are hidden, and the row itself is not clickable.
            if ("2".equals(item.payState) && TextUtils.isEmpty(item.num)) {
                tagButton.setVisibility(View.GONE);
                reportTagButton.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);
                payDesc.setText(getString(R.string.format_pay_price_tag, item.price));
                payButton.setTag(item);
                // Both tag slots hold the post's rid. PostPayClickListener reads them as the two
                // ids of the buy dialog.
                payButton.setTag(R.id.tag_data_first, item.rid);
                payButton.setTag(R.id.tag_data_second, item.rid);
                payButton.setOnClickListener(new PostPayClickListener(this));
                contentImagePart.setVisibility(View.GONE);
                payImagePart.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                itemView.findViewById(R.id.action_part_new).setVisibility(View.GONE);
                itemView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            } else {
                payButton.setVisibility(View.GONE);

                //如果内容收费了
                if (!"3".equals(item.payState) && TextUtils.isEmpty(item.num) && "2".equals(item.imgPayState)) {
                    // Paid pictures of an unlocked post show a pay area instead. subType "2" shows
                    // the 规律 art and "3" the 图纸 art, and the images and subType ride along for
                    // PayClickListener.
                    payImagePart.setVisibility(View.VISIBLE);

                    if ("2".equals(item.subType)) {
                        payImage.setImageResource(R.drawable.img_pay_gui);
                        payImageText.setText(R.string.str_chakanguilv);
                    } else if ("3".equals(item.subType)) {
                        payImage.setImageResource(R.drawable.img_pay_tu);
                        payImageText.setText(R.string.str_chakantuzhi);
                    }

                    payImagePart.setTag(item);
                    payImagePart.setTag(R.id.tag_data_first, item.rid);
                    payImagePart.setTag(R.id.tag_data_second, item.rid);
                    payImagePart.setTag(R.id.tag_data_third, item.images);
                    payImagePart.setTag(R.id.tag_data_forth, item.subType);

                    payImagePart.setOnClickListener(payClickListener);
                    contentImagePart.setVisibility(View.GONE);
                } else {
                    payImagePart.setVisibility(View.GONE);

                    // Pictures are drawn only when the pay area is not shown.
                    final boolean f= item.images != null && item.images.size()!=0;

                    if (f) {
                        contentImagePart.setVisibility(View.VISIBLE);

                        for (int i = 0; i < item.images.size(); i++) {
                            final ImageRef img = item.images.get(i);
                            imgList.get(i).setVisibility(View.VISIBLE);
                            appCache.display(img.url,imgList.get(i), appCache.new DisplayOptions(R.drawable.no_image, -1, -1, img.etag));
                        }

                        // Unused slots become INVISIBLE, so a partly filled row keeps its cells in
                        // place.
                        for (int i = item.images.size(); i < 8; i++) {
                            imgList.get(i).setVisibility(View.INVISIBLE);
                        }

                        // With four pictures or fewer the second row is removed. Example: 3
                        // pictures leave slots 0 to 2 shown, slot 3 invisible and slots 4 to 7
                        // gone.
                        if (item.images.size() <= 4) {
                            for (int i = 4; i < 8; i++) {
                                imgList.get(i).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        contentImagePart.setVisibility(View.GONE);
                    }

                    // Each picture carries the whole list and its own index, so the viewer opens
                    // at the tapped one.
                    if (item.images != null) {
                        for (int i = 0; i < item.images.size(); i++) {
                            ImageView img = imgList.get(i);
                            img.setTag(item.images);
                            img.setTag(R.id.tag_data_first, i);
                            img.setOnClickListener(imageClickListener);
                        }
                    }
                }
            }

            // The append part starts hidden and shows only when the post has an append. Only the
            // first append is drawn.
            itemView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            if (item.postAppends != null && item.postAppends.size()> 0)
            {
                //追加
                Post append = item.postAppends.get(0);
                itemView.findViewById(R.id.appendPart).setVisibility(View.VISIBLE);

                TextView appendTime = (TextView)itemView.findViewById(R.id.appendTime);
                TextView appendContent = (TextView)itemView.findViewById(R.id.appendContent);
                View appendPayButton = itemView.findViewById(R.id.append_btn_pay);
                TextView appendPayDesc = (TextView) itemView.findViewById(R.id.append_pay_desc);
                View appendPayImagePart = itemView.findViewById(R.id.appendimgPayPart);
                ImageView appendPayImage = (ImageView) itemView.findViewById(R.id.appendimg_pay_img);
                TextView appendPayImageText = (TextView) itemView.findViewById(R.id.appendimg_pay_tv);
                TableLayout appendContentImagePart = (TableLayout)itemView.findViewById(R.id.appendContainer);
                ImageView appendImg1 = (ImageView)itemView.findViewById(R.id.appendImg1);
                ImageView appendImg2 = (ImageView)itemView.findViewById(R.id.appendImg2);
                ImageView appendImg3 = (ImageView)itemView.findViewById(R.id.appendImg3);
                ImageView appendImg4 = (ImageView)itemView.findViewById(R.id.appendImg4);
                ImageView appendImg5 = (ImageView)itemView.findViewById(R.id.appendImg5);
                ImageView appendImg6 = (ImageView)itemView.findViewById(R.id.appendImg6);
                ImageView appendImg7 = (ImageView)itemView.findViewById(R.id.appendImg7);
                ImageView appendImg8 = (ImageView)itemView.findViewById(R.id.appendImg8);

                // The append has its own eight picture slots, filled by the same rules as the
                // post's.
                final ArrayList<ImageView> appendImageList = new ArrayList<ImageView>();
                appendImageList.add(appendImg1);
                appendImageList.add(appendImg2);
                appendImageList.add(appendImg3);
                appendImageList.add(appendImg4);
                appendImageList.add(appendImg5);
                appendImageList.add(appendImg6);
                appendImageList.add(appendImg7);
                appendImageList.add(appendImg8);

                appendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(append.pubTime), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                appendContent.setText(append.content);
                if (TextUtils.isEmpty(append.content)) {
                    appendContent.setVisibility(View.GONE);
                } else {
                    appendContent.setVisibility(View.VISIBLE);
                }

                //如果追加内容和主贴都在付费
                if ("2".equals(append.payState) && TextUtils.isEmpty(item.num)) {
                    // A locked append with empty num gets its own pay button. The append's
                    // resourceId and the whole post travel with it to AppendPayClickListener.
                    appendPayButton.setVisibility(View.VISIBLE);
                    appendPayDesc.setText(getString(R.string.format_pay_price_tag, append.price));
                    appendPayButton.setTag(append);
                    appendPayButton.setTag(R.id.tag_data_first, item.rid);
                    appendPayButton.setTag(R.id.tag_data_second, append.resourceId);
                    appendPayButton.setTag(R.id.tag_data_third, item);
                    appendPayButton.setOnClickListener(new AppendPayClickListener(this));
                    appendPayImagePart.setVisibility(View.GONE);
                    appendContentImagePart.setVisibility(View.GONE);
                } else {
                    appendPayButton.setVisibility(View.GONE);

                    //如果内容收费了
                    if (!"3".equals(append.payState) && TextUtils.isEmpty(item.num) && "2".equals(append.imgPayState)) {
                        // Paid pictures of the append show the pay area. Its second tag slot holds
                        // the append's resourceId and its third the append's images.
                        appendPayImagePart.setVisibility(View.VISIBLE);

                        if ("2".equals(append.subType)) {
                            appendPayImage.setImageResource(R.drawable.img_pay_gui);
                            appendPayImageText.setText(R.string.str_chakanguilv);
                        } else if ("3".equals(append.subType)) {
                            appendPayImage.setImageResource(R.drawable.img_pay_tu);
                            appendPayImageText.setText(R.string.str_chakantuzhi);
                        }

                        appendPayImagePart.setTag(item);
                        appendPayImagePart.setTag(R.id.tag_data_first, item.rid);
                        appendPayImagePart.setTag(R.id.tag_data_second, append.resourceId);
                        appendPayImagePart.setTag(R.id.tag_data_third, append.imageList);
                        appendPayImagePart.setTag(R.id.tag_data_forth, append.subType);

                        appendPayImagePart.setOnClickListener(payClickListener);
                        appendContentImagePart.setVisibility(View.GONE);
                    } else {
                        appendPayImagePart.setVisibility(View.GONE);

                        // Same visibility rules as the post's pictures: unused slots invisible,
                        // the second row gone with four or fewer.
                        if (append.imageList == null || append.imageList.size() == 0) {
                            appendContentImagePart.setVisibility(View.GONE);
                        } else {
                            appendContentImagePart.setVisibility(View.VISIBLE);

                            for (int i = 0; i < append.imageList.size(); i++) {
                                final ImageRef img = append.imageList.get(i);
                                appendImageList.get(i).setVisibility(View.VISIBLE);
                                appCache.display(img.url, appendImageList.get(i), appCache.new DisplayOptions(R.drawable.no_image, -1, -1, img.etag));
                            }

                            for (int i = append.imageList.size(); i < 8; i++) {
                                appendImageList.get(i).setVisibility(View.INVISIBLE);
                            }

                            if (append.imageList.size() <= 4) {
                                for (int i = 4; i < 8; i++) {
                                    appendImageList.get(i).setVisibility(View.GONE);
                                }
                            }
                        }

                        if (append.imageList != null) {
                            for (int i = 0; i < append.imageList.size(); i++) {
                                ImageView img = appendImageList.get(i);
                                img.setTag(append.imageList);
                                img.setTag(R.id.tag_data_first, i);
                                img.setOnClickListener(imageClickListener);
                            }
                        }
                    }
                }
            } else {
                itemView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            }

            // Favourite and report stay visible only when the post is open (payState "0" or "1")
            // and its first append, if any, is open too. Otherwise both are hidden.
            if ("0".equals(item.payState) || "1".equals(item.payState)) {
                //若内容可见，但追加部分不可见
                if (item.postAppends != null && item.postAppends.size() > 0) {
                    Post append = item.postAppends.get(0);
                    if ("0".equals(append.payState) || "1".equals(append.payState)) {
                    } else {
                        //追加不可见
                        tagButton.setVisibility(View.GONE);
                        reportTagButton.setVisibility(View.GONE);
                    }
                }
            } else {
                tagButton.setVisibility(View.GONE);
                reportTagButton.setVisibility(View.GONE);
            }

            return itemView;
        }

    class IssueAdapter extends BaseAdapter {
        /**
         * Issue rows of the issue menu, copied in by setIssues.
         */
        private ArrayList<TagItem> issues = new ArrayList<TagItem>();

        @Override
		public Object getItem(int position) {
            return getIssue(position);
        }

        /**
         * Copies the list, so later changes to topicList do not reach the menu until the next
         * show.
         */
        public void setIssues(ArrayList<TagItem> issues) {
            this.issues.clear();
            this.issues.addAll(issues);
            this.notifyDataSetChanged();
        }

        @Override
		public int getCount() {
            return issues.size();
        }

        public TagItem getIssue(int position) {
            return issues.get(position);
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows recycle convertView. The issue and its listener are rebound on each call.
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(
                        R.layout.circle_title_menu_issue_item, parent, false);
            }
            TagItem issue = getIssue(position);
            TextView issueTv = (TextView) view.findViewById(R.id.issue);
            TextView numTv = (TextView) view.findViewById(R.id.num);
            // Row text is 第 issue 期 beside the count. IssueItemClickListener reads the issue from
            // the view's tag.
            issueTv.setText("\u7B2C" + issue.issueNo + "\u671F");
            numTv.setText(issue.count);
            view.setTag(issue);
            view.setOnClickListener(issueClickListener);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 弹出框对象
     */
    class IssueMenuPopup {

        /**
         * The menu's row adapter, created in initView and refilled on each show.
         */
        IssueAdapter adapter;

        private PopupWindow popup;

        /**
         * 弹出框布局
         */
        private View popupView;
        /**
         * 传递进来的弹出框布局
         */
        private int layoutRes;
        /**
         * 弹出框的参照
         */
        private View anchorView;

        /**
         * 构造函数
         *
         * @param layoutResourceId
         * @param anchor
         */
        public IssueMenuPopup(int layoutResourceId, View anchor) {
            // Builds the popup at once, so it is ready before the first tap.
            layoutRes = layoutResourceId;
            anchorView = anchor;
            initView();
        }

        /**
         * 初始化弹出框布局及背景事件
         */
        public void initView() {
            popupView = inflater.inflate(layoutRes,
                    (ViewGroup) rootView, false);
            // Full-width, full-height and focusable. The content view behind the list closes the
            // menu when tapped.
            popup = new PopupWindow(popupView, -1, -1, true);
            // On dismiss the list is hidden, so the next show can fade it in again.
            popup.setOnDismissListener(new IssueMenuDismissListener(this));
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            // This assigns the fragment's listView2 field, so the fragment and the dismiss
            // listener use this popup's list.
            listView2 = (ListView) popupView.findViewById(R.id.lv);
            popupView.findViewById(R.id.content).setOnClickListener(new IssueMenuContentClickListener(this));
            adapter = new IssueAdapter();

        }

        public void show() {
            // A second show while open does nothing.
            if (!popup.isShowing()) {
                // The rows are refreshed from topicList on each show. Without a list yet, earlier
                // rows stay.
                if (topicList != null) {
                    adapter.setIssues(topicList);
                }
                listView2.setAdapter(adapter);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // Drops down under the anchor, the top menu action view.
                popup.showAsDropDown(anchorView, 0, 0);
                popup.update();
                listView2.setVisibility(View.VISIBLE);
                // The list fades in after the popup appears.
                Animation an = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in);
                listView2.startAnimation(an);
            }
        }

        public void dismiss() {
            // Does nothing when the popup was never built or is already closed.
            if (popup != null && popup.isShowing()) {
                popup.update();
                popup.dismiss();
            }
        }
    }

    /**
     * 举报类型弹出框
     *
     */
    class PendingActionHolder {
        /**
         * Gives the static report listeners the enclosing fragment.
         */
        FragCaiyouquan fragment() {
            return FragCaiyouquan.this;
        }

        /**
         * The anchor is the root view, and the popup covers it from its top-left corner.
         */
        public PendingActionHolder(View anchorView) {
            this.anchorView = anchorView;
            initPopup();
        }

        protected PopupWindow popup;

        protected View popupView;

        protected View anchorView;

        public void initPopup() {
            // Builds the full-size report popup once. The five options report reasons "1" to "5",
            // and the backdrop and cancel just close it.
            popupView = inflater.inflate(
                    R.layout.circle_jubao_popup_action, (ViewGroup) anchorView,
                    false);
            popup = new PopupWindow(popupView, -1, -1, true);
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            popup.setOutsideTouchable(true);
            // Not focusable, unlike the issue menu.
            popup.setFocusable(false);
            popup.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.type_1).setOnClickListener(
                    new ReportOptionOneListener(this));
            popupView.findViewById(R.id.type_2).setOnClickListener(
                    new ReportOptionTwoListener(this));
            popupView.findViewById(R.id.type_3).setOnClickListener(
                    new ReportOptionThreeListener(this));
            popupView.findViewById(R.id.type_4).setOnClickListener(
                    new ReportOptionFourListener(this));
            popupView.findViewById(R.id.type_5).setOnClickListener(
                    new ReportOptionFiveListener(this));
            popupView.setOnClickListener(new ReportPopupClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new ReportCancelListener(this));
        }

        public void show() {
            // A second show while open does nothing.
            if (!popup.isShowing()) {
                popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popup.update();
            }
        }

        public boolean isShowing() {

            return popup.isShowing();
        }

        public void dismiss() {

            // Safe to call before the popup was ever shown.
            if (popup != null && popup.isShowing()) {

                popup.dismiss();
            }
        }
    }


    /**
     * 置顶和图文固定标题
     *
     */
    class FeedAdapter extends BaseAdapter {
		/**
		 * Replaces the feed. The header is replaced even by null, so a page loses its sticky post
		 * when an answer has none. commentCount counts eleType "0" items again.
		 */
		public void setData(FeedResponse comment) {
			comments.clear();
			currentInfo = comment.sticky;
			comments.addAll(comment.items);

			synchronized (commentCount) {
				commentCount = 0;
				for (IssueDetail pi : comments) {
					if ("0".equals(pi.eleType)) {
						commentCount++;
					}
				}
			}

			notifyDataSetChanged();
		}

		public void appendData(FeedResponse comment) {
			// An append keeps the current header unless the answer carries a new one, and only the
			// new normal items are counted.
			if (comment.sticky != null) {
				currentInfo = comment.sticky;
			}
			comments.addAll(comment.items);
			synchronized (commentCount) {
				for (IssueDetail pi : comment.items) {
					if ("0".equals(pi.eleType)) {
						commentCount++;
					}
				}
			}
			notifyDataSetChanged();
		}

		public String findLastCursor() {
			// Paging cursor for the next page: the time of the last normal item. null when there
			// is none; callers send "0" for an empty feed.
			for (int cursor = comments.size() - 1; cursor >= 0; cursor--) {
				IssueDetail curInfo = comments.get(cursor);
				if ("0".equals(curInfo.eleType)) {
					return curInfo.time;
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
			// Matches the three types getItemViewType returns: header, comment and ad.
			return 3;
		}

        /**
         * The sticky header. When set it takes position 0 and shifts every comment down by one.
         */
        StickyPost currentInfo = null;

        /**
         * Colours loaded in the constructor. loadedCount holds the text_color_level_2 colour.
         */
        int highlightColor = 0;

        int loadedCount = 0;

        int itemNameColor = 0;

        int redColor = 0;

        int tabTextColor = 0;

        int descColor = 0;

        @Override
		public Object getItem(int position) {
            return getComment(position);
        }

        /**
         * 类型：专家置顶固定 HEADER
         */
		private final int TYPE_HEADER = 0;

        /**
         * 类型：普通用户评论 COMMENT
         */
		private final int TYPE_COMMENT = 1;

        /**
         * 类型：广告 AD
         */
        private final int TYPE_AD = 2;

        /**
         * The items of the page, normal posts and ads. The handler reads it directly for size and
         * cursor.
         */
        ArrayList<IssueDetail> comments;

        /**
         * 是否显示图文置顶
         */
        boolean pinned = false;

        /**
         * pinned goes to buildItemView as its loading flag (type prefix on titles).
         */
        public void setPinned(boolean isPinned) {
            pinned = isPinned;
        }

        /**
         * Only normal items are compared by rid, and only the first match is replaced.
         */
        public void replaceComment(IssueDetail comment) {
            for (int i = 0; i < comments.size(); i++) {
                IssueDetail ci = comments.get(i);
                if ("0".equals(ci.eleType)
                        && ci.rid.equals(comment.rid)) {
                    comments.set(i, comment);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * 1 with a header, else 0.
         */
        public int hasHeader() {
            return currentInfo != null ? 1 : 0;
        }
        /**
         * 评论总数
         */
        Integer commentCount = 0;


        /**
         * Count of normal items, kept by setData and appendData.
         */
        public int getCommentCount() {
            return commentCount;
        }

        FeedAdapter() {
            comments = new ArrayList<IssueDetail>();
            highlightColor = getResources().getColor(
                    R.color.comment_zan_highlight);
            loadedCount = getResources().getColor(
                    R.color.text_color_level_2);
            itemNameColor = getResources().getColor(R.color.line_item_name_color);
            redColor = getResources().getColor(R.color.red_text);
            tabTextColor = getResources().getColor(R.color.tab_current_text_v2);
            descColor = getResources().getColor(R.color.line_item_desc_color);
        }

        @Override
        public int getCount() {
            // Items plus one row for the header when present. Example: a header and 3 items give
            // 4.
            return comments.size() + (currentInfo == null ? 0 : 1);
        }

        public IssueDetail getComment(int position) {
            // Moves past the header row. Example: with a header, position 1 gives comments[0] and
            // position 0 gives null.
            if (currentInfo != null) {
                position--;
            }
            if (position >= 0 && comments != null
                    && position < comments.size()) {
                return comments.get(position);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header when one exists. Normal items are comments, and anything
            // else renders as a hidden ad row.
            if (position == 0 && currentInfo != null) {
                return TYPE_HEADER;
            }
            IssueDetail comment = getComment(position);
            if (comment != null && "0".equals(comment.eleType)) {
                return TYPE_COMMENT;
            }
            return TYPE_AD;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                return buildHeader(currentInfo, convertView, parent);
            } else if (type == TYPE_COMMENT) {
                return buildItemView(getComment(position), pinned, parent);
            } else {
                return buildAdItem(position, convertView, parent);
            }

        }

        // 广告条目目前始终隐藏
        private View buildAdItem(int position, View convertView, ViewGroup parent) {
            // The row is inflated only to be hidden at once.
            View view = inflater.inflate(R.layout.ad_item, parent, false);
            viewPager.getCurrentItem();
            Ad ad = getComment(position).ad;
            view.setVisibility(View.GONE);
            return view;
        }



    }

    private View buildHeader(StickyPost info, View convertView,
            ViewGroup parent) {
        // Builds the sticky post row: author, admin badge, title, time, text and up to eight
        // thumbnails. It needs info and its userInfo and stickyInfo to be non-null.
        View view = inflater.inflate(R.layout.sticky_item, parent,
                false);
        ImageView headIcon = (ImageView) view.findViewById(R.id.head);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        View isAdmin = view.findViewById(R.id.isadmin);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView timeView = (TextView) view.findViewById(R.id.time);
        TextView contentView = (TextView) view.findViewById(R.id.content);

        TableLayout imgContainer = (TableLayout) view
                .findViewById(R.id.imgContainer);
        ImageView img1 = (ImageView) view.findViewById(R.id.img1);
        ImageView img2 = (ImageView) view.findViewById(R.id.img2);
        ImageView img3 = (ImageView) view.findViewById(R.id.img3);
        ImageView img4 = (ImageView) view.findViewById(R.id.img4);
        ImageView img5 = (ImageView) view.findViewById(R.id.img5);
        ImageView img6 = (ImageView) view.findViewById(R.id.img6);
        ImageView img7 = (ImageView) view.findViewById(R.id.img7);
        ImageView img8 = (ImageView) view.findViewById(R.id.img8);
        ArrayList<ImageView> pstImageViews = new ArrayList<ImageView>();
        pstImageViews.add(img1);
        pstImageViews.add(img2);
        pstImageViews.add(img3);
        pstImageViews.add(img4);
        pstImageViews.add(img5);
        pstImageViews.add(img6);
        pstImageViews.add(img7);
        pstImageViews.add(img8);
        // Avatar choice: the custom thumb, else the other head picture, else the default head.
        if (info.userInfo.ossThumb != null
                && !TextUtils.isEmpty(info.userInfo.ossThumb
                        .url)) {
        	avatarLoader.display(info.userInfo.ossThumb.url, headIcon,
                    avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, info.userInfo.ossThumb.etag ));
        } else if (info.userInfo.ossHead != null
                && !TextUtils
                        .isEmpty(info.userInfo.ossHead
                                .url)) {
        	avatarLoader.display(
                    info.userInfo.ossHead.url,
                    headIcon,
                    avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, info.userInfo.ossHead.etag ));
        } else {
            headIcon.setImageResource(R.drawable.default_head);
        }
        nameView.setText(info.userInfo.name2);
        if ("1".equals(info.userInfo.isAdmin)) {
            isAdmin.setVisibility(View.VISIBLE);
        } else {
            isAdmin.setVisibility(View.GONE);
        }
        titleView.setText(info.stickyInfo.title);
        // stickyInfo.time must be numeric text for Long.parseLong.
        timeView.setText(DateUtils.formatTimeSmart(Long.parseLong(info.stickyInfo.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
        contentView.setText(info.stickyInfo.content);


        // Thumbnails follow the post-row rules: unused slots invisible, the second row gone with
        // four or fewer.
        if (info.stickyInfo.thumbImages != null
                && info.stickyInfo.thumbImages.size() != 0) {
            imgContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < info.stickyInfo.thumbImages.size(); i++) {
                ImageRef pstImage = info.stickyInfo.thumbImages.get(i);
                pstImageViews.get(i).setVisibility(View.VISIBLE);
                appCache.display(pstImage.url,
                        pstImageViews.get(i),
                        appCache.new DisplayOptions(R.drawable.no_image, -1, -1, pstImage.etag));

            }
            for(int i=info.stickyInfo.thumbImages.size();i<8;i++){
                pstImageViews.get(i).setVisibility(View.INVISIBLE);
            }
            if(info.stickyInfo.thumbImages.size()<=4){
                for(int i = 4;i < 8;i++){
                    pstImageViews.get(i).setVisibility(View.GONE);
                }
            }
        } else {
            imgContainer.setVisibility(View.GONE);
        }
        // Taps open md5Images starting at the tapped index, while the thumbnails come from
        // thumbImages.
        if (info.stickyInfo.md5Images!= null) {
            for (int i = 0; i < info.stickyInfo.md5Images.size(); i++) {
                ImageView imageView = pstImageViews.get(i);
                imageView.setTag(info.stickyInfo.md5Images);
                imageView.setTag(R.id.tag_data_first, i);
                imageView
                        .setOnClickListener(imageClickListener);
            }
        }


        // Without a url the row does nothing on tap. Otherwise it opens the url in ActWebView.
        if (TextUtils.isEmpty(info.stickyInfo.url)) {
            view.setOnClickListener(null);
        } else {
            view.setTag(info);
            view.setOnClickListener(new StickyItemClickListener(this));
        }
        return view;
    }





	/**
	 * what codes for ResultHandler. 4, 5 and 6 load a page 1 to 3 feed; 7 and 8 load its next
	 * page. 97 to 99 are the hot page's issue info, 100 to 102 that of pages 1 to 3. 103 to 105
	 * load the hot feed, and 106 to 108 its next page.
	 */
	public static final int MSG_REFRESH_FEED_FACE = 4;
	public static final int MSG_REFRESH_FEED_DATA = 5;
	public static final int MSG_REFRESH_FEED_DATA_ERROR = 6;
	public static final int MSG_LOAD_MORE_FEED = 7;
	public static final int MSG_LOAD_MORE_FEED_DATA = 8;
	public static final int MSG_RELOAD_ALL = 28;
	public static final int MSG_POST_ACTION = 29;
	/**
	 * Toast of obj when present. It also closes any progress dialog, so report and action answers
	 * end the spinner.
	 */
	public static final int MSG_SHOW_TOAST = 34;
	private static final int MSG_POST_LOADED = 67;
	/**
	 * Search: 72 starts and 73 answers the first page; 74 starts and 75 answers the next page.
	 */
	private static final int COMMAND_REFRESH = 72;
	private static final int COMMAND_REFRESH_DATA = 73;
	private static final int COMMAND_LOAD_MORE = 74;
	private static final int COMMAND_DATA = 75;
	/**
	 * Sent by the pay dialogs with a TextTriple. arg1 2 means paid pictures, anything else buys
	 * the post.
	 */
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
	/**
	 * 117 is too few eggs and offers recharge. 118 is an invalid reply and toasts obj. 119 is an
	 * expired login and logs out with its message.
	 */
	private static final int COMMAND_NEWRERR = 117;
	protected static final int COMMAND_FOLLOW_POST_BUY_ERROR = 118;
	private static final int MSG_LOGIN_EXPIRED = 119;

	/**
	 * arg1 values of the issue-info messages. Both make the handler reload the feed
	 * unconditionally; 0 reloads only when needed.
	 */
	private static final int TYPE_CM = 1;
	private static final int TYPE_QQDQ = 2;

	/**
	 * Whole reload of the current tab, as after a long absence: tab 0 through 97, the others
	 * through 100 with the tab index.
	 */
	void reloadAll() {
		// Does nothing before the pager exists. arg1 2 forces the feed reload after the issue
		// info.
		if (viewPager == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.arg1 = 2;
		if (viewPager.getCurrentItem() == 0) {
			msg.what = MSG_LOAD_HISTORY_ISSUE_TOP_LIST;
		} else {
			msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
			msg.obj = "" + viewPager.getCurrentItem();
		}
		handler.sendMessage(msg);
	}

	/**
	 * A search has answered: the result list shows in place of the pages.
	 */
	void onQueryRefreshed() {
		// The result list stays up even when the search found nothing, because
		// setFilterVisible(true) shows it.
		refreshing = false;
		rootView.findViewById(R.id.contentFrame).setVisibility(View.GONE);
		setFilterVisible(true);
	}

	private void openTab(int index) {
		// Open search results close first, so the chosen page is visible.
		if (isFilterShown()) {
			hideFilter();
		}
		viewPager.setCurrentItem(index);
	}

	/** Pull-down on the hot tab: issue info again, then its feed (97, arg1 2). */
	static class HotRefreshListener implements OnRefreshListener {
		/**
		 * Holds the fragment strongly. It lives as long as its list, which the fragment owns.
		 */
		final FragCaiyouquan fragment;

		HotRefreshListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_HISTORY_ISSUE_TOP_LIST;
			// TYPE_QQDQ (2) makes the 98 handler reload the hot feed after the issue info.
			msg.arg1 = TYPE_QQDQ;
			fragment.handler.sendMessage(msg);
		}
	}

	/** Pull-up on the hot tab: its next page (106). */
	static class HotLoadMoreListener implements OnRefreshListener {
		final FragCaiyouquan fragment;

		HotLoadMoreListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			// 106 loads the hot feed's next page after its last cursor.
			fragment.handler.sendEmptyMessage(COMMAND_REQUEST_TOP_WCH);
		}
	}

	/** Pull-down on tabs 1 to 3: their issue info again, then the feed (100, arg1 2). */
	static class TopicRefreshListener implements OnRefreshListener {
		final FragCaiyouquan fragment;

		TopicRefreshListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_SSQ_ISSUE_TOP_LIST;
			msg.arg1 = TYPE_QQDQ;
			// The tab comes from the page showing when the pull fires, which is why one listener
			// serves pages 1 to 3.
			msg.obj = "" + fragment.viewPager.getCurrentItem();
			fragment.handler.sendMessage(msg);
		}
	}

	/** Pull-up on tabs 1 to 3: the next page (7). */
	static class TopicLoadMoreListener implements OnRefreshListener {
		final FragCaiyouquan fragment;

		TopicLoadMoreListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.handler.sendEmptyMessage(MSG_LOAD_MORE_FEED);
		}
	}

	/** Pull-down on the search results: the search again from its start (72). */
	static class FilterRefreshListener implements OnRefreshListener {
		final FragCaiyouquan fragment;

		FilterRefreshListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.handler.sendEmptyMessage(COMMAND_REFRESH);
		}
	}

	/** Pull-up on the search results: their next page (74). */
	static class FilterPullListener implements OnRefreshListener {
		final FragCaiyouquan fragment;

		FilterPullListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.handler.sendEmptyMessage(COMMAND_LOAD_MORE);
		}
	}

	/** Issue info of the hot tab (98/99). */
	static class PageLoader extends Thread {
		/**
		 * tag is handed to fetchLotteryInfo and returns as arg1 on the 98 message.
		 */
		final FragCaiyouquan fragment;
		final int tag;

		PageLoader(FragCaiyouquan fragment, int tag) {
			this.fragment = fragment;
			this.tag = tag;
		}

		@Override
		public void run() {
			try {
				// Asks with the saved max issue of page "0" and the saved hot version.
				fragment.fetchLotteryInfo(AppPreferences.getCircleTagMaxIssue("0"),
						AppPreferences.getCircleToutiaoMaxVersion(), tag);
			} finally {
				// Clears the guard even after an exception, so the next load can start.
				fragment.loadingHot = false;
			}
		}
	}

	/** First page of the hot tab for an issue (104/105). */
	static class IssueLoader extends Thread {
		final FragCaiyouquan fragment;
		final String issue;

		IssueLoader(FragCaiyouquan fragment, String issue) {
			this.fragment = fragment;
			this.issue = issue;
		}

		@Override
		public void run() {
			try {
				// Count "0" asks for the first page. The success message is 104, with arg1 0
				// naming page 0.
				fragment.fetchTrendPage(issue, AppPreferences.getCircleToutiaoMaxVersion(), "0",
						MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA, MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA_ERROR);
			} finally {
				fragment.issueLoading = false;
			}
		}
	}

	/** Next page of the hot tab, after its last post (107/108). */
	static class CircleMenuAdapter extends Thread {
		final FragCaiyouquan fragment;
		final String issue;

		CircleMenuAdapter(FragCaiyouquan fragment, String issue) {
			this.fragment = fragment;
			this.issue = issue;
		}

		@Override
		public void run() {
			try {
				// The cursor is read on this worker thread from the hot feed's list. An empty feed
				// sends "0".
				String cursor = fragment.hotAdapter.comments.size() == 0 ? "0" : fragment.hotAdapter.findLastCursor();
				fragment.fetchTrendPage(issue, AppPreferences.getCircleToutiaoMaxVersion(), cursor,
						MSG_LOAD_DATA_TJYD_DOWN, MSG_LOAD_DATA_TJYD_DOWN_ERROR);
			} finally {
				fragment.loadingLaomuji = false;
			}
		}
	}

	/** Issue info of tab 1 to 3 (101/102). */
	static class IssueListLoader extends Thread {
		final FragCaiyouquan fragment;
		final String tab;
		final int tag;

		IssueListLoader(FragCaiyouquan fragment, String tab, int tag) {
			this.fragment = fragment;
			this.tab = tab;
			this.tag = tag;
		}

		@Override
		public void run() {
			try {
				// Asks with this tab's saved max issue and max time.
				fragment.fetchTagNumbers(AppPreferences.getCircleTagMaxIssue(tab), tab,
						AppPreferences.getCircleTagMaxTime(tab), tag);
			} finally {
				fragment.releaseSeenId(tab);
			}
		}
	}

	/** First page of tab 1 to 3 for an issue (5/6). */
	static class DetailLoader extends Thread {
		final FragCaiyouquan fragment;
		final String issue;
		final String tab;

		DetailLoader(FragCaiyouquan fragment, String issue, String tab) {
			this.fragment = fragment;
			this.issue = issue;
			this.tab = tab;
		}

		@Override
		public void run() {
			try {
				// Cursor "0" asks for the first page. arg1 on the answer names the tab.
				fragment.fetchTagPage(issue, tab, "0", MSG_REFRESH_FEED_DATA, MSG_REFRESH_FEED_DATA_ERROR);
			} finally {
				fragment.releaseSeenId(tab);
			}
		}
	}

	/** Next page of tab 1 to 3 after the given cursor (8/6). */
	static class TagDetailLoader extends Thread {
		final FragCaiyouquan fragment;
		final String issue;
		final String tab;
		final String cursor;

		TagDetailLoader(FragCaiyouquan fragment, String issue, String tab, String cursor) {
			this.fragment = fragment;
			this.issue = issue;
			this.tab = tab;
			this.cursor = cursor;
		}

		@Override
		public void run() {
			try {
				// Failures reuse the first-page error code, which toasts busy and ends the
				// refresh.
				fragment.fetchTagPage(issue, tab, cursor, MSG_LOAD_MORE_FEED_DATA, MSG_REFRESH_FEED_DATA_ERROR);
			} finally {
				fragment.releaseSeenId(tab);
			}
		}
	}

	/** A search from its first page (73). */
	static class FilterSearchThread extends Thread {
		final FragCaiyouquan fragment;
		final UserInfo filter;

		FilterSearchThread(FragCaiyouquan fragment, UserInfo filter) {
			this.fragment = fragment;
			this.filter = filter;
		}

		@Override
		public void run() {
			try {
				// Cursor "0" for the first page, written into the shared filter before the
				// request.
				filter.author = "0";
				fragment.requestPostList(filter, COMMAND_REFRESH_DATA);
			} finally {
				fragment.refreshing = false;
			}
		}
	}

	/** The next page of a search, after its last post (75). */
	static class FilterRefreshThread extends Thread {
		final FragCaiyouquan fragment;
		final UserInfo filter;

		FilterRefreshThread(FragCaiyouquan fragment, UserInfo filter) {
			this.fragment = fragment;
			this.filter = filter;
		}

		@Override
		public void run() {
			try {
				// The cursor is the rid of the last normal result, or "0" when there is none.
				String last = fragment.adapter.findLastTopicId();
				filter.author = last == null ? "0" : last;
				fragment.requestPostList(filter, COMMAND_DATA);
			} finally {
				fragment.refreshing = false;
			}
		}
	}

	/** Sends a post action (like, favourite) and reports through the handler. */
	static class ActionTask extends Thread {
		final FragCaiyouquan fragment;
		final IssueDetail info;
		final int actionType;

		ActionTask(FragCaiyouquan fragment, IssueDetail info, int actionType) {
			this.fragment = fragment;
			this.info = info;
			this.actionType = actionType;
		}

		@Override
		public void run() {
			// Unguarded: every tap starts its own request.
			fragment.sendActionRequest(info, actionType);
		}
	}

	/** Sends a report of a post. */
	static class DealingThread extends Thread {
		final FragCaiyouquan fragment;
		final String rid;
		final String type;

		DealingThread(FragCaiyouquan fragment, String rid, String type) {
			this.fragment = fragment;
			this.rid = rid;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				// The finally below lets a new report start once this one ends.
				fragment.requestDealing(rid, type);
			} finally {
				fragment.dealing = false;
			}
		}
	}

	static class BuyPostThread extends Thread {
		final FragCaiyouquan fragment;
		final TextTriple params;

		BuyPostThread(FragCaiyouquan fragment, TextTriple params) {
			this.fragment = fragment;
			this.params = params;
		}

		@Override
		public void run() {
			try {
				// The guard clears even when the request throws.
				fragment.requestBuyPost(params);
			} finally {
				fragment.mBuyPostRunning = false;
			}
		}
	}

	static class PayForPostThread extends Thread {
		final FragCaiyouquan fragment;
		final TextTriple params;

		PayForPostThread(FragCaiyouquan fragment, TextTriple params) {
			this.fragment = fragment;
			this.params = params;
		}

		@Override
		public void run() {
			try {
				// The guard clears even when the request throws.
				fragment.requestPayForPost(params);
			} finally {
				fragment.mPayForPostRunning = false;
			}
		}
	}

	/** Loads a post afresh; the handler opens it with its comments (MSG_POST_LOADED). */
	static class LoadPostThread extends Thread {
		final FragCaiyouquan fragment;
		final IssueDetail post;

		LoadPostThread(FragCaiyouquan fragment, IssueDetail post) {
			this.fragment = fragment;
			this.post = post;
		}

		@Override
		public void run() {
			// Unguarded: each call starts its own fetch.
			fragment.requestPost(post);
		}
	}

	/** A post's task, as ActViewUserZhouYueBang.runPostTask runs it: its like (action type 1). */
	static class PostTaskThread extends ActionTask {
		PostTaskThread(FragCaiyouquan fragment, IssueDetail post) {
			// Fixes the action type at 1.
			super(fragment, post, 1);
		}
	}

	/** The refresh button: the current tab again, with the spinning icon. */
	static class RefreshClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		RefreshClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The icon spins until completeRefresh, which the reload's answer triggers.
			fragment.startRefreshAnimation();
			fragment.reloadAll();
		}
	}

	/** Opens a post with its comments; the answer comes back to onActivityResult. */
	static class CommentClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		CommentClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// A view without a post does nothing.
			IssueDetail item = (IssueDetail) v.getTag();
			if (item == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ActComment.class);
			intent.putExtra("postinfo", item.toJson());
			// Request code pageIndex (1), so onActivityResult swaps in the post ActComment hands
			// back.
			fragment.startActivityForResult(intent, fragment.pageIndex);
		}
	}

	/** Like: counted at once, then sent (action type 1). */
	static class ZanClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		ZanClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			IssueDetail item = (IssueDetail) v.getTag();
			if (item == null || !fragment.checkLogin()) {
				return;
			}
			// Optimistic: the like is marked and counted before the request. Example: "7" becomes
			// "8", and a count that does not parse becomes "1". A rejected like clears the mark
			// through sendActionRequest, but the raised count stays until the data reloads.
			UserSession.setSocialActionDone(1, item.rid);
			try {
				item.goodTimes = "" + (Integer.parseInt(item.goodTimes) + 1);
			} catch (NumberFormatException e) {
				item.goodTimes = "1";
			}
			fragment.refreshAdapters();
			fragment.requestAction(item, 1);
		}
	}

	/** A picture of a post: the pictures from the tapped one. */
	static class ImageClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		ImageClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// Without a stored index the viewer opens at the first picture.
			Object index = v.getTag(R.id.tag_data_first);
			fragment.showPictures((ArrayList<ImageRef>) v.getTag(), index == null ? 0 : (Integer) index);
		}
	}

	/** Avatar or name: the author's page. */
	static class AuthorClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		AuthorClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Head and name carry the user under tag_data_first. A view without one does nothing.
			UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_first);
			if (user != null) {
				fragment.viewUser(user);
			}
		}
	}

	/** An issue of the issue menu: the feeds of that issue. */
	static class IssueItemClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		IssueItemClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Closes the menu, shows the chosen issue, then loads it: page 0 through 103 and other
			// pages through 4, both with the issue as obj.
			TagItem issue = (TagItem) v.getTag();
			fragment.actionHandler.dismiss();
			fragment.setCurrentIssue(issue.issueNo);
			Message msg = Message.obtain();
			msg.obj = issue.issueNo;
			msg.what = fragment.viewPager.getCurrentItem() == 0 ? MSG_LOAD_WCH_ISSUE_TOP_LIST : MSG_REFRESH_FEED_FACE;
			fragment.handler.sendMessage(msg);
		}
	}

	class IssueMenuDismissListener implements PopupWindow.OnDismissListener {
		final IssueMenuPopup popup;

		IssueMenuDismissListener(IssueMenuPopup popup) {
			this.popup = popup;
		}

		@Override
		public void onDismiss() {
			// Hides the menu list on every dismiss, so show can fade it in again.
			listView2.setVisibility(View.GONE);
		}
	}

	/** A tap beside the issue list closes the menu. */
	static class IssueMenuContentClickListener implements View.OnClickListener {
		final IssueMenuPopup popup;

		IssueMenuContentClickListener(IssueMenuPopup popup) {
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			// Taps on the menu's backdrop close it.
			popup.dismiss();
		}
	}

	/** The issue title: the issue menu. */
	static class LotteryClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		LotteryClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Opens the issue menu filled from topicList.
			fragment.actionHandler.show();
		}
	}

	/** The filter tab: opens or closes the search panel. */
	static class AssetClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		AssetClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// With the tag panel open, a tap closes it, and also hides the results when none are
			// showing or the search found nothing. With it closed, a tap hides the pages and shows
			// the results and the panel.
			if (fragment.rootView.findViewById(R.id.filter_content).getVisibility() == View.VISIBLE) {
				fragment.hideFilterContent();
				if (!fragment.isFilterShown() || fragment.adapter.getCount() == 0) {
					fragment.hideFilter();
				}
			} else {
				fragment.rootView.findViewById(R.id.contentFrame).setVisibility(View.GONE);
				fragment.setFilterVisible(true);
				fragment.showFilterContent();
			}
		}
	}

	/** Tab 0. */
	static class HotClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		HotClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Page 0. The three listeners below open pages 1, 2 and 3 the same way.
			fragment.openTab(0);
		}
	}

	/** Tab 1. */
	static class HotTabFragment implements View.OnClickListener {
		final FragCaiyouquan fragment;

		HotTabFragment(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openTab(1);
		}
	}

	/** Tab 2. */
	static class YuceTabFragment implements View.OnClickListener {
		final FragCaiyouquan fragment;

		YuceTabFragment(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openTab(2);
		}
	}

	/** Tab 3. */
	static class CaiyouTabListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		CaiyouTabListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openTab(3);
		}
	}

	/** The post button: choose what to post; the answer (request code 3) reloads tab 1. */
	static class MenuRightListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		MenuRightListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Only a logged-in user can post. Request code pageCount (3) lets onActivityResult
			// reload page 1 afterwards.
			if (fragment.checkLogin()) {
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), ActPostTypeSelect.class);
				fragment.startActivityForResult(intent, fragment.pageCount);
			}
		}
	}

	/** The left title button: the user's assets. */
	static class MenuLeftListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		MenuLeftListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Opens the asset screen with its analytics report.
			fragment.openAsset();
		}
	}

	static class LoginDialogListener implements android.content.DialogInterface.OnClickListener {
		final FragCaiyouquan fragment;

		LoginDialogListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Any button wired to this listener opens login; the dialog uses it for its confirm
			// button only.
			fragment.openLogin();
		}
	}

	/** The search button: the chosen tags as a new search. */
	static class SearchClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		SearchClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Copies the button's three slots into the filter: number tag, type and master flag.
			fragment.queryParams.date = (String) v.getTag(R.id.tag_data_first);
			fragment.queryParams.description = (String) v.getTag(R.id.tag_data_second);
			fragment.queryParams.extra = (String) v.getTag(R.id.tag_data_third);
			// Clears the version saved from the previous result, so a new search starts fresh.
			fragment.queryParams.category = null;
			fragment.runFilterSearch(fragment.queryParams);
		}
	}

	/**
	 * One choice of a group: selects it alone (or clears it when it was selected) and writes its
	 * tag into the search button under the given key.
	 */
	static void chooseFilterItem(FragCaiyouquan fragment, View v, int key) {
		// group is the tag view's own group list, and the button gets the choice under key.
		@SuppressWarnings("unchecked")
		ArrayList<TextView> group = (ArrayList<TextView>) v.getTag(R.id.tag_data_first);
		View searchButton = (View) v.getTag(R.id.tag_data_second);
		// Tapping a selected item clears it. Tapping another selects it alone.
		boolean select = !v.isSelected();
		for (TextView item : group) {
			// Only group members that carry a plain String tag are cleared, which leaves the
			// master toggle (no plain tag) alone.
			if (item.getTag(R.id.tag_data_first) == group && item.getTag() instanceof String && item != v) {
				item.setSelected(false);
			}
		}
		v.setSelected(select);
		// The slot gets the item's key, or null when it was cleared.
		searchButton.setTag(key, select ? v.getTag() : null);
		fragment.updateSearchButtonText(searchButton);
	}

	static class FilterItemClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		FilterItemClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Number tags go to the button's first slot.
			chooseFilterItem(fragment, v, R.id.tag_data_first);
		}
	}

	/** 规律 or 图纸. */
	static class TypeItemClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		TypeItemClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The type goes to the second slot.
			chooseFilterItem(fragment, v, R.id.tag_data_second);
		}
	}

	/** 大师: on or off, apart from 规律 and 图纸. */
	static class TypeAllClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		TypeAllClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			View searchButton = (View) v.getTag(R.id.tag_data_second);
			v.setSelected(!v.isSelected());
			// The master flag is "1" when on and null when off, in the third slot.
			searchButton.setTag(R.id.tag_data_third, v.isSelected() ? "1" : null);
			fragment.updateSearchButtonText(searchButton);
		}
	}

	/** The masters of a number tag. */
	static class DashiClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		DashiClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Searches the masters of the stored number tag. The type chosen in the previous
			// search stays in the filter.
			fragment.queryParams.date = (String) v.getTag(R.id.tag_data_first);
			fragment.queryParams.extra = "1";
			fragment.runFilterSearch(fragment.queryParams);
		}
	}

	/** Favourite (action type 3). */
	static class ShareTagClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		ShareTagClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Favourite is sent with no local change first. Its local state is kept even when
			// rejected (see sendActionRequest).
			IssueDetail item = (IssueDetail) v.getTag();
			if (item != null && fragment.checkLogin()) {
				fragment.requestAction(item, 3);
			}
		}
	}

	/** Report: the popup of report reasons for this post. */
	static class ReportTagClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		ReportTagClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.checkLogin()) {
				// Remembers the post, then opens the reasons. A reason tap reports currentItem.
				fragment.currentItem = (IssueDetail) v.getTag();
				fragment.banner.show();
			}
		}
	}

	/** The author's reward page. */
	static class RewardClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		RewardClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The reward button carries the author. It needs a logged-in user.
			UserInfo2 user = (UserInfo2) v.getTag();
			if (user != null && fragment.checkLogin()) {
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), ActDashangAmountSelect.class);
				intent.putExtra("toUpk", user.userPk2);
				intent.putExtra("toName", user.name2);
				fragment.startActivity(intent);
			}
		}
	}

	/** A paid post: the buy dialog, whose choice comes back as 92. */
	static class PostPayClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		PostPayClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Passes the post's issue, the two ids from the button's slots and the author id to
			// the buy dialog.
			IssueDetail item = (IssueDetail) v.getTag();
			if (fragment.checkLogin()) {
				com.talvator.dgjqxc.bean.post.PostDialogs.showCardDialog(fragment.getActivity(), fragment.handler,
						(ViewGroup) fragment.rootView, item.issue, (String) v.getTag(R.id.tag_data_first),
						(String) v.getTag(R.id.tag_data_second), item.user == null ? null : item.user.userPk2, "");
			}
		}
	}

	/** A paid append: the buy dialog for the append. */
	static class AppendPayClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		AppendPayClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The whole post is read from the third slot, as the append button stores it there.
			IssueDetail item = (IssueDetail) v.getTag(R.id.tag_data_third);
			if (fragment.checkLogin()) {
				com.talvator.dgjqxc.bean.post.PostDialogs.showCardDialog(fragment.getActivity(), fragment.handler,
						(ViewGroup) fragment.rootView, item.issue, (String) v.getTag(R.id.tag_data_first),
						(String) v.getTag(R.id.tag_data_second), item.user == null ? null : item.user.userPk2, "");
			}
		}
	}

	/** Paid pictures (规律/图纸): the award dialog, whose choice comes back as 92 with arg1 2. */
	static class PayClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		PayClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Passes subType, issue, both ids and the author id to the award dialog.
			IssueDetail item = (IssueDetail) v.getTag();
			if (fragment.checkLogin()) {
				com.talvator.dgjqxc.bean.post.PostDialogs.showAwardDialog(fragment.getActivity(), fragment.handler,
						(ViewGroup) fragment.rootView, (String) v.getTag(R.id.tag_data_forth), item.issue,
						(String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second),
						item.user == null ? null : item.user.userPk2);
			}
		}
	}

	/** The pinned post: its page. */
	static class StickyItemClickListener implements View.OnClickListener {
		final FragCaiyouquan fragment;

		StickyItemClickListener(FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Opens the sticky post's url with its title. Only rows that have a url get this
			// listener.
			StickyPost sticky = (StickyPost) v.getTag();
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ActWebView.class);
			intent.putExtra("url", sticky.stickyInfo.url);
			intent.putExtra("title", sticky.stickyInfo.title);
			fragment.startActivity(intent);
		}
	}

	/** A report reason: reports the post with that type. */
	static class ReportOptionListener implements View.OnClickListener {
		final PendingActionHolder holder;
		final String type;

		ReportOptionListener(PendingActionHolder holder, String type) {
			this.holder = holder;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Closes the popup first. With no remembered post nothing is reported.
			holder.dismiss();
			FragCaiyouquan fragment = holder.fragment();
			if (fragment.currentItem != null) {
				fragment.startDealing(fragment.currentItem.rid, type);
			}
		}
	}

	/**
	 * The five subclasses fix the reason type "1" to "5" for options type_1 to type_5.
	 */
	static class ReportOptionOneListener extends ReportOptionListener {
		ReportOptionOneListener(PendingActionHolder holder) {
			super(holder, "1");
		}
	}

	static class ReportOptionTwoListener extends ReportOptionListener {
		ReportOptionTwoListener(PendingActionHolder holder) {
			super(holder, "2");
		}
	}

	static class ReportOptionThreeListener extends ReportOptionListener {
		ReportOptionThreeListener(PendingActionHolder holder) {
			super(holder, "3");
		}
	}

	static class ReportOptionFourListener extends ReportOptionListener {
		ReportOptionFourListener(PendingActionHolder holder) {
			super(holder, "4");
		}
	}

	static class ReportOptionFiveListener extends ReportOptionListener {
		ReportOptionFiveListener(PendingActionHolder holder) {
			super(holder, "5");
		}
	}

	/** Backdrop and cancel close the report popup. */
	static class ReportPopupClickListener implements View.OnClickListener {
		final PendingActionHolder holder;

		ReportPopupClickListener(PendingActionHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			holder.dismiss();
		}
	}

	/**
	 * Cancel behaves like a tap on the backdrop.
	 */
	static class ReportCancelListener extends ReportPopupClickListener {
		ReportCancelListener(PendingActionHolder holder) {
			super(holder);
		}
	}

	/** Too few eggs: recharge. */
	static class RechargeClickListener implements android.content.DialogInterface.OnClickListener {
		final FragCaiyouquan fragment;

		/**
		 * Only the fragment is kept. The handler argument is not stored.
		 */
		RechargeClickListener(ResultHandler handler, FragCaiyouquan fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ActRecharge.class);
			fragment.startActivity(intent);
		}
	}

	/**
	 * Runs every result and request on the looper of the thread that made it, here the main thread
	 * in onCreate. It holds the fragment weakly, so messages still queued after the fragment is
	 * gone are dropped.
	 */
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
			// Each case handles one what code. Data cases read arg1 as the page index or the load
			// tag.
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				if (msg.obj != null) {
					ToastUtil.showToastText(activity.getActivity(), (String) msg.obj);
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// Feed load of the current page 1 to 3 (page 0 is ignored). The issue comes from obj
			// or the saved max issue, becomes the page's pageTags entry and the title, and starts
			// DetailLoader. The progress dialog opened here is closed by 5 or 6.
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
						activity.setCurrentIssue(activity.pageTags[position]);
						activity.startDetailLoad(activity.pageTags[position],""+position);
					}
				}
				break;
			// First feed page of tab arg1. obj null (a state other than "1") only ends the
			// refresh.
			case MSG_REFRESH_FEED_DATA:
				if (msg.obj != null) {
					AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
					FeedAdapter fa = activity.adapterMap.get("" + msg.arg1);

					if (fa != null) {
						fa.setData((FeedResponse) msg.obj);
						activity.scrollListToTop(msg.arg1);
					}

					// When the page shows the newest saved issue, it records that issue as seen,
					// saves the first item's time as the tab's max time and clears the tab's new
					// badge. Example: pageTags[2] "105" with saved max "105" clears badge 2.
					if (AppPreferences.getCircleTagMaxIssue("" + msg.arg1).equals(
							activity.pageTags[msg.arg1])) {
						AppPreferences.saveCircleTagNewestIssue("" + msg.arg1,
								activity.pageTags[msg.arg1]);
						if (fa != null && fa.comments.size() > 0) {
							String lastCursor = fa.comments.get(0).time;
							AppPreferences.saveCircleTagMaxTime("" + msg.arg1, lastCursor);

						}
						if ((1 == msg.arg1)) {
							activity.setTagNewVisible("1",false);
						} else if ((2 == msg.arg1)) {
							activity.setTagNewVisible("2",false);
						} else if (3 == msg.arg1) {
							activity.setTagNewVisible("3",false);
							activity.rootView.findViewById(
									R.id.caiyou_tag_new).setVisibility(
									View.GONE);
						}
					}

				}
				// Runs for empty answers too, so pulls always end.
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_REFRESH_FEED_DATA_ERROR:
				ToastUtil.showToastResId(activity.getActivity(),
						R.string.system_busy);
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// Next page of the current page 1 to 3. Without a known issue it uses the saved max
			// issue.
			case MSG_LOAD_MORE_FEED:
				if (activity.viewPager != null) {
					int position = activity.viewPager.getCurrentItem();
					if (position != 0) {
						if (TextUtils.isEmpty(activity.pageTags[position])) {
							activity.pageTags[position] = AppPreferences.getCircleTagMaxIssue("" + position);
						}
						activity.startTagDetailLoad(activity.pageTags[position], "" + position);
					}
				}
				break;
			// An empty next page toasts that the end was reached.
			case MSG_LOAD_MORE_FEED_DATA:
				if (msg.obj != null) {
					AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
					FeedAdapter fa = activity.adapterMap.get("" + msg.arg1);
					FeedResponse data = (FeedResponse) msg.obj;
					if (fa != null) {
						fa.appendData(data);
					}
					if (data.items == null || data.items.size() == 0) {
						ToastUtil.showToastResId(activity.getActivity(),
								R.string.str_caiyouquan_data_last);
					}
				}
				activity.completeRefresh();
				break;
			case MSG_RELOAD_ALL:
				activity.reloadAll();
				break;
			// Lets other code post an action through the handler: obj is the post and arg1 the
			// action type.
			case MSG_POST_ACTION:
				activity.requestAction((IssueDetail) msg.obj, msg.arg1);
				break;
			// Opens the freshly loaded post with comments. Request code pageIndex sends its
			// changes back through onActivityResult.
			case MSG_POST_LOADED:
				Intent intent = new Intent();
				intent.setClass(activity.getActivity(), ActComment.class);
				intent.putExtra("postinfo", ((IssueDetail) msg.obj).toJson());
				activity.startActivityForResult(intent, activity.pageIndex);
				break;
			case COMMAND_REFRESH:
				activity.runFilterSearch(activity.queryParams);
				break;
			// The master link shows when this search was not for masters and the results have
			// some. It keeps data.type, the searched tag key, for DashiClickListener.
			case COMMAND_REFRESH_DATA:
				if (msg.obj != null) {
					FeedResponse data = (FeedResponse) msg.obj;
					if (!"1".equals(data.isDashi) && "1".equals(data.hasDashi)) {
						activity.updateDashiTag(true, data.type);
					} else {
						activity.updateDashiTag(false, data.title);
					}

					activity.listView.getRefreshableView().smoothScrollToPosition(0);
					// The version from the answer is kept in the filter and sent as issue with the
					// next page.
					activity.queryParams.category = data.currentVersion;
					activity.adapter.setData(data);
				}
				// Runs even for a null answer, so a search always ends with the result list
				// showing.
				activity.onQueryRefreshed();
				activity.listView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case COMMAND_LOAD_MORE:
				activity.runFilterRefresh(activity.queryParams);
				break;
			case COMMAND_DATA:
				if (msg.obj != null) {
					FeedResponse data = (FeedResponse) msg.obj;

					// Same version bookkeeping as the first page, then the items are appended.
					activity.queryParams.category = data.currentVersion;
					activity.adapter.appendData(data);
					if (data.items == null || data.items.size() == 0) {
						ToastUtil.showToastResId(activity.getActivity(),
								R.string.str_caiyouquan_data_last);
					}
				}
				activity.listView.onRefreshComplete();

				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_PUB_CMD:
				TextTriple params = (TextTriple) msg.obj;
				// arg1 2 comes from the picture pay dialog. Anything else buys the post.
				if (msg.arg1 == 2) {
					activity.startPayForPost(params);
				} else {
					activity.startBuyPost(params);
				}
				break;
			case MSG_BUY_POST_SUCCESS:
				DialogUtils.showResOneButtonDialog(activity.getActivity(),
						R.string.dialog_tips,
						R.string.str_buy_content_success_tips, R.string.sure,
						null);
				// Swaps the unlocked post into every list, so the paid content appears at once.
				if (msg.obj != null) {
					activity.updatePost((IssueDetail) msg.obj);
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case MSG_BUY_POST_FAILURE:
				ProgressDialogUtil.dismissProgressDialog();
				String buy_post_failure = (String) msg.obj;
				// Server text shows in a dialog. Without text, as after an exception, a busy toast
				// shows.
				if (!TextUtils.isEmpty(buy_post_failure)) {
					DialogUtils.showTextOneButtonDialog(activity.getActivity(),
							R.string.dialog_tips, buy_post_failure,
							R.string.sure, null);
				} else {
					ToastUtil.showToastResId(activity.getActivity(),
							R.string.system_busy);
				}
				break;
			// arg1 carries the tag to PageLoader and returns on the 98 answer.
			case MSG_LOAD_HISTORY_ISSUE_TOP_LIST:
				activity.startPageLoad(msg.arg1);
				break;
			// The hot page's issue info. obj null (a state other than "1") does nothing.
			case MSG_LOAD_HISTORY_ISSUE_TOP_LIST_DATA:
				if (msg.obj != null) {
					IssueList il = (IssueList) msg.obj;
					// The newest issue becomes page 0's saved max issue before applyIssueList
					// runs.
					AppPreferences.saveCircleTagMaxIssue("0", il.hint);
					activity.applyIssueList(il);

					// Tags 1 and 2 load the hot feed at once (103 with no issue, so the saved max
					// issue) and clear its badge.
					if (msg.arg1 == TYPE_CM) {
						activity.handler.sendEmptyMessage(MSG_LOAD_WCH_ISSUE_TOP_LIST);
						activity.setTagNewVisible(il, false);
					} else if (msg.arg1 == TYPE_QQDQ) {
						activity.handler.sendEmptyMessage(MSG_LOAD_WCH_ISSUE_TOP_LIST);
						activity.setTagNewVisible(il, false);
					} else {
						// Tag 0 shows the badge when the reply's state is not "0". The feed loads
						// only when it is empty or shows a different issue than currentIssue.
						if (!"0".equals(il.author)) {
							activity.setTagNewVisible(il, true);
						} else {
							activity.setTagNewVisible(il, false);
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
			// Issue info of the current page 1 to 3. Page 0 is ignored. arg1 passes the tag on.
			case MSG_LOAD_SSQ_ISSUE_TOP_LIST:
				if (activity.viewPager != null) {
					int position = activity.viewPager.getCurrentItem();
					if (position != 0) {
						activity.startListLoad("" + position, msg.arg1);
					}
				}
				break;
			// Issue info of tab title, saved as that tab's max issue. The reload rules match the
			// hot page's, but go through 4.
			case MSG_LOAD_SSQ_ISSUE_TOP_LIST_DATA:
				if (msg.obj != null) {
					IssueList il = (IssueList) msg.obj;
					AppPreferences.saveCircleTagMaxIssue(il.title, il.hint);
					activity.applyIssueList(il);

					if (msg.arg1 == TYPE_CM) {
						activity.handler.sendEmptyMessage(MSG_REFRESH_FEED_FACE);
						activity.setTagNewVisible(il, false);
					} else if (msg.arg1 == TYPE_QQDQ) {
						activity.handler.sendEmptyMessage(MSG_REFRESH_FEED_FACE);
						activity.setTagNewVisible(il, false);
					} else {
						if (!"0".equals(il.author)) {
							activity.setTagNewVisible(il, true);
						} else {
							activity.setTagNewVisible(il, false);
						}

						FeedAdapter fa = activity.adapterMap.get(""
								+ il.title);

						if (fa != null && fa.comments.size() == 0) {
							Message m = Message.obtain();
							m.what = MSG_REFRESH_FEED_FACE;
							m.obj = activity.currentIssue;
							activity.handler.sendMessage(m);
						} else {
							// The comparison uses the page now showing, which may differ from the
							// tab that asked.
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
			// First page of the hot feed. The issue comes from obj or the saved max issue, and
			// becomes pageTags[0] and the title. The progress dialog is closed by 104 or 105.
			case MSG_LOAD_WCH_ISSUE_TOP_LIST:
				ProgressDialogUtil.showProgressDialog(activity.getActivity(),
						R.string.progress_title,
						R.string.progress_message_dealing);

				if (msg.obj != null) {
					activity.pageTags[0] = (String) msg.obj;
				} else {
					activity.pageTags[0] = AppPreferences.getCircleTagMaxIssue("0");
				}
				activity.setCurrentIssue(activity.pageTags[0]);
				activity.startIssueLoad(activity.pageTags[0]);
				break;
			// obj null (a state other than "1") only ends the refresh and closes the dialog.
			case MSG_LOAD_WCH_ISSUE_TOP_LIST_DATA:
				if (msg.obj != null) {
					AppPreferences.saveCircleLastViewTime(System.currentTimeMillis());
					FeedResponse data = (FeedResponse) msg.obj;
					// The returned version is kept in currentTag, and saved as the hot max version
					// when the newest issue is shown.
					activity.currentTag = data.currentVersion;
					activity.adapterMap.get("0").setData(data);
					activity.scrollListToTop(msg.arg1);
					// Only when page 0 shows the newest saved issue is that issue marked seen, the
					// version saved and the badge cleared.
					if (AppPreferences.getCircleTagMaxIssue("0").equals(
							activity.pageTags[0])) {
						AppPreferences.saveCircleTagNewestIssue("", activity.pageTags[0]);
						AppPreferences.saveCircleToutiaoMaxVersion(data.currentVersion);
						(activity).setTagNewVisible("0",false);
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
			// Next page of the hot feed for its current issue. Without a known issue it uses the
			// saved max issue.
			case COMMAND_REQUEST_TOP_WCH:
				if (TextUtils.isEmpty(activity.pageTags[0])) {
					activity.pageTags[0] = AppPreferences.getCircleTagMaxIssue("0");
				}
				activity.startTagLoad(activity.pageTags[0]);
				break;
			// Appends the hot feed's next page. An empty page toasts the end. The last view time
			// is saved even when obj is null.
			case MSG_LOAD_DATA_TJYD_DOWN:
				if (msg.obj != null) {
					FeedResponse data = (FeedResponse) msg.obj;
					activity.adapterMap.get("0").appendData(data);
					if (data.items == null || data.items.size() == 0) {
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
			// Too few eggs: a dialog with the server text whose confirm opens ActRecharge.
			case COMMAND_NEWRERR:
				ProgressDialogUtil.dismissProgressDialog();
				DialogUtils.showTextTwoButtonDialog(activity.getActivity(),
						R.string.dialog_tips,
						(String) msg.obj,
						R.string.dlg_sure_chongzhijidan,
						new RechargeClickListener(this, activity),
						R.string.cancel, null);
				break;
			// The invalid-reply toast ends every refresh and closes any progress dialog.
			case COMMAND_FOLLOW_POST_BUY_ERROR:
				if (msg.obj != null) {
					ToastUtil.showToastText(activity.getActivity(), (String) msg.obj);
				}
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// UserSession logs out using the message, then the refresh and the progress dialog
			// end.
			case MSG_LOGIN_EXPIRED:
				UserSession.logoutWithDialog(activity.getActivity(), msg);
				activity.completeRefresh();
				ProgressDialogUtil.dismissProgressDialog();
				break;

			default:
				break;
			}
		}

	}

}
