package com.talvator.dgjqxc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.components.stay.pull.lib.listener.OnRefreshListener;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.cache.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.dgjqxc.act.ActAsset;
import com.talvator.dgjqxc.act.ActWebView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONObject;

public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener {

    class UserInfo {
        String author;
        String category;
        String extra;
        String description;
        String date;
        String area;
    }

    class TagItem {
        String issueNo;
        String count;
    }

    class IssueList {
        String title;
        ArrayList<TagItem> groupTopics;
        String note = "";
        String hint = "";
        String author = "";
    }

    public class CircleContainerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageLayouts[position % pageLayouts.length]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Positions wrap with modulo, so position p always maps to pageLayouts[p % length].
            View page = pageLayouts[position % pageLayouts.length];
            // a page view can only have one parent
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeAllViews();
            }
            ((ViewPager) container).addView(page, 0);
            // The page view itself is the key object, so isViewFromObject can compare by identity.
            return pageLayouts[position % pageLayouts.length];
        }

        @Override
        public int getCount() {
            // Four pages, matching the four list views and the four pageTags slots.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

	private static final int TYPE_ALL = 0;
	private static final int REQUEST_FIRST_PAGE = 1;
	private static final int TYPE_FOLLOW = 2;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes, computed in int without overflow.
	 */
	private static final long AUTO_REFRESH_INTERVAL = 30 * 60 * 1000;

	private View assetView;
	private View hotTabView;
	private View headerView;
	private View footerView;
	private View caiyouTabView;

	ViewPager viewPager;

	private LinearLayout[] pageLayouts;

	private PullToRefreshListView[] listViews;

	FeedAdapter hotAdapter;
	private FeedAdapter yuceAdapter;
	private FeedAdapter laomujiAdapter;
	private FeedAdapter caiyouAdapter;

	private TextView issueDescView;
	private TextView issueTitleView;

    String currentIssue;
    ImageLoader avatarLoader;
    String currentTag;
    ImageLoader appCache;
    ImageLoader avatarLoader2;
    IssueMenuPopup actionHandler;

	PostHolder banner;

	ImageView bannerImage;

    ArrayList<TagItem> topicList;

    UserInfo queryParams;

	private HashSet<String> selectedIds;

	View rootView;

	PullToRefreshListView pullListView;

	Handler handler;

	IssueDetail currentItem;

	ListView listView2;

	int pageIndex = 1;
	private int pageSize = 2;
	int pageCount = 3;

	boolean firstLoad = false;

	HashMap<String, FeedAdapter> adapterMap = null;

	CommentAdapter adapter = null;

	private OnRefreshListener hotRefreshListener = new HotRefreshListener(this);
	private OnRefreshListener yuceRefreshListener = new YuceRefreshListener(this);
	private OnRefreshListener laomujiRefreshListener = new LaomujiRefreshListener(this);
	private OnRefreshListener caiyouRefreshListener = new CaiyouRefreshListener(this);

	LayoutInflater inflater = null;

	String[] pageTags = new String[4];

	private Animation loadingAnimation = null;

	private View.OnClickListener refreshClick = new RefreshClickListener(this);

	boolean refreshing = false;

	boolean filterShown = false;

	boolean issueLoading = false;

	HashSet<String> pendingIds = new HashSet<>();

	private View.OnClickListener commentClickListener = new CommentClickListener(this);

	boolean actionRunning = false;

	private View.OnClickListener zanClickListener = new ZanClickListener(this);
	private View.OnClickListener favClickListener = new FavClickListener(this);
	private View.OnClickListener shareClickListener = new ShareClickListener(this);
	private View.OnClickListener followClickListener = new FollowClickListener(this);

	boolean listLoading = false;

	boolean buyingFlag = false;

	boolean loadingCaiyou = false;
	private View.OnClickListener payClickListener = new PayClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // The handler exists only once per fragment instance, so firstLoad is true only on the
        // first creation, not when the view is rebuilt.
        if (handler == null) {
            handler = new ResultHandler(this);
            firstLoad = true;
        }

	}

	void openAsset() {
		AnalyticsEvents.reportSlot022(getActivity());
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActAsset.class);
		startActivity(intent);
	}

	public void showFilterTag(String item) {

		AnalyticsEvents.reportLabel(getActivity(), item);

		// This marks the filter tab as selected and clears the indicator and colour on all four
		// feed tabs.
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

		for (int i=0; i<=3; i++) {
			// The map is keyed by the page index as a string, "0" to "3", and it must be set
			// before this is called. A missing key is skipped.
			FeedAdapter adapter = adapterMap.get("" + i);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		// This adapter is the CommentAdapter field, not the FeedAdapter from the loop, which is
		// out of scope here, so the comment list is refreshed too.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public void applyItemUpdate(IssueDetail po) {

		for (int i=0; i<=3; i++) {

			FeedAdapter adapter = adapterMap.get("" + i);

			if (adapter != null) {
				adapter.replaceComment(po);
			}

		}

		// The CommentAdapter field gets replacePost, while the four feed adapters above get
		// replaceComment with the same item.
		if (adapter != null) {
			adapter.replacePost(po);
		}

	}

	public void scrollListToTop(int index) {

		if (listViews == null) {
			return;
		}

		// An index outside 0 to 3 scrolls nothing.
		for (int i=0; i<4; i++) {
			if (index == i) {
				ListView listView = (ListView) listViews[i].getRefreshableView();
				listView.smoothScrollToPosition(0);
			}
		}

	}

	private void requestAction(IssueDetail info, int actionType) {
        ActionTask task = new ActionTask(this, info, actionType);
        task.start();
	}


	/**
	 * Results reach the UI only through handler messages, never through views, so this can run on
	 * the ActionTask thread.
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
                    message.what = 119;
                    message.obj = JsonUtil.getStringOrDefault(retObject, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(message);
                }
                else {
                    // A state of "1" records the action locally. Any other state, including the
                    // "0" default when it is absent, removes it, again except for type 3.
                    if ("1".equals(retObject.getString("state"))) {
                        UserSession.setSocialActionDone(actionType, info.rid);
                    }
                    else {
                        if (actionType != 3) {
                            UserSession.clearSocialAction(actionType, info.rid);
                        }
                    }

                    if (!retObject.isNull("rspMsg")) {
                        Message message = Message.obtain();
                        message.obj = retObject.getString("rspMsg");
                        // Server messages on success go out with what left at 0 and arg1 = 34.
                        // Failures use what 119 (rejected) and what 118 (non-200 code), so the
                        // handler tells them apart.
                        message.arg1 = 34;
                        handler.sendMessage(message);
                    }
                }

			}
			else {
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
			// Any exception, such as a "ret" value that is not JSON, is only logged. No message is
			// sent and UserSession stays as it was before the call.
			e.printStackTrace();
		}

	}

    protected boolean applyIssueList(IssueList issueList) {
        boolean updateTab = false;
        // A null or empty topic list changes nothing and returns false.
        if (issueList != null && issueList.groupTopics != null && issueList.groupTopics.size() > 0 ) {

            // Only the first non-empty list sets the current issue, title and description, and
            // returns true. Later lists only replace topicList.
            if (topicList == null) {

                updateTab = true;

                currentIssue = issueList.hint;

                issueTitleView.setText("\u7b2c" + issueList.hint + "\u671f");

                for (TagItem tag : issueList.groupTopics) {
                    // If no tag matches the hint, the description keeps its previous text.
                    if (issueList.hint.equals(tag.issueNo)) {
                        issueDescView.setText(tag.count);
                        break;
                    }
                }
            }

            topicList = issueList.groupTopics;
        }

        return updateTab;
    }

    private void setCurrentIssue(String issueNo) {
        // An empty issue number or "0" is ignored, so the current issue and title stay unchanged.
        if (TextUtils.isEmpty(issueNo) || "0".equals(issueNo)) {
            return;
        }

        // The views are null-checked because this can be called before onCreateView has set them.
        if (issueTitleView != null) {
            issueTitleView.setText("\u7b2c" + issueNo + "\u671f");
        }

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
		// The inflated view is kept across view recreation. On reuse it is detached from its old
		// parent and returned early, skipping all setup below.
		if(this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.frag_caiyouquan, container, false);
            bannerImage = (ImageView) rootView.findViewById(R.id.btnRefresh);
            bannerImage.setOnClickListener(refreshClick);

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeAllViews();
			}
			return rootView;
		}

        selectedIds = new HashSet<>();

        assetView = rootView.findViewById(R.id.filter);

		hotTabView = rootView.findViewById(R.id.hot);
		headerView = rootView.findViewById(R.id.yuce);
		footerView = rootView.findViewById(R.id.laomuji);
		caiyouTabView = rootView.findViewById(R.id.caiyou);
        issueDescView = (TextView) rootView.findViewById(R.id.menu_desc);
        issueTitleView = (TextView) rootView.findViewById(R.id.menu_title);


        initFilterViews(rootView);

        queryParams = new UserInfo();

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// The limit of 5 is above the 4 pages, so every page stays attached and is never destroyed
		// while swiping.
		viewPager.setOffscreenPageLimit(5);
		initViews();

        // Dismiss any popup left from an earlier view before it is replaced.
        if (actionHandler != null) {
            actionHandler.dismiss();
        }

        actionHandler = new IssueMenuPopup(R.layout.circle_title_menu_issue, rootView.findViewById(R.id.top_menu_action));

        banner = new PostHolder(rootView);

        rootView.findViewById(R.id.lotteryPart).setOnClickListener(new LotteryClickListener(this));

		viewPager.setOnPageChangeListener(this);

		if(viewPager.getAdapter() == null) {
			viewPager.setAdapter(new CircleContainerAdapter());
		}

        // The image loaders are created once per fragment and survive view recreation.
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

		loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);

		return rootView;
	}

    protected void hideFilter() {

        rootView.findViewById(R.id.contentFrame).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.filter_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.filter_lv_part).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.filter_text)).setTextColor(getResources().getColor(R.color.line_item_name_color));

        rootView.findViewById(R.id.search_tag_current).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.search_jiantou)).setImageResource(R.drawable.frag_caiyouquan_filter_tag_0);
    }

    protected boolean isFilterShown() {
        // This reads the view's visibility, not the filterShown field.
        return rootView.findViewById(R.id.filter_lv_part).getVisibility() == View.VISIBLE;
    }

    protected void showFilterContent() {
        rootView.findViewById(R.id.filter_content).setVisibility(View.VISIBLE);
    }

    protected void hideFilterContent() {
        rootView.findViewById(R.id.filter_content).setVisibility(View.GONE);
    }

    /**
     * Showing always works. Hiding happens only when the comment adapter is empty, and the adapter
     * must be non-null. The filter content is hidden in both cases.
     */
    protected void setFilterVisible(boolean attentionMsg) {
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
        // The help page receives the user's upk as a query parameter.
        intent.putExtra("url", getString(R.string.url_v7_caiyouquan_shuoming) + "?upk=" + UserSession.getUserId());
        intent.putExtra("title", getString(R.string.str_caiyouquan_shuoming));
        startActivity(intent);
    }
}
