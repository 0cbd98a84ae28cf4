/*
 * Shows the signed-in user's favourite posts in a pull-to-refresh list with pinned issue headers,
 * and lets the user open, unfavourite, report, pay for or tip each post. Network calls (loadPosts,
 * fetchPost, buyPost, buyPostAlt, reportPost, DeletePostThread) run on plain background threads.
 * They report back only by posting numbered messages to MessageHandler, which applies each result
 * on the main thread. PostAdapter owns the grouped data: a reload replaces all of it, while
 * purchase and delete results replace or remove single posts matched by rid. The delete and report
 * popups act on currentPost, which the row's action icons set just before showing them.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.stay.pull.lib.PullToRefreshBase;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import app.ui.theme.TextTriple;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.common.utils.DateUtils;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Post;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen controller: the fields below are shared between the main thread and the worker threads.
 * Workers never touch views directly; they hand their results to handler.
 */
public class ActFavorite extends BaseActvity {

    /**
     * Wrapper that owns the pull gesture. It stays INVISIBLE until the first successful load
     * result (message 5) reveals it.
     */
    PullToRefreshPinnedListView pullRefreshList;
    /**
     * The inner list taken from pullRefreshList. It holds the adapter and the empty view.
     */
    PinnedSectionListView pinnedList;
    PostAdapter adapter;
    MessageHandler handler;
    ReportPopup reportPopup;
    DeletePopup deletePopup;
    /**
     * Post whose delete or report icon was tapped last. The popups read it when a button is
     * pressed, so it must be set before either popup is shown; it stays null until the first tap.
     */
    IssueDetail currentPost;

    /**
     * Building the handler in the constructor means it exists before onCreate posts message 4. It
     * is created on the thread that constructs the activity, which is the main thread, so its
     * messages run on the main looper.
     */
    public ActFavorite() {
        handler = new MessageHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actfavorite);
        ((TextView)findViewById(R.id.menu_title)).setText(R.string.str_shoucangdetiezi);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // The refreshable view inside the wrapper is the PinnedSectionListView that receives the
        // adapter.
        pullRefreshList = (PullToRefreshPinnedListView) findViewById(R.id.lv);
        pinnedList = pullRefreshList.getRefreshableView();
        adapter = new PostAdapter();
        // With the prefix off, item titles show only the issue text and never the post-type
        // suffix.
        adapter.setShowPrefix(false);

        // The list shows this view whenever the adapter count is 0, i.e. when no post with state
        // "0" survived addPosts.
        View emptyView =  LayoutInflater.from(this).inflate(R.layout.empty_favorite, null, false);
        pinnedList.setEmptyView(emptyView);
        pinnedList.setAdapter(adapter);

        pullRefreshList.setOnRefreshListener(refreshListener);
        // Only message 5 makes the list visible, so it stays hidden through the first request.
        // Failure message 6 ends the refresh but does not reveal it.
        pullRefreshList.setVisibility(View.INVISIBLE);

        // Both popups are built once here, anchored on the same container, and reused for every
        // row.
        deletePopup = new DeletePopup(findViewById(R.id.container));
        reportPopup = new ReportPopup(findViewById(R.id.container));

