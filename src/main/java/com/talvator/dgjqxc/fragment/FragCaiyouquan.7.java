package com.talvator.dgjqxc.fragment;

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

import com.talvator.common.components.stay.pull.lib.PullToRefreshBase;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.UserSession;
import com.talvator.common.utils.DateUtils;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Post;
import com.talvator.dgjqxc.model.PostGroup;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import java.util.ArrayList;
import java.util.HashSet;

public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener {

    private static final int TYPE_FOLLOW = 2;

    private static final int REQUEST_FIRST_PAGE = 1;
    View rootView;
    int currentPage = REQUEST_FIRST_PAGE;
    PullToRefreshListView listView;
    private PullToRefreshListView[] listViews;
    CommentAdapter adapter = null;
    private int pageSize = 2;
    int pageCount = 3;

    ImageLoader avatarLoader;
    ImageLoader avatarLoader2;
    ImageLoader appCache;

    FeedAdapter hotAdapter;
    private FeedAdapter yuceAdapter;
    private FeedAdapter laomujiAdapter;

    ArrayList<TagItem> topicList;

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

    QueryParams queryParams;
    class QueryParams {
        String date;
        String category;
        String area;
        String description;
        String extra;
        String author;
    }

    private View hotTabView;
    private View caiyouTabView;
    private View assetView;
    private View footerView;
    IssueMenuPopup actionHandler;
    TopTask topTask;

    ImageView bannerImage;

    private View headerView;
    private TextView filterText;

    private FeedAdapter caiyouAdapter;

    private HashSet<String> selectedIds;
    LayoutInflater inflater = null;
    HashSet<String> seenIds = new HashSet<>();
    private PullToRefreshBase.OnRefreshListener refreshListener = new TopRefreshListener(this);

    private View.OnClickListener imageClickListener = new ImageClickListener(this);
    private View.OnClickListener zanClickListener = new ZanClickListener(this);
    private View.OnClickListener commentClickListener = new CommentClickListener(this);

    private View.OnClickListener authorClickListener = new AuthorClickListener(this);

    boolean refreshing = false;

    private View.OnClickListener payClickListener = new PayClickListener(this);

    /**
     * List adapter for the post feed. The pinned flag adds a post-type prefix to titles, and the
     * colour fields style the like count.
     */
    class FeedAdapter extends BaseAdapter {
        PostGroup currentInfo = null;

        int highlightColor = 0;
        int loadedCount = 0;
        int itemNameColor = 0;
        int redColor = 0;
        int tabTextColor = 0;
        boolean pinned = false;
        Integer commentCount = 0;
        final private int TYPE_HEADER;
        final private int TYPE_COMMENT;

        ArrayList<IssueDetail> comments;

        /**
         * Builds one feed row from getComment(position). convertView is not used, so every row is
         * inflated fresh and each view starts from its layout defaults rather than from a recycled
         * row's state.
         */
        private View buildItemView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.circle_posted_item, parent, false);
            final IssueDetail item = this.getComment(position);
            UserInfo2 author = item.author;//作者
            View btnPayView = view.findViewById(R.id.btn_pay);
            TextView lblPayDesc = (TextView) view.findViewById(R.id.pay_desc);
            View imgPayPart = view.findViewById(R.id.imgPayPart);
            ImageView imgPayImg = (ImageView) view.findViewById(R.id.img_pay_img);
            TextView tvImgPay = (TextView) view.findViewById(R.id.img_pay_tv);
            View action_part = view.findViewById(R.id.action_part_new);
            final ImageView imgHead = (ImageView) view.findViewById(R.id.head);
            final TextView tvName = (TextView) view.findViewById(R.id.name);
            final ImageView isVip = (ImageView) view.findViewById(R.id.isvip);
            final ImageView isZuanShiVip = (ImageView) view.findViewById(R.id.iszuanshivip);
            final ImageView isDaren = (ImageView) view.findViewById(R.id.isdaren);
            final ImageView postActionTag = (ImageView) view.findViewById(R.id.post_action_tag);
            final ImageView postReportTag = (ImageView) view.findViewById(R.id.post_action_report_tag);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            TextView tvTime = (TextView) view.findViewById(R.id.time);
            TextView tvContent = (TextView) view.findViewById(R.id.content);
            TableLayout imgContainer = (TableLayout) view.findViewById(R.id.imgContainer);
            ImageView img1 = (ImageView) view.findViewById(R.id.img1);
            ImageView img2 = (ImageView) view.findViewById(R.id.img2);
            ImageView img3 = (ImageView) view.findViewById(R.id.img3);
            ImageView img4 = (ImageView) view.findViewById(R.id.img4);
            ImageView img5 = (ImageView) view.findViewById(R.id.img5);
            ImageView img6 = (ImageView) view.findViewById(R.id.img6);
            ImageView img7 = (ImageView) view.findViewById(R.id.img7);
            ImageView img8 = (ImageView) view.findViewById(R.id.img8);


            ArrayList<ImageView> imgViews = new ArrayList<>();
            imgViews.add(img1);
            imgViews.add(img2);
            imgViews.add(img3);
            imgViews.add(img4);
            imgViews.add(img5);
            imgViews.add(img6);
            imgViews.add(img7);
            imgViews.add(img8);

            postActionTag.setVisibility(View.VISIBLE);
            postReportTag.setVisibility(View.VISIBLE);
            View paihang = view.findViewById(R.id.paihang);
            // The ranking row starts hidden. Week rank, month rank or a master tag can each reveal
            // it, but the return rate alone does not.
            paihang.setVisibility(View.GONE);
            TextView tvZhoubang = (TextView) view.findViewById(R.id.zhoubang);
            TextView tvYuebang = (TextView) view.findViewById(R.id.yuebang);
            TextView tvHuibaolv = (TextView) view.findViewById(R.id.huibaolv);


            imgHead.setTag(R.id.tag_data_first, author);
            imgHead.setOnClickListener(authorClickListener);
            tvName.setTag(R.id.tag_data_first, author);
            tvName.setOnClickListener(authorClickListener);
            isVip.setTag(R.id.tag_data_first, author);
            // With a null author the avatar, name and badges keep their layout state. The click
            // listeners are still attached, with a null tag.
            if (null != author) {

                if (author.customAvatar != null && !TextUtils.isEmpty(author.customAvatar.url)) {

                    // A custom avatar takes precedence over the regular avatar, and the default
                    // head is used when neither has a url.
                    avatarLoader.displayImage(author.customAvatar.url, imgHead,
                            avatarLoader.new DisplayOptions(
                                    R.drawable.default_head, 0, 0, author.customAvatar.thumbUrl));
                } else    if (author.avatar != null && !TextUtils.isEmpty(author.avatar.url)) {
                    avatarLoader.displayImage(author.avatar.url, imgHead,
                            avatarLoader.new DisplayOptions(
                                    R.drawable.default_head, 0, 0, author.avatar.thumbUrl));
                } else {

                    imgHead.setImageResource(R.drawable.default_head);
                }

                tvName.setText(author.nickname);
                // Only "2" picks the female colour, so null or any other value falls through to
                // the male colour.
                if ("2".equals(author.gender)) {
                    tvName.setTextColor(getResources().getColor(R.color.color_female));
                } else {
                    tvName.setTextColor(getResources().getColor(R.color.color_male));
                }

                if ("1".equals(author.diamondVip)) {
                    isZuanShiVip.setVisibility(View.VISIBLE);
                    isVip.setVisibility(View.GONE);
                    // This plain tag marks a VIP head and is separate from the author object
                    // stored under tag_data_first. Non-diamond non-VIP authors get null here.
                    imgHead.setTag("vip");
                } else {
                    isZuanShiVip.setVisibility(View.GONE);
                    if ("1".equals(author.vip)) {
                        String level = author.vipLevel;

                        // Levels "0" and "1" share the same icon. Any other level leaves the
                        // badge's layout image in place but still shows it.
                        if ("0".equals(level)) {
                            isVip.setImageResource(R.drawable.vip1_0);
                        } else if ("1".equals(level)) {
                            isVip.setImageResource(R.drawable.vip1_0);
                        } else if ("2".equals(level)) {
                            isVip.setImageResource(R.drawable.vip2_0);
                        } else if ("3".equals(level)) {
                            isVip.setImageResource(R.drawable.vip3_0);
                        } else if ("4".equals(level)) {
                            isVip.setImageResource(R.drawable.vip4_0);
                        }
                        isVip.setVisibility(View.VISIBLE);
                        isVip.setOnClickListener(VipClickListener.create(getActivity()));
                        // This runs after the gender colour, so a VIP's name colour replaces the
                        // male or female one. A diamond VIP keeps the gender colour.
                        tvName.setTextColor(getResources().getColor(R.color.color_vip));
                        imgHead.setTag("vip");
                    } else {
                        isVip.setVisibility(View.GONE);
                        imgHead.setTag(null);
                    }
                }
                if ("1".equals(author.daren)) {
                    isDaren.setVisibility(View.VISIBLE);
                } else {
                    isDaren.setVisibility(View.GONE);
                }

            }
            boolean ismatch = "1".equals(item.isMatch);
            if (ismatch) {

                view.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
            } else
                view.findViewById(R.id.ismatch).setVisibility(View.GONE);
            postActionTag.setTag(item);
            postActionTag.setOnClickListener(new PostActionClickListener(this));

            postReportTag.setTag(item);
            postReportTag.setOnClickListener(new PostReportClickListener(this));

            if (!TextUtils.isEmpty(item.weekRank)) {
                paihang.setVisibility(View.VISIBLE);
                tvZhoubang.setVisibility(View.VISIBLE);
                tvZhoubang.setText(getString(R.string.format_zhoubang_ranking, item.weekRank));
            } else {
                tvZhoubang.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.monthRank)) {
                paihang.setVisibility(View.VISIBLE);
                tvYuebang.setVisibility(View.VISIBLE);
                tvYuebang.setText(getString(R.string.format_yuebang_ranking, item.monthRank));
            } else {
                tvYuebang.setVisibility(View.GONE);
            }

            if (author != null) {
                ArrayList<NumberTag> dashis = NumberTag
                        .parse(author.dashiTags);
                ArrayList<ImageView> dashiViews = new ArrayList<>();
                dashiViews.add((ImageView) view.findViewById(R.id.dashi_1));
                dashiViews.add((ImageView) view.findViewById(R.id.dashi_2));
                dashiViews.add((ImageView) view.findViewById(R.id.dashi_3));
                dashiViews.add((ImageView) view.findViewById(R.id.dashi_4));
                for (ImageView iv : dashiViews)
                    iv.setVisibility(View.GONE);
                if (null != dashis && dashis.size() != 0) {
                    paihang.setVisibility(View.VISIBLE);
                    // At most four master tags are shown, and any extra parsed tags are ignored.
                    for (int i = 0; i < dashis.size() && i < dashiViews.size(); i++) {
                        dashiViews.get(i).setImageResource(dashis.get(i).iconRes);
                        dashiViews.get(i).setVisibility(View.VISIBLE);
                        dashiViews.get(i).setTag(R.id.tag_data_first, dashis.get(i));
                        dashiViews.get(i).setOnClickListener(MoreClickListener.newInstance(getActivity()));
                    }
                }
            }
            if (!TextUtils.isEmpty(item.returnRate)) {
                int comma = -1;
                try {
                    // The rate is truncated to an int only to test whether it is positive, and the
                    // original string is what gets displayed. "12.5" becomes 12 and is shown as
                    // "12.5%". "0.8" becomes 0 and is hidden. An unparsable value keeps -1 and is
                    // hidden.
                    comma = (int) Float.parseFloat(item.returnRate);
                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }
                if (comma > 0) {

                    tvHuibaolv.setVisibility(View.VISIBLE);
                    tvHuibaolv.setText(getString(R.string.format_huibaolv, item.returnRate + "%"));
                } else {
                    tvHuibaolv.setVisibility(View.GONE);
                }
            } else {
                tvHuibaolv.setVisibility(View.GONE);
            }
            // The type prefix is appended only in a pinned adapter, and only for postType "1",
            // "2", "3" or "5". For example, issue "123" becomes 第123期 followed by that prefix.
            String prefix = "";
            if (pinned) {
                if ("1".equals(item.postType)) {
                    prefix = getString(R.string.str_post_prefix_yuce);
                } else if ("2".equals(item.postType)) {
                    prefix = getString(R.string.str_post_prefix_tuzhi);
                } else if ("3".equals(item.postType)) {
                    prefix = getString(R.string.str_post_prefix_youmo);
                } else if ("5".equals(item.postType)) {
                    prefix = getString(R.string.str_post_prefix_laomuji);
                }
            }
            tvTitle.setText("第" + item.issueNo + "期" + prefix);
            tvTime.setText(DateUtils.formatTimeSmart(Long.parseLong(item.createTime), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            tvContent.setText(item.content);
            if (TextUtils.isEmpty(item.content)) {//帖子内容是否为空
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }
            View rewardLayout = view.findViewById(R.id.action_reward);
            rewardLayout.setTag(author);
            ImageView rewardImg = (ImageView) view.findViewById(R.id.reward_img);
            // Only an author with rewardEnabled "1" gets a reward button with a click action.
            // Otherwise the button is hidden, its listener is cleared and it shows the disabled
            // image.
            if (author != null && "1".equals(author.rewardEnabled)) {
                rewardLayout.setVisibility(View.VISIBLE);
                rewardLayout.setOnClickListener(new RewardClickListener(this));
                rewardImg.setImageResource(R.drawable.item_user_reward_selector);
            } else {
                rewardLayout.setVisibility(View.GONE);
                rewardLayout.setOnClickListener(null);
                rewardImg.setImageResource(R.drawable.user_reward_1);
            }
            View action_zan = view.findViewById(R.id.action_zan);
            TextView tvZan = (TextView) view.findViewById(R.id.zan_count);
            ImageView imgZan = (ImageView) action_zan.findViewById(R.id.zan_img);
            action_zan.setTag(item);
            // An action flag of "1" for type 1 on this post marks it as already liked. The click
            // listener is removed so the count cannot be raised twice.
            if ("1".equals(UserSession.getSocialActionState(1, item.postId))) {
                action_zan.setOnClickListener(null);
                imgZan.setImageResource(R.drawable.zan_1);
                tvZan.setTextColor(this.highlightColor);
            } else {
                action_zan.setOnClickListener(zanClickListener);
                imgZan.setImageResource(R.drawable.zan_0);
                tvZan.setTextColor(this.loadedCount);
            }

            // An empty or null count is shown as "0".
            if (!TextUtils.isEmpty(item.zanCount))
                tvZan.setText(item.zanCount);
            else
                tvZan.setText("0");

            View action_comment = view.findViewById(R.id.action_comment);
            TextView tvComment = (TextView) view.findViewById(R.id.comment_count);
            action_comment.setTag(item);
            if (!TextUtils.isEmpty(item.commentCount))
                tvComment.setText(item.commentCount);
            else
                tvComment.setText("0");
            action_comment.setOnClickListener(commentClickListener);

            // showTime is false when the post's priceLevel is "2" or "3". showTime2 is false when
            // the first append's priceLevel is "2" or "3". If either is false, the action bar is
            // hidden, except for the owner of an already paid post.
            boolean showTime = !"2".equals(item.priceLevel) && !"3".equals(item.priceLevel);
            boolean showTime2 = !(item.appends != null&&item.appends.size() != 0 && ("2".equals(item.appends.get(0).priceLevel) || "3".equals(item.appends.get(0).priceLevel)));
            if (!TextUtils.isEmpty(item.paidInfo)) {
                // paidInfo is set here. A non-owner on a paid tier loses the bar, but their
                // comment listener is left in place because the whole bar is GONE anyway.
                if ((!showTime || !showTime2) && !item.isOwner) {
                    action_part.setVisibility(View.GONE);
                } else{
                	action_comment.setOnClickListener(commentClickListener);
                    action_part.setVisibility(View.VISIBLE);
                }
            } else {
                // paidInfo is empty here. A paid tier hides the bar even for the owner, and the
                // comment click is cleared as well.
                if ((!showTime || !showTime2)) {
                	action_comment.setOnClickListener(null);
                    action_part.setVisibility(View.GONE);
                } else {
                	action_comment.setOnClickListener(commentClickListener);
                    action_part.setVisibility(View.VISIBLE);
                }
            }

            // A tier "2" post that has not been paid shows a price button in place of its images,
            // image paywall, tags, action bar and the whole-row click.
            if ("2".equals(item.priceLevel) && TextUtils.isEmpty(item.paidInfo)) {
                postActionTag.setVisibility(View.GONE);
                postReportTag.setVisibility(View.GONE);
                btnPayView.setVisibility(View.VISIBLE);
                lblPayDesc.setText(getString(R.string.format_pay_price_tag, item.price));
                btnPayView.setTag(item);
                // The post id goes under both tag_data_first and tag_data_second. This keeps the
                // same layout as the append buttons, where the second slot holds an append id.
                btnPayView.setTag(R.id.tag_data_first, item.postId);
                btnPayView.setTag(R.id.tag_data_second, item.postId);
                btnPayView.setOnClickListener(new PostPayClickListener(this));
                imgContainer.setVisibility(View.GONE);
                imgPayPart.setVisibility(View.GONE);
                view.setOnClickListener(null);
                view.findViewById(R.id.action_part_new).setVisibility(View.GONE);
                view.findViewById(R.id.appendPart).setVisibility(View.GONE);
            } else {
                btnPayView.setVisibility(View.GONE);
                // A post that is not tier "3", is unpaid and has payType "2" shows a "view rules"
                // or "view chart" paywall chosen by payContentType. Any other content type leaves
                // the paywall image and text at their layout defaults.
                if (!"3".equals(item.priceLevel) && TextUtils.isEmpty(item.paidInfo)
                        && "2".equals(item.payType)) {
                    imgPayPart.setVisibility(View.VISIBLE);
                    if ("2".equals(item.payContentType)) {
                        imgPayImg.setImageResource(R.drawable.img_pay_gui);
                        tvImgPay.setText(R.string.str_chakanguilv);
                    } else if ("3".equals(item.payContentType)) {
                        imgPayImg.setImageResource(R.drawable.img_pay_tu);
                        tvImgPay.setText(R.string.str_chakantuzhi);
                    }
                    imgPayPart.setTag(item);
                    imgPayPart.setTag(R.id.tag_data_first, item.postId);
                    imgPayPart.setTag(R.id.tag_data_second, item.postId);
                    imgPayPart.setTag(R.id.tag_data_third, item.payTitle);
                    imgPayPart.setTag(R.id.tag_data_forth, item.payContentType);
                    imgPayPart.setOnClickListener(payClickListener);

                    imgContainer.setVisibility(View.GONE);
                } else {
                    imgPayPart.setVisibility(View.GONE);
                    if (null != item.images && item.images.size() != 0) {
                        imgContainer.setVisibility(View.VISIBLE);
                        // Each image is placed into the slot with the same index. imgViews has
                        // exactly eight entries, so images must hold at most eight, or get(i)
                        // throws.
                        for (int i = 0; i < item.images.size(); i++) {
                            ImageRef imgObj = item.images.get(i);

                            imgViews.get(i).setVisibility(View.VISIBLE);
                            // Post and append images go through avatarLoader2, while heads use
                            // avatarLoader.
                            avatarLoader2.displayImage(imgObj.url,
                                    imgViews.get(i), avatarLoader2
                                            .new DisplayOptions(R.drawable.no_image, -1,
                                            -1,
                                            imgObj.thumbUrl));
                        }
                        // Slots past the image count stay INVISIBLE so they keep their grid cell.
                        // With four or fewer images the second row (slots 4 to 7) is then set GONE
                        // so it collapses. For example, 3 images leave slot 3 invisible and slots
                        // 4 to 7 gone, while 6 images leave slots 6 and 7 invisible and keep both
                        // rows.
                        for (int c = item.images.size(); c < 8; c++) {
                            imgViews.get(c).setVisibility(View.INVISIBLE);
                        }
                        if (item.images.size() <= 4) {
                            for (int c = 4; c < 8; c++) {
                                imgViews.get(c).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        imgContainer.setVisibility(View.GONE);
                    }
                    if (null != item.imageUrls) {
                        // Click targets are wired from imageUrls, not from images. Each slot
                        // carries the whole URL list plus its own index under tag_data_first, so
                        // imageUrls must also hold at most eight entries.
                        for (int i = 0; i < item.imageUrls.size(); i++) {
                            ImageView iv = imgViews.get(i);
                            iv.setTag(item.imageUrls);
                            iv.setTag(R.id.tag_data_first, i);
                            iv.setOnClickListener(imageClickListener);
                        }
                    }
                }

            }
            // The append block is hidden here first and shown again only when an append exists.
            // This makes it independent of the pay branch above, which may also have hidden it.
            view.findViewById(R.id.appendPart).setVisibility(View.GONE);
            if (null != item.appends && item.appends.size() > 0) {//只显示第一条追加
                final Post append = item.appends.get(0);
                view.findViewById(R.id.appendPart).setVisibility(View.VISIBLE);
                TextView appendTime = (TextView) view.findViewById(R.id.appendTime);
                TextView appendContent = (TextView) view.findViewById(R.id.appendContent);
                View btnAppendPay = view.findViewById(R.id.append_btn_pay);
                TextView lblAppendPayDesc = (TextView) view.findViewById(R.id.append_pay_desc);
                View appendImgPayPart = view.findViewById(R.id.appendimgPayPart);
                ImageView appendImgPayImg = (ImageView) view.findViewById(R.id.appendimg_pay_img);
                TextView appendtvImgPay = (TextView) view.findViewById(R.id.appendimg_pay_tv);
                TableLayout appendImgContainer = (TableLayout) view.findViewById(R.id.appendContainer);
                ImageView appendimg1 = (ImageView) view.findViewById(R.id.appendImg1);
                ImageView appendimg2 = (ImageView) view.findViewById(R.id.appendImg2);
                ImageView appendimg3 = (ImageView) view.findViewById(R.id.appendImg3);
                ImageView appendimg4 = (ImageView) view.findViewById(R.id.appendImg4);
                ImageView appendimg5 = (ImageView) view.findViewById(R.id.appendImg5);
                ImageView appendimg6 = (ImageView) view.findViewById(R.id.appendImg6);
                ImageView appendimg7 = (ImageView) view.findViewById(R.id.appendImg7);
                ImageView appendimg8 = (ImageView) view.findViewById(R.id.appendImg8);


                final ArrayList<ImageView> appendImgViews = new ArrayList<>();
                appendImgViews.add(appendimg1);
                appendImgViews.add(appendimg2);
                appendImgViews.add(appendimg3);
                appendImgViews.add(appendimg4);
                appendImgViews.add(appendimg5);
                appendImgViews.add(appendimg6);
                appendImgViews.add(appendimg7);
                appendImgViews.add(appendimg8);
                appendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(append.createTime), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                appendContent.setText(append.content);
                if (TextUtils.isEmpty(append.content)) {
                    appendContent.setVisibility(View.GONE);
                } else {
                    appendContent.setVisibility(View.VISIBLE);
                }

                // The append pay button is keyed on the post's paidInfo. The image paywall below
                // it checks the append's own paidInfo instead.
                if("2".equals(append.priceLevel) && TextUtils.isEmpty(item.paidInfo)){
                    btnAppendPay.setVisibility(View.VISIBLE);
                    lblAppendPayDesc.setText(getString(R.string.format_pay_price_tag, append.price));
                    btnAppendPay.setTag(append);
                    btnAppendPay.setTag(R.id.tag_data_first, item.postId);
                    // The second tag holds the appendId here, whereas the post pay button puts the
                    // postId in that slot. The third tag carries the whole post.
                    btnAppendPay.setTag(R.id.tag_data_second, append.appendId);
                    btnAppendPay.setTag(R.id.tag_data_third, item);
                    btnAppendPay.setOnClickListener(new AppendPayClickListener(this));
                    appendImgPayPart.setVisibility(View.GONE);
                    appendImgContainer.setVisibility(View.GONE);
                }else{
                    btnAppendPay.setVisibility(View.GONE);
                    if (!"3".equals(append.priceLevel) && TextUtils.isEmpty(append.paidInfo) && "2".equals(append.payType)) {
                        appendImgPayPart.setVisibility(View.VISIBLE);
                        if ("2".equals(append.payContentType)) {
                            appendImgPayImg.setImageResource(R.drawable.img_pay_gui);
                            appendtvImgPay.setText(R.string.str_chakanguilv);
                        } else if ("3".equals(append.payContentType)) {
                            appendImgPayImg.setImageResource(R.drawable.img_pay_tu);
                            appendtvImgPay.setText(R.string.str_chakantuzhi);
                        }
                        appendImgPayPart.setTag(item);
                        appendImgPayPart.setTag(R.id.tag_data_first, item.postId);
                        appendImgPayPart.setTag(R.id.tag_data_second, append.appendId);
                        appendImgPayPart.setTag(R.id.tag_data_third, append.payTitle);
                        appendImgPayPart.setTag(R.id.tag_data_forth, append.payContentType);
                        appendImgPayPart.setOnClickListener(payClickListener);

                        appendImgContainer.setVisibility(View.GONE);
                    } else {
                        appendImgPayPart.setVisibility(View.GONE);
                        if (null != append.images && 0 != append.images.size()) {
                            appendImgContainer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < append.images.size(); i++) {
                                ImageRef img = append.images.get(i);

                                appendImgViews.get(i).setVisibility(View.VISIBLE);
                                avatarLoader2.displayImage(img.url,
                                        appendImgViews.get(i), avatarLoader2
                                                .new DisplayOptions(R.drawable.no_image, -1,
                                                -1,
                                                img.thumbUrl));
                            }
                            for (int c = append.images.size(); c < 8; c++) {
                                appendImgViews.get(c).setVisibility(View.INVISIBLE);
                            }
                            if (append.images.size() <= 4) {
                                for (int c = 4; c < 8; c++) {
                                    appendImgViews.get(c).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            appendImgContainer.setVisibility(View.GONE);
                        }
                        if (null != append.imageUrls) {
                            for (int i = 0; i < append.imageUrls.size(); i++) {
                                ImageView iv = appendImgViews.get(i);
                                iv.setTag(append.imageUrls);
                                iv.setTag(R.id.tag_data_first, i);
                                iv.setOnClickListener(imageClickListener);
                            }
                        }
                    }
                }

            } else {
                view.findViewById(R.id.append).setVisibility(View.GONE);
            }
            // The action and report tags stay visible only when the post's priceLevel is "0" or
            // "1", and, if there is an append, the first append's priceLevel is too. A null or any
            // other level hides both tags. This runs last, so it overrides the VISIBLE set at the
            // top of the method.
            if (!"0".equals(item.priceLevel) && !"1".equals(item.priceLevel)) {
                postActionTag.setVisibility(View.GONE);
                postReportTag.setVisibility(View.GONE);
            } else {
                if (null != item.appends && item.appends.size() > 0) {
                    final Post append = item.appends.get(0);
                    if (!"0".equals(append.priceLevel) && !"1".equals(append.priceLevel)) {
                        postActionTag.setVisibility(View.GONE);
                        postReportTag.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

    }
}
