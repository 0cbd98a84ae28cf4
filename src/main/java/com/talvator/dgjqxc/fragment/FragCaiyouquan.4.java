package com.talvator.dgjqxc.fragment;

import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.model.BuyPostParams;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.FeedResponse;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.dgjqxc.model.PendingAction;
import com.talvator.dgjqxc.model.PostGroup;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.common.utils.DateUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONObject;

/**
 * 彩有圈
 *
 */
public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener {
    private static final int REQUEST_FIRST_PAGE = 1;
    
    Handler mHandler;
    View mRootView;

    ImageLoader mImageLoader;
    private TextView mTitleView;
    private View mListHeaderView;
    private View mListFooterView;
    ViewPager mFilterPager;
    ArrayList<TagItem> mFilterData;
    PostListQuery mCaiyouquanQueryParam;
    private int mPageSize = 2;
    int mPageIndex = 3;
    
    HashMap<String, FeedAdapter> mAdapterMap = null;
    
    ImageLoader mAppCache;

    ImageLoader mAvatarLoader;

    IssuePagerAdapter mPagerAdapter;
    PostListReceiver mPostListReceiver;
    ImageView mIconView;

    CommentAdapter mCommentAdapter = null;
    LayoutInflater mInflater = null;
    
    HashSet<String> mDrawedSet = new HashSet<String>(); 
    
    boolean mPostsRefreshed = false;
    boolean mBuyPostRunning = false;
    boolean mPayForPostRunning = false;

    private View.OnClickListener mImageClick = new ImageClickListener(this);

    private View.OnClickListener mAuthorClick = new AuthorClickListener(this);

    class IssueList {
        String title;
        ArrayList<TagItem> groupTopics;

        String author = "";
        String hint = "";
        String note = "";
    }

    class TagItem {
        String issueNo;
        String count;
    }
    
    class PostListQuery {
        String category;
        String area;
        String author;
        String date;
        String description;
        String extra;
    }
    
    private void requestPostList(PostListQuery post, int msgWhat) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            params.put("token", UserSession.getToken());
            // Query fields map onto request keys by position, not by name: category→issue,
            // area→version, author→count, date→type, extra→isDashi.
            params.put("issue", post.category);
            params.put("version", post.area);
            params.put("count", post.author);
            params.put("type", post.date);
            
            // subTag is always sent. When description is null or empty it is sent as an empty
            // string.
            if(!TextUtils.isEmpty(post.description)){
                params.put("subTag", post.description);
            }else{
                params.put("subTag", "");
            }
            params.put("isDashi", post.extra);

            String url = ApiEndpoints.queryFilterListUrl();
            JSONObject jsonAll = HttpClient.request(url, "POST", params);

            // The reply is checked in two layers. The outer "code" must be "200", and a missing
            // code defaults to "-1", which counts as invalid and sends message 118.
            if (!"200"
                    .equals(JsonUtil.getStringOrDefault(jsonAll,
                            "code", "-1"))) {

                // 无效应答
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                mHandler.sendMessage(msg);

                return;
            }

            // "ret" holds a JSON object encoded as a string, so it is parsed a second time. If it
            // is missing, "{}" is used, and its state then defaults to "0", which matches no
            // branch below.
            String result = JsonUtil.getStringOrDefault(jsonAll, "ret", "{}");
            JSONObject jsonResult = new JSONObject(result);

            // State "-1" means the login code has expired. The server's rspMsg is shown if
            // present, otherwise the local string is used.
            if ("-1".equals(JsonUtil.getStringOrDefault(jsonResult, "state", "0"))) {
                // 登录码已失效
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult,
                        "rspMsg", getString(R.string.login_code_error));
                mHandler.sendMessage(msg);
                return;
            }

            // Only state "1" builds a Comment. Any other state still sends msgWhat, but with a
            // null obj, so the handler for that code must accept null. If "state" is missing
            // entirely, getString throws, the catch below swallows it, and no message is sent at
            // all.
            Comment postList = null;
            if ("1".equals(jsonResult.getString("state"))) {
                postList = new Comment(jsonResult);
                // The query's type and isDashi values travel with the result, so the handler
                // receives them together with the page.
                postList.type = post.date;
                postList.isDashi = post.extra;
            }

            Message msg = Message.obtain();
            msg.what = msgWhat;
            msg.obj = postList;
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag blocks a second buy while one is in flight. It is never cleared here, so the result
     * handling has to reset it, or every later buy is ignored.
     */
    private void startBuyPost(BuyPostParams params) {
        if (!mBuyPostRunning) {
            mBuyPostRunning = true;
            // The worker gets its own copy, so later changes to the caller's object cannot alter
            // the request once it has started.
            BuyPostParams paramsCopy = new BuyPostParams();
            paramsCopy.anonymous = params.anonymous;
            paramsCopy.buyRid = params.buyRid;
            paramsCopy.rid = params.rid;
            // The progress dialog is shown before the thread starts, so it is up before any result
            // message can arrive.
            ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title,
                    R.string.progress_message_dealing);
            new BuyPostThread(this, paramsCopy).start();
        }
    }

    /**
     * Guarded by its own flag, independent of buying, so a pay and a buy can run at the same time.
     */
    private void startPayForPost(BuyPostParams params) {
        if (!mPayForPostRunning) {
            mPayForPostRunning = true;
            BuyPostParams paramsCopy = new BuyPostParams();
            paramsCopy.anonymous = params.anonymous;
            paramsCopy.buyRid = params.buyRid;
            paramsCopy.rid = params.rid;
            ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title,
                    R.string.progress_message_dealing);
            new PayForPostThread(this, paramsCopy).start();
        }
    }

    /**
     * The post is loaded only when checkLogin() returns true. Otherwise nothing happens here.
     */
    private void loadPostAfterLoginCheck(IssueDetail post) {
        if (checkLogin()) {
            loadPost(post);
        }
    }

    protected void loadPost(IssueDetail post) {
        new LoadPostThread(this, post).start();
    }
    
    /**
     * State codes in the inner reply: "-1" means the login code expired (119), "1" means success
     * (93, carrying the IssueDetail), "2" means too few eggs (117), and anything else is a generic
     * failure (94).
     */
    private void requestBuyPost(BuyPostParams params) {
        try {
            JSONObject texiaoBodyParam = new JSONObject();
            texiaoBodyParam.put("upk", UserSession.getUserId());
            texiaoBodyParam.put("deviceType", "1");
            texiaoBodyParam.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            texiaoBodyParam.put("token", UserSession.getToken());
            texiaoBodyParam.put("anonymous", params.anonymous);
            texiaoBodyParam.put("rid", params.rid);
            texiaoBodyParam.put("buyRid", params.buyRid);

            String url = ApiEndpoints.buyPostUrl();
            JSONObject jsonAll = HttpClient.request(url, "POST", texiaoBodyParam);

            if (!"200"
                    .equals(JsonUtil.getStringOrDefault(jsonAll, "code", "-1"))) {

                // 无效应答
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                mHandler.sendMessage(msg);

                return;
            }

            String result = JsonUtil.getStringOrDefault(jsonAll, "ret", "{}");
            JSONObject jsonResult = new JSONObject(result);

            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");

            if ("-1".equals(state)) {
                // 登录码已失效
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult,
                        "rspMsg", getString(R.string.login_code_error));
                mHandler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                // The balance from the reply replaces the session's value before the post is
                // parsed. A missing "egg" is stored as "0".
                String newEgg = JsonUtil.getStringOrDefault(jsonResult, "egg", "0");
                
                UserInfo2 userInfo = UserSession.getCurrentUser();
                userInfo.egg = newEgg;
                UserSession.saveCurrentUser(userInfo);
                
                IssueDetail savedData = new IssueDetail();

                // getJSONObject throws if "result" is absent. In that case the new egg balance has
                // already been saved to the session, but no 93 message is sent.
                JSONObject data = jsonResult.getJSONObject("result");

                if (!data.isNull("userinfo")) {
                    savedData.userInfo = new UserInfo2(
                            data.getJSONObject("userinfo"));
                }

                if (!data.isNull("postinfo")) {
                    savedData.parsePostInfo(data.getJSONObject("postinfo"));

                    // The appended content is read only when postinfo is present, and is skipped
                    // if the key is absent.
                    if (data.has("postappend")) {
                        savedData.parsePostAppend(data.getJSONArray("postappend"));
                    }
                }

                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = savedData;
                mHandler.sendMessage(msg);

            } else if ("2".equals(state)) {
                
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = stateMsg;
                mHandler.sendMessage(msg);
            } else {
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = stateMsg;
                mHandler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same request and state handling as requestBuyPost, sent to the pay-for-post URL instead.
     */
    private void requestPayForPost(BuyPostParams params) {
        try {
            JSONObject texiaoBodyParam = new JSONObject();
            texiaoBodyParam.put("upk", UserSession.getUserId());
            texiaoBodyParam.put("deviceType", "1");
            texiaoBodyParam.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            texiaoBodyParam.put("token", UserSession.getToken());
            texiaoBodyParam.put("anonymous", params.anonymous);
            texiaoBodyParam.put("rid", params.rid);
            texiaoBodyParam.put("buyRid", params.buyRid);

            String url = ApiEndpoints.buyPostPicUrl();
            JSONObject jsonAll = HttpClient.request(url, "POST", texiaoBodyParam);

            if (!"200"
                    .equals(JsonUtil.getStringOrDefault(jsonAll, "code", "-1"))) {

                // 无效应答
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                mHandler.sendMessage(msg);

                return;
            }

            String result = JsonUtil.getStringOrDefault(jsonAll, "ret", "{}");
            JSONObject jsonResult = new JSONObject(result);

            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");

            if ("-1".equals(state)) {
                // 登录码已失效
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult,
                        "rspMsg", getString(R.string.login_code_error));
                mHandler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                String newEgg = JsonUtil.getStringOrDefault(jsonResult, "egg", "0");
                
                UserInfo2 userInfo = UserSession.getCurrentUser();
                userInfo.egg = newEgg;
                UserSession.saveCurrentUser(userInfo);
                
                IssueDetail savedData = new IssueDetail();

                JSONObject data = jsonResult.getJSONObject("result");

                if (!data.isNull("userinfo")) {
                    savedData.userInfo = new UserInfo2(
                            data.getJSONObject("userinfo"));
                }

                if (!data.isNull("postinfo")) {
                    savedData.parsePostInfo(data.getJSONObject("postinfo"));

                    if (data.has("postappend")) {
                        savedData.parsePostAppend(data.getJSONArray("postappend"));
                    }
                }

                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = savedData;
                mHandler.sendMessage(msg);

            } else if ("2".equals(state)) {
                
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = stateMsg;
                mHandler.sendMessage(msg);
            } else {
                String stateMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg",
                        getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = stateMsg;
                mHandler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void updateDashiTag(boolean visible, String numTag) {
        View dashiTagContainer = mRootView.findViewById(R.id.dashi_tag);

        if (visible) {
            dashiTagContainer.setVisibility(View.VISIBLE);
            // The tag number is stored on the container so the click listener can read it back.
            dashiTagContainer.setTag(R.id.tag_data_first, numTag);
            
            TextView tagDescView = (TextView) dashiTagContainer.findViewById(R.id.dashi_desc);
            
            // If the tag is unknown, the description text keeps whatever it showed before.
            if (NumberTag.fromKey(numTag) != null) {
                tagDescView.setText(getResources().getString(R.string.str_chakandashi_caiyouquan,
                        NumberTag.fromKey(numTag).label));
            }

            dashiTagContainer.setOnClickListener(new DashiClickListener(this));
        } else {
            dashiTagContainer.setVisibility(View.GONE);
            // The listener is removed along with hiding the view, so a hidden tag cannot be
            // clicked.
            dashiTagContainer.setOnClickListener(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    class CommentAdapter extends BaseAdapter {
        ArrayList<IssueDetail> mPosts = new ArrayList<IssueDetail>();

        PostGroup mStickyPost = null;
        int mZanColor = 0;
        int mCommentColor = 0;
        int mItemNameColor = 0;
        int mUpdateColor = 0;
        int mReplyColor = 0;
        int mLightReplyColor = 0;
        
        /**
         * ListView expects view types in the range 0 to count−1. These three values cover 0 to 2.
         */
        private final int TYPE_NORMAL = 1;
        private final int TYPE_AD = 2;
        private final int TYPE_STICKY = 0;
        private final int TYPE_COUNT = 3;

        boolean mIsLoading = false;
        
        Integer mLastLoadedType = 0;
        
        CommentAdapter() {
            mZanColor = getResources().getColor(R.color.comment_zan_highlight);
            mCommentColor = getResources().getColor(R.color.text_color_level_2);
            mItemNameColor = getResources().getColor(R.color.line_item_name_color);
            mUpdateColor = getResources().getColor(R.color.red_text);
            mReplyColor = getResources().getColor(R.color.tab_current_text_v2);
            mLightReplyColor = getResources().getColor(R.color.line_item_desc_color);
        }
        
        public void setLoading(boolean isLoading) {
            this.mIsLoading = isLoading;
        }
        
        /**
         * Posts are matched by postId, and only the first match is replaced. Posts with an empty
         * postId never match, and nothing changes when no match is found.
         */
        public void replacePost(IssueDetail post) {
            for (int i = 0; i < mPosts.size(); i++) {
                if (!TextUtils.isEmpty(mPosts.get(i).postId) && mPosts.get(i).postId.equals(post.postId)) {
                    mPosts.set(i, post);
                    notifyDataSetChanged();
                    
                    break;
                }
            }
        }
        
        /**
         * Scans from the end for the last normal post (type "0") and returns its topicId, or null
         * if there is none.
         */
        public String findLastTopicId() {
            for (int i = mPosts.size() - 1; i >= 0; i--) {
                IssueDetail singlePost = mPosts.get(i);
                
                if ("0".equals(singlePost.type)) {
                    return singlePost.topicId;
                }
            }
            
            return null;
        }

        public int getPostCount() {
            return mLastLoadedType;
        }
        
        public int getHeaderCount() {
            if (mStickyPost != null) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return mPosts.size();
        }

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        public IssueDetail getPost(int position) {
            // A negative position yields null instead of throwing.
            if (position < 0 || mPosts == null) {
                return null;
            }

            return mPosts.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            IssueDetail post = getPost(position);

            // Type "0" is a normal post. Every other type is rendered as an ad.
            if ("0".equals(post.type)) {
                return TYPE_NORMAL;
            }

            return TYPE_AD;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == TYPE_STICKY) {
                return createHeaderView(mStickyPost, view, parent);
            }

            if (type == TYPE_NORMAL) {
                return buildItemView(position, view, parent);
            }

            return createAdView(position, view, parent);
        }

        /**
         * A new view is inflated on every call; convertView is not reused.
         */
        private View createHeaderView(PostGroup post, View convertView, ViewGroup parent) {
            View sticky = FragCaiyouquan.this.mInflater.inflate(
                    R.layout.sticky_item, parent, false);

            ImageView head = (ImageView) sticky
                    .findViewById(R.id.head);
            TextView name = (TextView) sticky.findViewById(R.id.name);
            View isadmin = sticky.findViewById(R.id.isadmin);
            TextView title = (TextView) sticky.findViewById(R.id.title);
            TextView time = (TextView) sticky.findViewById(R.id.time);
            TextView content = (TextView) sticky.findViewById(R.id.content);

            TableLayout imgContainer = (TableLayout) sticky
                    .findViewById(R.id.imgContainer);

            ImageView img1 = (ImageView) sticky.findViewById(R.id.img1);
            ImageView img2 = (ImageView) sticky.findViewById(R.id.img2);
            ImageView img3 = (ImageView) sticky.findViewById(R.id.img3);
            ImageView img4 = (ImageView) sticky.findViewById(R.id.img4);
            ImageView img5 = (ImageView) sticky.findViewById(R.id.img5);
            ImageView img6 = (ImageView) sticky.findViewById(R.id.img6);
            ImageView img7 = (ImageView) sticky.findViewById(R.id.img7);
            ImageView img8 = (ImageView) sticky.findViewById(R.id.img8);

            // Slot order matches image index, and the layout has exactly eight slots.
            ArrayList<ImageView> imgViewList = new ArrayList<ImageView>();
            imgViewList.add(img1);
            imgViewList.add(img2);
            imgViewList.add(img3);
            imgViewList.add(img4);
            imgViewList.add(img5);
            imgViewList.add(img6);
            imgViewList.add(img7);
            imgViewList.add(img8);

            // Avatar fallback order: the user's avatar URL, then defaultAvatar's URL, then the
            // bundled default_head.
            if (post.user.avatar != null
                    && !TextUtils.isEmpty(post.user.avatar.url)) {
                FragCaiyouquan.this.mAvatarLoader
                        .display(post.user.avatar.url,
                                head,
                                FragCaiyouquan.this.mAvatarLoader.new DisplayOptions(
                                        R.drawable.default_head, 0, 0,
                                        post.user.avatar.cacheKey));

            } else {

                if (post.user.defaultAvatar != null
                        && !TextUtils.isEmpty(post.user.defaultAvatar.url)) {
                    FragCaiyouquan.this.mAvatarLoader
                            .display(post.user.defaultAvatar.url,
                                    head,
                                    FragCaiyouquan.this.mAvatarLoader.new DisplayOptions(
                                            R.drawable.default_head, 0, 0,
                                            post.user.defaultAvatar.cacheKey));
                } else {
                    head.setImageResource(R.drawable.default_head);
                }
            }

            name.setText(post.user.nickname);

            // Only the exact string "1" shows the admin badge.
            if ("1".equals(post.user.isAdmin)) {
                isadmin.setVisibility(View.VISIBLE);
            } else {
                isadmin.setVisibility(View.GONE);
            }

            title.setText(post.topic.title);
            time.setText(DateUtils.formatTimeSmart(Long.parseLong(post.topic.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            content.setText(post.topic.content);

            if (post.topic.images == null
                    || post.topic.images.size() == 0) {
                imgContainer.setVisibility(View.GONE);
            } else {
                imgContainer.setVisibility(View.VISIBLE);

                for (int index = 0; index < post.topic.images
                        .size(); index++) {
                    final ImageRef imgInfo = post.topic.images
                            .get(index);
                    imgViewList.get(index).setVisibility(View.VISIBLE);
                    FragCaiyouquan.this.mAppCache.display(imgInfo.url, imgViewList
                            .get(index),
                            FragCaiyouquan.this.mAppCache.new DisplayOptions(
                                    R.drawable.no_image, -1, -1,
                                    imgInfo.cacheKey));

                }

                // Unused slots are made INVISIBLE rather than GONE, so the filled ones keep their
                // grid positions.
                for (int index = post.topic.images
                        .size(); index < 8; index++) {
                    imgViewList.get(index).setVisibility(View.INVISIBLE);
                }

                // With four or fewer images the second row (slots 4–7) collapses to GONE and takes
                // no space. For example, with 3 images, slots 0–2 are shown, slot 3 is INVISIBLE
                // and slots 4–7 are GONE.
                if (post.topic.images.size() <= 4) {
                    for (int index = 4; index < 8; index++) {
                        imgViewList.get(index).setVisibility(View.GONE);
                    }
                }
            }

            if (post.topic.imageUrls != null) {
                for (int index = 0; index < post.topic.imageUrls
                        .size(); index++) {
                    ImageView imageView = imgViewList
                            .get(index);
                    // Each image carries the whole URL list as its default tag and its own index
                    // under tag_data_first, so the click listener can open the set at that image.
                    imageView.setTag(post.topic.imageUrls);
                    imageView.setTag(R.id.tag_data_first, index);
                    imageView.setOnClickListener(mImageClick);
                }
            }

            // The sticky item is clickable only when its topic has a link. The post is stored as
            // the view's tag for the listener.
            if (TextUtils.isEmpty(post.topic.link)) {
                sticky.setOnClickListener(null);
            } else {
                sticky.setTag(post);
                sticky.setOnClickListener(new PostClickListener(this));
            }

            return sticky;
        }

        /**
         * The ad row is inflated and then returned hidden.
         */
        private View createAdView(int position, View convertView, ViewGroup parent) {
            View sticky = FragCaiyouquan.this.mInflater.inflate(
                    R.layout.ad_item, parent, false);

            FragCaiyouquan.this.mFilterPager.getCurrentItem();

            PendingAction pendingAction = getPost(position).action;

            sticky.setVisibility(View.GONE);

            return sticky;
        }

    }
}