        // Message 4 shows the progress dialog and starts loadFavorites, so the first load goes
        // through the same path as a pull-to-refresh.
        handler.sendEmptyMessage(4);
    }

    /**
     * Pull-to-refresh waits 200 ms and then sends message 4. If a load is still running,
     * loadFavorites ignores the request, and the running load's result ends the refresh.
     */
    private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListeners.OnRefreshListener() {

        @Override
        public void onRefresh() {
            handler.sendEmptyMessageDelayed(4, 200);
        }

    };

    /**
     * Thumbnail tap: createItemView stores the full image list in the view's plain tag and the
     * tapped slot index under tag_data_first. Both tags must be set, or the casts here fail.
     */
    private OnClickListener imageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<ImageRef> urls = (ArrayList<ImageRef>) v.getTag();

            int currentPage = (Integer) v.getTag(R.id.tag_data_first);

            openPreview(urls, currentPage);
        }

    };

    /**
     * Picks the viewer by image count. A single image opens ActPictureExplore and more open
     * ActGalleryExplore; for example, three images tapped at slot 1 open the gallery at page 1. A
     * null or empty list returns without starting anything.
     */
    public void openPreview(ArrayList<ImageRef> urls, int currentPage) {
        if (urls == null || urls.size() == 0) {
            return;
        }

        Class<? extends BaseActvity> targetActClazz = null;
        if (urls.size() == 1) {
            targetActClazz = ActPictureExplore.class;
        } else {
            targetActClazz = ActGalleryExplore.class;
        }

        Intent intent = new Intent();
        intent.setClass(this, targetActClazz);
        intent.putExtra("urls", urls);
        intent.putExtra("currentPage", currentPage);
        startActivity(intent);
    }

    boolean dirty = false;

    /**
     * Flattens the groups into one position space: each group takes one header row followed by its
     * posts. For groups of sizes [2, 1] the positions are 0 header A, 1 A[0], 2 A[1], 3 header B,
     * 4 B[0], so the count is 5.
     */
    class PostAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

        /**
         * View-type codes returned by getItemViewType. Only headerType is reported as pinned.
         */
        private int headerType = 0;

        private int itemType = 1;

        /**
         * Post thumbnails use the app cache, while avatars below use the separate head cache.
         */
        ImageLoader imageLoader = new ImageLoader(ActFavorite.this, AppConstants.CacheType.APP_CACHE);

        ImageLoader avatarLoader = new ImageLoader(ActFavorite.this, AppConstants.CacheType.HEAD_CACHE);

        /**
         * When true, createItemView appends a label chosen from the post's type to the title.
         */
        boolean showPrefix = false;

        public void setShowPrefix(boolean showPrefix) {
            this.showPrefix = showPrefix;
        }

        /**
         * Replaces the first post, searching groups in order, whose rid equals userPost.rid
         * ignoring case, and then stops both loops. The post stays in its old group even if its
         * issue has changed. Because groupMap holds the same list objects, it sees the replacement
         * too. With no match nothing is replaced, but the list still refreshes.
         */
        public void updatePost(IssueDetail userPost) {
            boolean br = false;
            for (int i = 0; i < groups.size(); i++) {
                ArrayList<IssueDetail> issues = groups.get(i);
                for (int j = 0; j < issues.size(); j++) {
                    if (issues.get(j).rid.equalsIgnoreCase(userPost.rid)) {
                        issues.set(j, userPost);
                        br = true;
                        break;
                    }
                }
                if (br) {
                    break;
                }
            }
            // adapter is the activity's reference to this same instance, so this refreshes this
            // adapter.
            adapter.notifyDataSetChanged();
        }

        /**
         * Removes the first post whose rid matches ignoring case. If that leaves its group empty,
         * the group is removed from groups so that no orphan header row remains. Only one post is
         * removed even if several share the rid.
         */
        public void removePost(IssueDetail post) {
            boolean br = false;
            for (int i = 0; i < groups.size(); i++) {
                ArrayList<IssueDetail> issues = groups.get(i);
                for (int j = 0; j < issues.size(); j++) {
                    if (issues.get(j).rid.equalsIgnoreCase(post.rid)) {
                        issues.remove(j);
                        br = true;
                        break;
                    }
                }

                if (br) {
                    // The check runs only after a removal (br is true), and i still points at the
                    // group the post came from.
                    if (issues.size() == 0) {
                        groups.remove(i);
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * One row per group header plus one per post. For example, groups of 2 and 1 posts give
         * 2+1+1+1 = 5.
         */
        @Override
        public int getCount() {
            if (groups == null || groups.size() == 0) {
                return 0;
            }

            int count = 0;
            Iterator<ArrayList<IssueDetail>> iter = groups.iterator();
            while (iter.hasNext()) {
                ArrayList<IssueDetail> issue = iter.next();

                count += 1;
                count += issue.size();
            }
            return count;
        }

        /**
         * Keeps only posts whose state is "0" and groups them by issue. A new issue opens a group
         * at the end of groups, so groups follow first-seen order and posts keep server order
         * inside each group. For example, posts with issues X, Y, X give [X:[p1,p3], Y:[p2]].
         * Nothing is cleared here, so callers that reload must clear both collections first.
         */
        @SuppressWarnings("unchecked")
        public void addPosts(ArrayList<IssueDetail> posts) {
            Iterator<IssueDetail> iter = posts.iterator();
            while (iter.hasNext()) {
                IssueDetail postInfo = iter.next();

                if ("0".equals(postInfo.state)) {

                    // A null issue is a valid HashMap key, so posts without an issue still share
                    // one group.
                    ArrayList<IssueDetail> postInfos = groupMap.get(postInfo.issue);
                    if (postInfos == null) {
                        postInfos = new ArrayList<IssueDetail>();
                        groups.add(postInfos);
                        groupMap.put(postInfo.issue, postInfos);
                    }
                    postInfos.add(postInfo);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * groups gives display order and groupMap finds a group by issue. Both hold the same list
         * objects and must be cleared together.
         */
        ArrayList<ArrayList<IssueDetail>> groups = new ArrayList<ArrayList<IssueDetail>>();
        HashMap<String, ArrayList<IssueDetail>> groupMap = new HashMap<String, ArrayList<IssueDetail>>();

        /**
         * Walks the groups, subtracting size+1 (header plus posts) per group until the position
         * falls inside one. Local position 0 is the header and returns the group's first post,
         * whose issue and num the header shows; a local position p returns posts.get(p-1). For
         * sizes [2,1], position 4: first group 4 > 2, so 4-2-1 = 1; second group gives B.get(0).
         * Positions past the end return null.
         */
        @Override
        public Object getItem(int position) {
            Iterator<ArrayList<IssueDetail>> iter = groups.iterator();
            while (iter.hasNext()) {
                ArrayList<IssueDetail> posts = iter.next();
                if (position <= posts.size())   {
                    if (position == 0) {
                        return posts.get(0);
                    }
                    return posts.get(position - 1);
                }
                position -= posts.size();
                position -= 1;
            }
            return null;
        }

        /**
         * Ids are simply positions, so they change whenever groups change.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the same walk as getItem, so both always agree on which rows are headers. Positions
         * past the end fall back to headerType.
         */
        @Override
        public int getItemViewType(int position) {
            Iterator<ArrayList<IssueDetail>> iter = groups.iterator();
            while (iter.hasNext()) {
                ArrayList<IssueDetail> posts = iter.next();
                if (position <= posts.size())   {
                    if (position == 0) {
                        return headerType;
                    }
                    return itemType;
                }
                position -= posts.size();
                position -= 1;
            }
            return headerType;
        }

        LayoutInflater inflater;
        /**
         * One inflater, built from the activity, serves every row.
         */
        public PostAdapter() {
            super();
            inflater = LayoutInflater.from(ActFavorite.this);
        }

        /**
         * convertView is not reused: every call inflates and binds a fresh row, so no state from
         * an earlier row can leak into this one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);

            View view = convertView;

            if (headerType == type) {
                view = createHeaderView(parent, position);
            } else if (itemType == type) {
                view = createItemView(parent, position);
            }

            return view;
        }

        /**
         * Binds one favourite post row in this order: author and badges, rankings and return rate,
         * title and time, content, the tip/like/comment actions, pay state, images, and finally
         * the first appended post. Later steps can override click listeners set earlier, so the
         * order of the blocks matters.
         */
        @SuppressWarnings("deprecation")
        private View createItemView(ViewGroup parent, int position) {
            View convertView = inflater.inflate(R.layout.favorite_posted_item, parent, false);
            // Item positions always resolve to a post, so the cast holds. The author may be null,
            // and every block that reads it checks for that.
            IssueDetail postInfo = (IssueDetail) getItem(position);
            UserInfo2 userInfo = postInfo.user;

            View btnPay = convertView.findViewById(R.id.btn_pay);
            TextView payDesc = (TextView) convertView.findViewById(R.id.pay_desc);

            View imgPayPart = convertView.findViewById(R.id.imgPayPart);
            ImageView imgPayImg = (ImageView) convertView.findViewById(R.id.img_pay_img);
            TextView imgPayTv = (TextView) convertView.findViewById(R.id.img_pay_tv);

            View actionPartNew = convertView.findViewById(R.id.action_part_new);

            ImageView head = (ImageView) convertView.findViewById(R.id.head);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            ImageView isvip = (ImageView) convertView.findViewById(R.id.isvip);
            ImageView iszuanshivip = (ImageView) convertView.findViewById(R.id.iszuanshivip);
            ImageView isdaren = (ImageView) convertView.findViewById(R.id.isdaren);
            ImageView postActionTag = (ImageView) convertView.findViewById(R.id.post_action_tag);
            ImageView postActionReportTag = (ImageView) convertView.findViewById(R.id.post_action_report_tag);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView content = (TextView) convertView.findViewById(R.id.content);

            TableLayout imgContainer = (TableLayout) convertView.findViewById(R.id.imgContainer);

            ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
            ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
            ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
            ImageView img4 = (ImageView) convertView.findViewById(R.id.img4);
            ImageView img5 = (ImageView) convertView.findViewById(R.id.img5);
            ImageView img6 = (ImageView) convertView.findViewById(R.id.img6);
            ImageView img7 = (ImageView) convertView.findViewById(R.id.img7);
            ImageView img8 = (ImageView) convertView.findViewById(R.id.img8);

            // The eight image slots in fixed order. Both the thumbnail loop and the click-target
            // loop index into this list by image position.
            ArrayList<ImageView> imgImgs = new ArrayList<ImageView>();
            imgImgs.add(img1);
            imgImgs.add(img2);
            imgImgs.add(img3);
            imgImgs.add(img4);
            imgImgs.add(img5);
            imgImgs.add(img6);
            imgImgs.add(img7);
            imgImgs.add(img8);

            // The ranking strip starts hidden. It is shown only if a week ranking, a month ranking
            // or an expert tag is found below.
            postActionTag.setVisibility(View.VISIBLE);
            View paihang = convertView.findViewById(R.id.paihang);
            paihang.setVisibility(View.GONE);
            TextView zhoubang = (TextView) convertView.findViewById(R.id.zhoubang);
            TextView yuebang = (TextView) convertView.findViewById(R.id.yuebang);
            TextView huibaolv = (TextView) convertView.findViewById(R.id.huibaolv);

            // The VIP icon carries the author (possibly null) for the click listener attached to
            // it.
            isvip.setTag(R.id.tag_data_first, userInfo);

            // Avatar choice: ossHead if it has a URL, else ossThumb, else the default drawable.
            // The etag is passed with the URL in the display options.
            if (userInfo != null) {
                if (userInfo.ossHead != null && !TextUtils.isEmpty(userInfo.ossHead.url)) {
                    avatarLoader.display(userInfo.ossHead.url, head, avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
                } else if (userInfo.ossThumb != null && !TextUtils.isEmpty(userInfo.ossThumb.url)) {
                    avatarLoader.display(userInfo.ossThumb.url, head, avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossThumb.etag));
                } else {
                    head.setImageResource(R.drawable.default_head);
                }

                name.setText(userInfo.name2);
                // Only sex2 "2" gets the female colour; any other value, including null, gets the
                // male colour. A VIP colour set further down overrides both.
                if ("2".equals(userInfo.sex2)) {
                    name.setTextColor(getResources().getColor(R.color.color_female));
                } else {
                    name.setTextColor(getResources().getColor(R.color.color_male));
                }
                // A diamond member hides the ordinary VIP icon but is still tagged "vip" on the
                // avatar. A non-VIP, non-diamond author clears that tag.
                if ("1".equals(userInfo.isDiamond)) {
                    iszuanshivip.setVisibility(View.VISIBLE);
                    isvip.setVisibility(View.GONE);
                    head.setTag("vip");
                } else {
                    iszuanshivip.setVisibility(View.GONE);
                    if ("1".equals(userInfo.isVip)) { //vip
                        String level = userInfo.vipLevel;
                        // Levels "0" and "1" share the same icon. Any other level keeps whatever
                        // image the layout supplies while the icon is still made visible.
                        if ("0".equals(level)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("1".equals(level)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("2".equals(level)) {
                            isvip.setImageResource(R.drawable.vip2_0);
                        } else if ("3".equals(level)) {
                            isvip.setImageResource(R.drawable.vip3_0);
                        } else if ("4".equals(level)) {
                            isvip.setImageResource(R.drawable.vip4_0);
                        }
                        isvip.setVisibility(View.VISIBLE);
                        isvip.setOnClickListener(VipClickListener.create(ActFavorite.this));
                        name.setTextColor(getResources().getColor(R.color.color_vip));
                        head.setTag("vip");
                    } else {
                        isvip.setVisibility(View.GONE);
                        head.setTag(null);
                    }
                }
                if ("1".equals(userInfo.isDaren)) {
                    isdaren.setVisibility(View.VISIBLE);
                } else {
                    isdaren.setVisibility(View.GONE);
                }
            }

            if ("1".equals(postInfo.matchTag)) {
                convertView.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.ismatch).setVisibility(View.GONE);
            }
            // Each action icon carries its own post and copies it into currentPost before opening
            // its popup. The popups then act on whichever row was tapped last.
            postActionTag.setTag(postInfo);
            postActionTag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentPost = (IssueDetail) v.getTag();
                    deletePopup.show();
                }
            });
            postActionReportTag.setTag(postInfo);
            postActionReportTag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentPost = (IssueDetail) v.getTag();
                    reportPopup.show();
                }
            });

            // The week and month rankings are independent. Either one alone is enough to show the
            // strip.
            if (!TextUtils.isEmpty(postInfo.weekRanking)) {
                paihang.setVisibility(View.VISIBLE);
                zhoubang.setVisibility(View.VISIBLE);
                zhoubang.setText(getString(R.string.format_zhoubang_ranking, postInfo.weekRanking));
            } else {
                zhoubang.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(postInfo.monthRanking)) {
                paihang.setVisibility(View.VISIBLE);
                yuebang.setVisibility(View.VISIBLE);
                yuebang.setText(getString(R.string.format_yuebang_ranking, postInfo.monthRanking));
            } else {
                yuebang.setVisibility(View.GONE);
            }

            // Expert tags come from parsing isExpert. All four slots are hidden first, then filled
            // in order; tags beyond the fourth are ignored. Each shown slot keeps its tag under
            // tag_data_first for the shared more-info listener.
            if (userInfo != null) {
                ArrayList<NumberTag> dashiTags = NumberTag.parseList(userInfo.isExpert);
                ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
                imageViews.add((ImageView) convertView.findViewById(R.id.dashi_1));
                imageViews.add((ImageView) convertView.findViewById(R.id.dashi_2));
                imageViews.add((ImageView) convertView.findViewById(R.id.dashi_3));
                imageViews.add((ImageView) convertView.findViewById(R.id.dashi_4));
                Iterator<ImageView> iter2 = imageViews.iterator();
                while (iter2.hasNext()) {
                    iter2.next().setVisibility(View.GONE);
                }

                if (dashiTags != null && dashiTags.size() != 0) {
                    paihang.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dashiTags.size(); i++) {
                        if (i >= imageViews.size()) {
                            break;
                        }
                        imageViews.get(i).setImageResource(dashiTags.get(i).iconResId);
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        imageViews.get(i).setTag(R.id.tag_data_first, dashiTags.get(i));
                        imageViews.get(i).setOnClickListener(MoreClickListener.newInstance(ActFavorite.this));
                    }
                }
            }

            // The rate is parsed as a float and truncated toward zero, and it is shown only when
            // the result is above 0. "12.5" becomes 12 and is shown as "12.5%". "0.8" becomes 0
            // and is hidden. Unparseable text leaves the value at -1 and is also hidden.
            if (!TextUtils.isEmpty(postInfo.profitRate)) {
                int huibao = -1;
                try {
                    huibao = (int) Float.parseFloat(postInfo.profitRate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (huibao > 0) {
                    huibaolv.setVisibility(View.VISIBLE);
                    huibaolv.setText(getString(R.string.format_huibaolv, postInfo.profitRate + "%"));
                } else {
                    huibaolv.setVisibility(View.GONE);
                }
            } else {
                huibaolv.setVisibility(View.GONE);
            }
            // The post type picks the title suffix: "1", "2", "3" and "5" each map to a string,
            // and every other type adds nothing.
            String pref = "";
            if (showPrefix) {
                if ("1".equals(postInfo.type)) {
                    pref = getString(R.string.str_post_prefix_yuce);
                } else if ("2".equals(postInfo.type)) {
                    pref = getString(R.string.str_post_prefix_tuzhi);
                } else if ("3".equals(postInfo.type)) {
                    pref = getString(R.string.str_post_prefix_youmo);
                } else if ("5".equals(postInfo.type)) {
                    pref = getString(R.string.str_post_prefix_laomuji);
                }
            }

            title.setText("第" + postInfo.issue + "期" + pref);
            // time must hold a numeric epoch value. Non-numeric text throws NumberFormatException
            // out of getView.
            time.setText(DateUtils.formatTimeSmart(Long.parseLong(postInfo.time), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));

            content.setText(postInfo.content);
            if (TextUtils.isEmpty(postInfo.content)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }

            // The tip button carries the author. It is shown and clickable only when that author
            // has reward "1".
            View reward = convertView.findViewById(R.id.action_reward);
            reward.setTag(userInfo);
            ImageView reward_img = (ImageView) convertView.findViewById(R.id.reward_img);
            if (userInfo != null && "1".equals(userInfo.reward)) {
                reward.setVisibility(View.VISIBLE);
                reward.setOnClickListener(new RewardClickListener(this));
                reward_img.setImageResource(R.drawable.item_user_reward_selector);
            } else {
                reward.setVisibility(View.GONE);
                reward.setOnClickListener(null);
                reward_img.setImageResource(R.drawable.user_reward_1);
            }

            View zanLayout = convertView.findViewById(R.id.action_zan);
            // The like area gets no click listener, so it only shows the count, which reads "0"
            // when goodTimes is empty.
            zanLayout.setOnClickListener(null);
            TextView zanCount = (TextView) convertView.findViewById(R.id.zan_count);
            ImageView zanImg = (ImageView) zanLayout.findViewById(R.id.zan_img);
            zanLayout.setTag(postInfo);
            if (!TextUtils.isEmpty(postInfo.goodTimes)) {
                zanCount.setText(postInfo.goodTimes);
            } else {
                zanCount.setText("0");
            }

            // The row and its comment button carry the post so that itemClickListener can fetch it
            // by rid.
            convertView.setTag(postInfo);

            View action_comment = convertView.findViewById(R.id.action_comment);
            TextView comment_count = (TextView) convertView.findViewById(R.id.comment_count);

            action_comment.setTag(postInfo);
            if (!TextUtils.isEmpty(postInfo.commentTimes)) {
                comment_count.setText(postInfo.commentTimes);
            } else {
                comment_count.setText("0");
            }

            // Clicks are enabled by default here. The pay-state blocks below may remove them
            // again.
            action_comment.setOnClickListener(itemClickListener);
            convertView.setOnClickListener(itemClickListener);
            // A post is openable unless its payState is "2" or "3". The first append counts the
            // same way, and a post with no appends passes that check.
            boolean allow = true;
            if ("2".equals(postInfo.payState) || "3".equals(postInfo.payState)) {
                allow = false;
            }
            boolean allowAppend = true;

            if (postInfo.postAppends == null || postInfo.postAppends.size() == 0) {
                allowAppend = true;
            } else {
                if ("2".equals(postInfo.postAppends.get(0).payState) || "3".equals(postInfo.postAppends.get(0).payState)) {
                    allowAppend = false;
                }
            }

            // With num empty, clicks stay only if both the post and its first append pass. With
            // num set, payState "3" also keeps them. For example, num set with payState "2" fails
            // both tests: the action row is hidden, but the listeners from above stay.
            if (TextUtils.isEmpty(postInfo.num)) {
                if (allow && allowAppend) {
                    action_comment.setOnClickListener(itemClickListener);
                    convertView.setOnClickListener(itemClickListener);
                    actionPartNew.setVisibility(View.VISIBLE);
                } else {
                    action_comment.setOnClickListener(null);
                    convertView.setOnClickListener(null);
                    actionPartNew.setVisibility(View.GONE);
                }
            } else {
                if ((allow && allowAppend) || "3".equals(postInfo.payState)) {
                    action_comment.setOnClickListener(itemClickListener);
                    convertView.setOnClickListener(itemClickListener);
                    actionPartNew.setVisibility(View.VISIBLE);
                } else {
                    actionPartNew.setVisibility(View.GONE);
                }
            }

            // Unpaid post (payState "2") with num empty: only the price button is shown. The rid
            // is stored twice so that the handler sends it as both rid and buyRid. Images and the
            // appended part are hidden, and the row stops opening.
            if ("2".equals(postInfo.payState) && TextUtils.isEmpty(postInfo.num)) {
                btnPay.setVisibility(View.VISIBLE);
                payDesc.setText(getString(R.string.format_pay_price_tag, postInfo.price));
                btnPay.setTag(postInfo);
                btnPay.setTag(R.id.tag_data_first, postInfo.rid);
                btnPay.setTag(R.id.tag_data_second, postInfo.rid);
                btnPay.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!checkLogin()) {
                            return;
                        }
                        // The request fields: primaryText goes out as anonymous ("0"),
                        // secondaryText as rid, and tertiaryText as buyRid.
                        TextTriple params = new TextTriple();
                        params.primaryText = "0";
                        params.secondaryText = (String) v.getTag(R.id.tag_data_first);
                        params.tertiaryText = (String) v.getTag(R.id.tag_data_second);
                        startBuy(params);
                    }

                });
                imgContainer.setVisibility(View.GONE);
                imgPayPart.setVisibility(View.GONE);

                convertView.setOnClickListener(null);
                convertView.findViewById(R.id.action_part_new).setVisibility(View.GONE);
                convertView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            } else {
                btnPay.setVisibility(View.GONE);

                // Image-only purchase: payState is not "3", num is empty and imgPayState is "2".
                // subType "2" and "3" choose the icon and label; any other subType keeps the
                // layout defaults. payClickListener reads only the first two tags (rid, buyRid);
                // price and subType ride along unread there.
                if (!"3".equals(postInfo.payState) && TextUtils.isEmpty(postInfo.num) && "2".equals(postInfo.imgPayState)) { //图文付费
                    imgPayPart.setVisibility(View.VISIBLE);
                    if ("2".equals(postInfo.subType)) {
                        imgPayImg.setImageResource(R.drawable.img_pay_gui);
                        imgPayTv.setText(R.string.str_chakanguilv);
                    } else if  ("3".equals(postInfo.subType)){
                        imgPayImg.setImageResource(R.drawable.img_pay_tu);
                        imgPayTv.setText(R.string.str_chakantuzhi);
                    }

                    imgPayPart.setTag(postInfo);
                    imgPayPart.setTag(R.id.tag_data_first, postInfo.rid);
                    imgPayPart.setTag(R.id.tag_data_second, postInfo.rid);
                    imgPayPart.setTag(R.id.tag_data_third, postInfo.imgPrice);
                    imgPayPart.setTag(R.id.tag_data_forth, postInfo.subType);
                    imgPayPart.setOnClickListener(payClickListener);
                    imgContainer.setVisibility(View.GONE);
                } else {
                    imgPayPart.setVisibility(View.GONE);
                    // Used thumbnail slots become VISIBLE and the unused ones INVISIBLE, so the
                    // grid keeps its cell sizes. With four or fewer thumbnails, slots 4 to 7 are
                    // GONE to drop the second row. For example, 3 thumbnails give slots 0–2
                    // visible, 3 invisible and 4–7 gone; 6 give 0–5 visible and 6–7 invisible.
                    if (postInfo.thumbs == null || postInfo.thumbs.size() == 0) {
                        imgContainer.setVisibility(View.GONE);
                    } else {
                        imgContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < postInfo.thumbs.size(); i++) {
                            ImageRef img = postInfo.thumbs.get(i);
                            imgImgs.get(i).setVisibility(View.VISIBLE);
                            imageLoader.display(img.url, imgImgs.get(i), imageLoader.new DisplayOptions(R.drawable.no_image, -1, -1, img.etag));
                        }
                        for (int i = postInfo.thumbs.size(); i < 8; i++) {
                            imgImgs.get(i).setVisibility(View.INVISIBLE);
                        }
                        if (postInfo.thumbs.size() <= 4) {
                            for (int i = 4; i < 8; i++) {
                                imgImgs.get(i).setVisibility(View.GONE);
                            }
                        }
                    }

                    // Click targets come from the full-size images list, not the thumbnails. Slot
                    // i gets the whole list and index i, so the viewer opens at the tapped image.
                    if (postInfo.images != null) {
                        for (int i = 0; i < postInfo.images.size(); i++) {
                            ImageView img = imgImgs.get(i);
                            img.setTag(postInfo.images);
                            img.setTag(R.id.tag_data_first, i);
                            img.setOnClickListener(imageClickListener);
                        }
                    }
                }
            }

            // Hidden by default. Only a post with at least one append shows it, and only the first
            // append is displayed.
            convertView.findViewById(R.id.appendPart).setVisibility(View.GONE);

            if (postInfo.postAppends != null && postInfo.postAppends.size() > 0) {
                final Post append = postInfo.postAppends.get(0);
                convertView.findViewById(R.id.appendPart).setVisibility(View.VISIBLE);

                TextView appendTime = (TextView) convertView.findViewById(R.id.appendTime);
                TextView appendContent = (TextView) convertView.findViewById(R.id.appendContent);

                View append_btn_pay = convertView.findViewById(R.id.append_btn_pay);
                TextView append_pay_desc = (TextView) convertView.findViewById(R.id.append_pay_desc);

                View appendimgPayPart = convertView.findViewById(R.id.appendimgPayPart);
                ImageView appendimgPayImg = (ImageView) convertView.findViewById(R.id.appendimg_pay_img);
                TextView appendimgPayTv = (TextView) convertView.findViewById(R.id.appendimg_pay_tv);

                TableLayout appendImgContainer = (TableLayout) convertView.findViewById(R.id.appendContainer);

                ImageView appendImg1 = (ImageView) convertView.findViewById(R.id.appendImg1);
                ImageView appendImg2 = (ImageView) convertView.findViewById(R.id.appendImg2);
                ImageView appendImg3 = (ImageView) convertView.findViewById(R.id.appendImg3);
                ImageView appendImg4 = (ImageView) convertView.findViewById(R.id.appendImg4);
                ImageView appendImg5 = (ImageView) convertView.findViewById(R.id.appendImg5);
                ImageView appendImg6 = (ImageView) convertView.findViewById(R.id.appendImg6);
                ImageView appendImg7 = (ImageView) convertView.findViewById(R.id.appendImg7);
                ImageView appendImg8 = (ImageView) convertView.findViewById(R.id.appendImg8);

                ArrayList<ImageView> appendImgs = new ArrayList<ImageView>();
                appendImgs.add(appendImg1);
                appendImgs.add(appendImg2);
                appendImgs.add(appendImg3);
                appendImgs.add(appendImg4);
                appendImgs.add(appendImg5);
                appendImgs.add(appendImg6);
                appendImgs.add(appendImg7);
                appendImgs.add(appendImg8);

                // pubTime must be numeric for the same reason as the post time above.
                appendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(append.pubTime), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
                appendContent.setText(append.content);
                if (TextUtils.isEmpty(append.content)) {
                    appendContent.setVisibility(View.GONE);
                } else {
                    appendContent.setVisibility(View.VISIBLE);
                }
                // A payable append with the post's num empty shows its own price button. That
                // button buys with the parent's rid as rid and the append's resourceId as buyRid,
                // through the same buyPost path as the post.
                if ("2".equals(append.payState) && TextUtils.isEmpty(postInfo.num)) {
                    append_btn_pay.setVisibility(View.VISIBLE);
                    append_pay_desc.setText(getString(R.string.format_pay_price_tag, append.price));
                    append_btn_pay.setTag(append);
                    append_btn_pay.setTag(R.id.tag_data_first, postInfo.rid);
                    append_btn_pay.setTag(R.id.tag_data_second, append.resourceId);
                    append_btn_pay.setTag(R.id.tag_data_third, postInfo);
                    append_btn_pay.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!checkLogin()) {
                                return;
                            }

                            TextTriple params = new TextTriple();
                            params.primaryText = "0";
                            params.secondaryText = (String) v.getTag(R.id.tag_data_first);
                            params.tertiaryText = (String) v.getTag(R.id.tag_data_second);
                            startBuy(params);
                        }

                    });

                    appendimgPayPart.setVisibility(View.GONE);
                    appendImgContainer.setVisibility(View.GONE);
                } else {
                    append_btn_pay.setVisibility(View.GONE);
                    // Image-only append purchase: the parent's rid plus the append's resourceId go
                    // through payClickListener to buyPostAlt.
                    if (!"3".equals(append.payState) && TextUtils.isEmpty(append.num) && "2".equals(append.imgPayState)) { //图文跟帖
                        appendimgPayPart.setVisibility(View.VISIBLE);
                        if ("2".equals(append.subType)) {
                            appendimgPayImg.setImageResource(R.drawable.img_pay_gui);
                            appendimgPayTv.setText(R.string.str_chakanguilv);
                        } else if  ("3".equals(append.subType)){
                            appendimgPayImg.setImageResource(R.drawable.img_pay_tu);
                            appendimgPayTv.setText(R.string.str_chakantuzhi);
                        }

                        appendimgPayPart.setTag(postInfo);
                        appendimgPayPart.setTag(R.id.tag_data_first, postInfo.rid);
                        appendimgPayPart.setTag(R.id.tag_data_second, append.resourceId);
                        appendimgPayPart.setTag(R.id.tag_data_third, append.imgPrice);
                        appendimgPayPart.setTag(R.id.tag_data_forth, append.subType);
                        appendimgPayPart.setOnClickListener(payClickListener);

                        appendImgContainer.setVisibility(View.GONE);
                    } else {
                        appendimgPayPart.setVisibility(View.GONE);
                        // The same visible/invisible/gone slot rule as the post's own thumbnails,
                        // applied to the eight append slots.
                        if (append.thumbList == null || append.thumbList.size() == 0) {
                            appendImgContainer.setVisibility(View.GONE);
                        } else {
                            appendImgContainer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < append.thumbList.size(); i++) {
                                ImageRef img = append.thumbList.get(i);
                                appendImgs.get(i).setVisibility(View.VISIBLE);
                                imageLoader.display(img.url, appendImgs.get(i), imageLoader.new DisplayOptions(R.drawable.no_image, -1, -1, img.etag));
                            }
                            for (int i = append.thumbList.size(); i < 8; i++) {
                                appendImgs.get(i).setVisibility(View.INVISIBLE);
                            }
                            if (append.thumbList.size() <= 4) {
                                for (int i = 4; i < 8; i++) {
                                    appendImgs.get(i).setVisibility(View.GONE);
                                }
                            }
                        }
                        // As with the post, click targets come from the append's full image list,
                        // with slot i tagged by index i.
                        if (append.imageList != null) {
                            for (int i = 0; i < append.imageList.size(); i++) {
                                ImageView img = appendImgs.get(i);
                                img.setTag(append.imageList);
                                img.setTag(R.id.tag_data_first, i);
                                img.setOnClickListener(imageClickListener);
                            }
                        }
                    }
                }
            } else {
                convertView.findViewById(R.id.append).setVisibility(View.GONE);
            }

            convertView.findViewById(R.id.action_part_new).setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Header row: getItem returns the group's first post. Its issue builds the label, and an
         * empty num shows a fixed placeholder text.
         */
        private View createHeaderView(ViewGroup parent, int position) {
            View convertView = inflater.inflate(R.layout.view_user_issue, parent, false);

            TextView issue = (TextView) convertView.findViewById(R.id.issue);
            TextView numbers = (TextView) convertView.findViewById(R.id.numbers);

            IssueDetail postInfo = (IssueDetail) getItem(position);
            issue.setText("第" + postInfo.issue + "期");
            String num = postInfo.num;
            if (TextUtils.isEmpty(num)) {
                num = "待开奖";
            }
            numbers.setText(num);
            return convertView;
        }

        /**
         * Only header rows stick to the top while scrolling.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == headerType;
        }
    }

    /**
     * Opens a post by first fetching its latest copy by rid on a worker thread. The progress
     * dialog shown here is dismissed by whichever message fetchPost sends back (67, 34, 68, 118 or
     * 119).
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final IssueDetail postInfo = (IssueDetail) v.getTag();
            ProgressDialogUtil.showProgressDialog(ActFavorite.this, R.string.progress_title, R.string.progress_message_dealing);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    fetchPost(postInfo);
                }
            };
            thread.start();
        }
    };

    /**
     * Image purchase tap: the user must be logged in. rid and buyRid come from the view's first
     * two data tags and go to startBuyAlt, which runs buyPostAlt.
     */
    private OnClickListener payClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!checkLogin()) {
                return;
            }

            TextTriple params = new TextTriple();
            params.primaryText = "0";
            params.secondaryText = (String) v.getTag(R.id.tag_data_first);
            params.tertiaryText = (String) v.getTag(R.id.tag_data_second);
            startBuyAlt(params);
        }

    };

    /**
     * One flag per purchase kind. A tap while that kind is in flight is dropped; the worker clears
     * the flag after its request returns.
     */
    boolean buyInProgress = false;
    boolean buyAltInProgress = false;

    /**
     * Static, holding the activity only weakly, so queued messages do not keep a closed screen
     * alive. Once the activity is collected, each message is dropped.
     */
    static class MessageHandler extends Handler {

        WeakReference<ActFavorite> activityRef;

        MessageHandler(ActFavorite activity) {
            activityRef = new WeakReference<ActFavorite>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActFavorite activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Start or restart a load. loadFavorites skips it if a load is already running,
                // but the dialog is still shown and is dismissed by that running load's result.
                case 4:
                    ProgressDialogUtil.showProgressDialog(activity, R.string.progress_title,
                        R.string.progress_message_dealing);
                    activity.loadFavorites();
                    break;
                // Load result: the list becomes visible. A null obj comes from the bare message
                // sent after a 118 or 119 error and only ends the refresh, leaving the current
                // rows in place.
                case 5:
                    activity.pullRefreshList.setVisibility(View.VISIBLE);
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<IssueDetail> posts = (ArrayList<IssueDetail>) msg.obj;
                        // a reload replaces the list
                        activity.adapter.groups.clear();
                        activity.adapter.groupMap.clear();
                        activity.adapter.addPosts(posts);
                    }
                    activity.pullRefreshList.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // Load failure: ends the refresh and toasts the reason if one was given.
                case 6:
                    activity.pullRefreshList.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                // Generic outcome toast used by report, fetch and delete results.
                case 34:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                // Successful unfavourite from DeletePostThread.
                case 28:
                    if (msg.obj != null) {
                        // obj must be the IssueDetail to remove; it is matched by rid.
                        activity.adapter.removePost((IssueDetail)msg.obj);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // fetchPost result: only arg1 1 opens the comment screen with the fresh copy of
                // the post.
                case 67:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.arg1 == 1) {
                        activity.openComment((IssueDetail) msg.obj);
                    }
                    break;
                case 68:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(activity, R.string.request_failed_2);
                    break;
                // Purchase dispatcher: arg1 2 selects the image-purchase request, and any other
                // value selects the post purchase.
                case 92: {
                    TextTriple buyPostParams = (TextTriple) msg.obj;
                    if (msg.arg1 == 2) {
                        activity.startBuyAlt(buyPostParams);
                    } else {
                        activity.startBuy(buyPostParams);
                    }
                    break;
                }
                // Purchase success: confirm to the user, then swap the row for the copy the server
                // returned, matched by rid.
                case 93: {
                    DialogUtils.showResOneButtonDialog(activity, R.string.dialog_tips, R.string.str_buy_content_success_tips,
                        R.string.sure, null);
                    if (msg.obj != null) {
                        IssueDetail postInfo = (IssueDetail) msg.obj;
                        activity.adapter.updatePost(postInfo);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                }
                // Purchase failure: the server's text in a dialog, or the generic busy toast when
                // obj is empty, as it is after an exception.
                case 94: {
                    ProgressDialogUtil.dismissProgressDialog();
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)) {
                        DialogUtils.showTextOneButtonDialog(activity, R.string.dialog_tips, error,
                            R.string.sure, null);
                    } else {
                        ToastUtil.showToastResId(activity, R.string.system_busy);
                    }
                    break;
                }
                // Balance too low (buy state "2"): the confirm button opens the asset screen and
                // cancel just closes.
                case 117:
                    ProgressDialogUtil.dismissProgressDialog();
                    DialogUtils.showTextTwoButtonDialog(activity, R.string.dialog_tips, (String)msg.obj, R.string.dlg_sure_chongzhijidan, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            activity.openAsset();
                        }

                    }, R.string.cancel, null);
                    break;
                // Transport failure: the response code was not "200".
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String)msg.obj);
                    break;
                // Server reported state "-1". The session helper receives the whole message, which
                // carries the server text.
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops overlapping loads. It is cleared by the worker after loadPosts returns, whatever the
     * result.
     */
    boolean loadingFavorites = false;

    private void loadFavorites() {
        if (!loadingFavorites) {
            loadingFavorites = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Asks the server for up to 100 favourites, sent as the string "100".
                    loadPosts(100 + "");
                    loadingFavorites = false;
                }
            };
            thread.start();
        }
    }

    /**
     * Runs on a worker thread. The outer envelope must carry code "200", and its ret field holds a
     * JSON string with the state. State "-1" means logout, "1" means parse data, and anything else
     * sends message 6. Every exit sends at least one message that ends the refresh and dismisses
     * the dialog.
     */
    private void loadPosts(String count) {
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserSession.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(this));
            request.put("token", UserSession.getToken());
            request.put("count", count);
            JSONObject result = HttpClient.request(ApiEndpoints.getFavoritePostListUrl(),
                "POST", request);
            if (!"200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                // 118 only dismisses the dialog and toasts, so this bare 5 also ends the
                // pull-to-refresh and reveals the list.
                handler.sendEmptyMessage(5);
                return;
            }

            // A missing ret becomes "{}". Its state then defaults to "0" and the load ends in
            // message 6 with the default failure text.
            result = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(result, "state", "0");
            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(message);
                handler.sendEmptyMessage(5);
                return;
            }

            if ("1".equals(state)) {
                ArrayList<IssueDetail> posts = new ArrayList<IssueDetail>();
                // A missing data array throws here, and the catch turns it into message 6 with the
                // generic request failure text.
                JSONArray array = result.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    IssueDetail postInfo = new IssueDetail();
                    JSONObject obj = array.getJSONObject(i);

                    UserInfo2 userInfo = null;

                    // Ad fields are parsed before postinfo, so a record with both ad and post data
                    // gets the post fields applied last.
                    if (!obj.isNull("ad") || !obj.isNull("biz")) {
                        postInfo.parseAd(obj);
                    }

                    if (!obj.isNull("userinfo")) {
                        userInfo = new UserInfo2(obj.getJSONObject("userinfo"));
                    }
                    postInfo.user = userInfo;

                    if (!obj.isNull("postinfo")) {
                        JSONObject jPostInfo = obj.getJSONObject("postinfo");
                        postInfo.parseFrom(jPostInfo);

                        // has() is true even for an explicit JSON null. In that case getJSONArray
                        // throws, and the whole load fails through the catch.
                        if (obj.has("postappend")) {
                            JSONArray jArrAppend = obj.getJSONArray("postappend");
                            postInfo.parsePostAppends(jArrAppend);
                        }
                    }
                    // Every element is added, even one without postinfo. addPosts then drops any
                    // whose state is not "0".
                    posts.add(postInfo);
                }

                Message message = Message.obtain();
                message.what = 5;
                message.obj = posts;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 6;
                message.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 6;
            message.obj = getString(R.string.request_failed);
            handler.sendMessage(message);
        }
    }

    /**
     * Worker for a paid post or append. The three params fields are sent as anonymous, rid and
     * buyRid. State "1" stores the returned egg balance on the saved current user and sends the
     * server's fresh copy of the post as message 93; "2" sends 117, "-1" sends 119 and any other
     * state sends 94.
     */
    private void buyPost(TextTriple buyPostParams) {
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserSession.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(this));
            request.put("token", UserSession.getToken());
            request.put("anonymous", buyPostParams.primaryText);
            request.put("rid", buyPostParams.secondaryText);
            request.put("buyRid", buyPostParams.tertiaryText);
            JSONObject result = HttpClient.request(ApiEndpoints.buyPostUrl(),
                "POST", request);
            if (!"200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }

            result = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(result, "state", "0");

            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            }

            if ("1".equals(state)) {
                // A missing egg field is stored as "0".
                String egg = JsonUtil.getStringOrDefault(result, "egg", "0");
                UserInfo2 userInfo = UserSession.getCurrentUser();
                userInfo.egg = egg;
                UserSession.saveCurrentUser(userInfo);

                // The rebuilt post goes to message 93, which swaps it into the list by rid.
                IssueDetail pi = new IssueDetail();
                JSONObject obj = result.getJSONObject("result");
                UserInfo2 ui = null;

                if (!obj.isNull("userinfo")) {
                    ui = new UserInfo2(obj.getJSONObject("userinfo"));
                    pi.user = ui;
                }

                if (!obj.isNull("postinfo")) {
                    JSONObject jPostInfo = obj.getJSONObject("postinfo");
                    pi.parseFrom(jPostInfo);

                    if (obj.has("postappend")) {
                        JSONArray jArrAppend = obj.getJSONArray("postappend");
                        pi.parsePostAppends(jArrAppend);
                    }
                }

                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = pi;
                handler.sendMessage(msg);
            } else if ("2".equals(state)) { // 彩点不足
                String rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            } else {
                String rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Exceptions are logged and end in message 94 with the generic busy text.
            e.printStackTrace();
            handler.sendEmptyMessage(94);
        }
    }

    /**
     * Same flow and message codes as buyPost, but posted to the image-purchase endpoint.
     */
    private void buyPostAlt(TextTriple buyPostParams) {
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserSession.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(this));
            request.put("token", UserSession.getToken());
            request.put("anonymous", buyPostParams.primaryText);
            request.put("rid", buyPostParams.secondaryText);
            request.put("buyRid", buyPostParams.tertiaryText);
            JSONObject result = HttpClient.request(ApiEndpoints.buyPostPicUrl(),
                "POST", request);
            if (!"200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }

            result = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(result, "state", "0");

            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            }

            if ("1".equals(state)) {
                String egg = JsonUtil.getStringOrDefault(result, "egg", "0");
                UserInfo2 userInfo = UserSession.getCurrentUser();
                userInfo.egg = egg;
                UserSession.saveCurrentUser(userInfo);

                IssueDetail pi = new IssueDetail();
                JSONObject obj = result.getJSONObject("result");
                UserInfo2 ui = null;

                if (!obj.isNull("userinfo")) {
                    ui = new UserInfo2(obj.getJSONObject("userinfo"));
                    pi.user = ui;
                }

                if (!obj.isNull("postinfo")) {
                    JSONObject jPostInfo = obj.getJSONObject("postinfo");
                    pi.parseFrom(jPostInfo);

                    if (obj.has("postappend")) {
                        JSONArray jArrAppend = obj.getJSONArray("postappend");
                        pi.parsePostAppends(jArrAppend);
                    }
                }

                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = pi;
                handler.sendMessage(msg);
            } else if ("2".equals(state)) { // 彩点不足
                String rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            } else {
                String rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(94);
        }
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the leave under a fixed page key. onResume records the matching load under the
        // same key.
        WebUtils.markClick((Context) this, "favorite-ActFavorite");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad((Context) this, "favorite-ActFavorite");
    }

    /**
     * Shows the login error toast and returns false when no user is logged in. Every buy and tip
     * path checks this first.
     */
    final boolean checkLogin() {
        if (!UserSession.isLoggedIn()) {
            ToastUtil.showToastText(ActFavorite.this, getString(R.string.login_code_error));
            return false;
        }
        return true;
    }

    /**
     * The comment screen receives the post as its JSON text, plus the back-button label for this
     * screen.
     */
    protected void openComment(IssueDetail postInfo) {
        Intent intent = new Intent();
        intent.setClass(this, ActComment.class);
        Bundle bundle = new Bundle();
        bundle.putString("backDesc", getString(R.string.wo_mycollection_name));
        bundle.putString("postinfo", postInfo.toJson());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Runs on the main thread from the delete popup. The dialog shown here is dismissed by
     * DeletePostThread's reply (28, 34, 68, 118 or 119).
     */
    private void deletePost(IssueDetail postInfo) {
        ProgressDialogUtil.showProgressDialog(this, R.string.progress_title,
            R.string.progress_message_dealing);
        new DeletePostThread(this, postInfo).start();
    }

    /**
     * Worker behind itemClickListener. State "1" sends 67 with arg1 1 to open comments. State "2"
     * starts an unfavourite of the post and toasts through 34. Other states toast through 34, and
     * an exception sends 68.
     */
    private void fetchPost(IssueDetail postInfo) {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("upk", UserSession.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId", DeviceUtils.getDeviceId(this));
            requestParams.put("token", UserSession.getToken());
            requestParams.put("rid", "" + postInfo.rid);

            JSONObject result = HttpClient.request(ApiEndpoints.getPostItemUrl(), "POST", requestParams);
            if (!"200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            result = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(result, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                JSONObject oPostInfo = result.getJSONObject("result");
                IssueDetail post = new IssueDetail();
                UserInfo2 ui = null;

                if (!oPostInfo.isNull("userinfo")) {
                    ui = new UserInfo2(oPostInfo.getJSONObject("userinfo"));
                }
                // The author is assigned even when null, so the opened post never carries stale
                // user data.
                post.user = ui;

                if (!oPostInfo.isNull("postinfo")) {
                    JSONObject jPostInfo = oPostInfo.getJSONObject("postinfo");
                    post.parseFrom(jPostInfo);

                    if (oPostInfo.has("postappend")) {
                        JSONArray jArrAppend = oPostInfo.getJSONArray("postappend");
                        post.parsePostAppends(jArrAppend);
                    }
                }
                Message msg = Message.obtain();
                msg.what = 67;
                msg.obj = post;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else if ("2".equals(state)) { // 帖子已被删除
                // Starts the unfavourite without its own dialog. A later 28 removes the row by rid
                // once the server agrees.
                new DeletePostThread(this, postInfo).start();

                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.str_post_deleted));
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.str_action_fail));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(68);
        }
    }

    /**
     * Logs the analytics slot before opening the asset screen. It is reached from the low-balance
     * dialog.
     */
    void openAsset() {
        AnalyticsEvents.reportSlot113(this);
        Intent intent = new Intent();
        intent.setClass(this, ActAsset.class);

        startActivity(intent);
    }

    /**
     * Prevents overlapping reports. The worker clears it after reportPost returns.
     */
    boolean reporting = false;

    /**
     * Gives feedback with a toast instead of a blocking dialog. A second report tap while one is
     * in flight is ignored without feedback.
     */
    private void reportPostAsync(final String rid, final String type) {
        if (!reporting) {
            reporting = true;
            ToastUtil.showToastResId(this, R.string.progress_message_dealing);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    reportPost(rid, type);
                    reporting = false;
                }
            };
            thread.start();
        }
    }

    /**
     * Sends one report, with the type code "1" to "5" taken from the popup button. Success and
     * failure both end in a 34 toast, with the server text or a default. An exception is only
     * logged, so the user then sees no outcome.
     */
    final void reportPost(String rid, String type) {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("upk", UserSession.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId", DeviceUtils.getDeviceId(this));
            requestParams.put("token", UserSession.getToken());
            requestParams.put("rid", rid);
            requestParams.put("type", type);
            JSONObject result = HttpClient.request(ApiEndpoints.reportPostUrl(),
                "POST", requestParams);
            if (!"200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            result = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(result, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            String rspMsg = null;
            if ("1".equals(state)) {
                rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.str_yijubao));
            } else {
                rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.system_busy));
            }

            Message msg = Message.obtain();
            msg.what = 34;
            msg.obj = rspMsg;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen popup with a delete button for currentPost. Tapping anywhere outside the
     * buttons, or cancel, just closes it.
     */
    class DeletePopup {

        protected View contentView;

        protected PopupWindow popupWindow;

        protected View anchor;

        public DeletePopup(View anchor) {
            this.anchor = anchor;
            initView();
        }

        public void initView() {
            contentView = LayoutInflater.from(ActFavorite.this).inflate(R.layout.actfavorite_popup_action,
                (ViewGroup) anchor, false);
            // The window is built focusable and then set non-focusable. The non-null empty
            // background lets outside touches dismiss it on older platform versions.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // The popup closes before the delete starts, so the progress dialog is not
                    // drawn under it.
                    deletePost(currentPost);
                }

            });

            contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            // The content fills the screen, so this click on its background acts as the
            // outside-tap dismiss.
            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });
        }

        /**
         * Guards against showing twice. It draws at the anchor's window origin with no gravity
         * offset.
         */
        public void show() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Safe to call when already hidden, which the button handlers rely on.
         */
        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }

    /**
     * Full-screen report menu: each of the five buttons closes it and reports currentPost with its
     * own type code.
     */
    class ReportPopup {

        protected View contentView;

        protected PopupWindow popupWindow;

        protected View anchor;

        public ReportPopup(View anchor) {
            this.anchor = anchor;
            initView();
        }

        public void initView() {
            contentView = LayoutInflater.from(ActFavorite.this).inflate(R.layout.circle_jubao_popup_action,
                (ViewGroup) anchor, false);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.type_1).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    reportPostAsync(currentPost.rid, "1");
                }

            });
            contentView.findViewById(R.id.type_2).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    reportPostAsync(currentPost.rid, "2");
                }

            });
            contentView.findViewById(R.id.type_3).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    reportPostAsync(currentPost.rid, "3");
                }

            });
            contentView.findViewById(R.id.type_4).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    reportPostAsync(currentPost.rid, "4");
                }

            });
            contentView.findViewById(R.id.type_5).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    reportPostAsync(currentPost.rid, "5");
                }

            });

            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });
        }

        public void show() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }

    /**
     * Copies the three fields before handing them to the worker, so the thread uses the values as
     * they were when tapped. The dialog shown here is dismissed by message 93, 94, 117, 118 or 119
     * from buyPost.
     */
    private void startBuy(TextTriple buyPostParams) {
        if (!buyInProgress) {
            buyInProgress = true;
            final TextTriple copy = new TextTriple();
            copy.primaryText = buyPostParams.primaryText;
            copy.tertiaryText = buyPostParams.tertiaryText;
            copy.secondaryText = buyPostParams.secondaryText;
            ProgressDialogUtil.showProgressDialog(ActFavorite.this, R.string.progress_title, R.string.progress_message_dealing);
            Thread thread = new Thread() {

                @Override
                public void run() {
                    buyPost(copy);
                    buyInProgress = false;
                }

            };
            thread.start();
        }
    }

    /**
     * Image-purchase twin of startBuy with its own in-flight flag, so one post purchase and one
     * image purchase can run at once.
     */
    private void startBuyAlt(TextTriple buyPostParams) {
        if (!buyAltInProgress) {
            buyAltInProgress = true;
            final TextTriple copy = new TextTriple();
            copy.primaryText = buyPostParams.primaryText;
            copy.tertiaryText = buyPostParams.tertiaryText;
            copy.secondaryText = buyPostParams.secondaryText;
            ProgressDialogUtil.showProgressDialog(ActFavorite.this, R.string.progress_title, R.string.progress_message_dealing);
            Thread thread = new Thread() {

                @Override
                public void run() {
                    buyPostAlt(copy);
                    buyAltInProgress = false;
                }

            };
            thread.start();
        }
    }


    /** The author's reward page. */
    class RewardClickListener implements OnClickListener {
        RewardClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            // The tip button's tag holds the author. A null author or a logged-out user starts
            // nothing. Otherwise the amount screen gets the author's key and display name.
            UserInfo2 user = (UserInfo2) v.getTag();
            if (user != null && checkLogin()) {
                Intent intent = new Intent();
                intent.setClass(ActFavorite.this, ActDashangAmountSelect.class);
                intent.putExtra("toUpk", user.userPk2);
                intent.putExtra("toName", user.name2);
                startActivity(intent);
            }
        }
    }

    /**
     * Takes the post out of the user's favourites on the server, then out of the list (28); a
     * failure toasts its reason (34) or the network text (118).
     */
    static class DeletePostThread extends Thread {
        /**
         * Holds the activity strongly for the length of the request; it posts through the
         * activity's handler.
         */
        final ActFavorite activity;
        final IssueDetail post;

        DeletePostThread(ActFavorite activity, IssueDetail post) {
            this.activity = activity;
            this.post = post;
        }

        @Override
        public void run() {
            try {
                JSONObject params = new JSONObject();
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(activity));
                params.put("token", UserSession.getToken());
                params.put("rid", post.rid);
                // Status "0" is sent as the favourite status for this rid.
                params.put("status", "0");
                JSONObject result = HttpClient.request(ApiEndpoints.changePostFavoriteStatusUrl(), "POST", params);
                if (!"200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                    Message msg = Message.obtain();
                    msg.what = 118;
                    msg.obj = activity.getString(R.string.msg_invalid_request);
                    activity.handler.sendMessage(msg);
                    return;
                }
                JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
                String state = JsonUtil.getStringOrDefault(ret, "state", "0");
                Message msg = Message.obtain();
                // On state "1" the same post object goes back for removePost, which matches it by
                // rid. State "-1" leads to logout (119).
                if ("1".equals(state)) {
                    msg.what = 28;
                    msg.obj = post;
                } else if ("-1".equals(state)) {
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", activity.getString(R.string.login_code_error));
                } else {
                    msg.what = 34;
                    msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", activity.getString(R.string.system_busy));
                }
                activity.handler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception, including a bad ret string, ends in message 68, which dismisses
                // the dialog and shows the generic failure toast.
                e.printStackTrace();
                activity.handler.sendEmptyMessage(68);
            }
        }
    }
}
