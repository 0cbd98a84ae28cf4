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

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.components.stay.pull.lib.listener.OnRefreshListener;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Post;
import com.talvator.dgjqxc.model.PostGroup;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.UserSession;
import com.talvator.common.utils.DateUtils;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Fragment that hosts paged, pull-to-refresh lists of posts. Each row is built by CommentAdapter
 * from IssueDetail data, and clicks are routed through the shared listener fields below.
 */
public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener
{
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private View contentView;
    private View headerView;
    private View footerView;
    private View emptyView;
    private View loadingView;
    private PullToRefreshListView[] listViews;
    CirclePage currentPage;
    private CirclePage firstPage;
    private CirclePage secondPage;
    private CirclePage thirdPage;
    private TextView titleView;
    ImageLoader avatarLoader;
    ImageLoader appCache;
    ImageLoader thumbLoader;
    IssueMenuPopup issueMenuPopup;
    PostHolder postHolder;
    ImageView arrowImage;
    ArrayList<TagItem> tagItems;
    IssueInfo issueInfo;
    private HashSet<String> seenIds;
    View topBar;
    PullToRefreshListView currentListView;
    int firstTab = 1;
    private int secondTab = 2;
    int thirdTab = 3;
    CommentAdapter adapter = null;
    private OnRefreshListener refreshListener = new CircleRefreshListener(this);
    LayoutInflater inflater = null;
    HashSet<String> pendingIds = new HashSet<>();
    private View.OnClickListener imageClickListener = new ImageClickListener(this);
    private View.OnClickListener zanClickListener = new ZanClickListener(this);
    private View.OnClickListener commentClickListener = new CommentClickListener(this);
    private View.OnClickListener authorClickListener = new AuthorClickListener(this);
    boolean requesting = false;
    private View.OnClickListener payClickListener = new PayPartClickListener(this);

    class IssueInfo{
        String category;
        String date;
        String extra;
        String area;
        String description;
        String author;
    }

    class TagItem{
        String count;
        String issueNo;
    }
    class IssueList{
        String title;
        /**
         * These start as empty strings rather than null, so they can be read without a null check.
         */
        String author = "", hint= "", note="";
        ArrayList<TagItem> groupTopics;
    }

    /**
     * List adapter for the post rows. The color fields are applied to the zan count depending on
     * whether this post's session flag is set.
     */
    class CommentAdapter extends BaseAdapter
    {
        private final int firstColumn;
        private final int secondColumn;
        private final int thirdColumn;
        ArrayList<IssueDetail> posts;
        PostGroup header = null;
        int zanColor = 0;
        int commentColor = 0;
        int itemNameColor = 0;
        int endIndex = 0;
        int replyCount = 0;
        boolean loading = false;
        Integer lastPosition;

        /**
         * Builds one post row: author badges, ranks, title, body, images, pay gates and the first
         * append. Visibility is set on both branches of each check, and later blocks can override
         * earlier ones, so keep the order when editing.
         */
        private View buildItemView(int position, View convertView, ViewGroup parent)
        {
            View itemView = null;

            // A new view is inflated on every call and convertView is ignored, so nothing carries
            // over from another row.
            itemView = inflater.inflate(R.layout.circle_posted_item, parent, false);
            IssueDetail item = getPost(position);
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

            final ArrayList<ImageView> imgList = new ArrayList<ImageView>();
            imgList.add(img1);
            imgList.add(img2);
            imgList.add(img3);
            imgList.add(img4);
            imgList.add(img5);
            imgList.add(img6);
            imgList.add(img7);
            imgList.add(img8);

            // Both tag buttons start visible here. The pay block and the final visibility block
            // further down can hide them again, so those later checks decide the result.
            tagButton.setVisibility(View.VISIBLE);
            reportTagButton.setVisibility(View.VISIBLE);

            View rankLayout = itemView.findViewById(R.id.paihang);
            // The rank strip starts hidden. It is shown only when a week rank, a month rank or at
            // least one master tag is present.
            rankLayout.setVisibility(View.GONE);
            TextView weekRank = (TextView) itemView.findViewById(R.id.zhoubang);
            TextView monthRank = (TextView) itemView.findViewById(R.id.yuebang);
            TextView returnRate = (TextView) itemView.findViewById(R.id.huibaolv);

            // The user object is attached even when it is null, so click listeners reading
            // tag_data_first must accept null.
            head.setTag(R.id.tag_data_first, userInfo);
            head.setOnClickListener(authorClickListener);
            name.setTag(R.id.tag_data_first, userInfo);
            name.setOnClickListener(authorClickListener);
            isvip.setTag(R.id.tag_data_first, userInfo);

            if (userInfo != null)
            {
                // A custom avatar wins over the WeChat avatar. If neither has a non-empty url, the
                // default head image is used.
                if (userInfo.customAvatar != null && !TextUtils.isEmpty(userInfo.customAvatar.url))
                {
                    // 自定义头像
                    avatarLoader.display(userInfo.customAvatar.url,head, avatarLoader.new Options(R.drawable.default_head, 0, 0, userInfo.customAvatar.key));
                }
                else if (userInfo.wechatAvatar != null && !TextUtils.isEmpty(userInfo.wechatAvatar.url))
                {
                    // 微信头像
                    avatarLoader.display(userInfo.wechatAvatar.url,head, avatarLoader.new Options(R.drawable.default_head, 0, 0, userInfo.wechatAvatar.key));
                }
                else
                {
                    head.setImageResource(R.drawable.default_head);
                }

                name.setText(userInfo.nickname);

                // 设置性别和姓名颜色
                if ("2".equals(userInfo.gender)) {
                    name.setTextColor(getResources().getColor(R.color.color_female));
                } else {
                    name.setTextColor(getResources().getColor(R.color.color_male));
                }

                // Diamond VIP takes precedence: the plain VIP badge is hidden and the name color
                // is left as the gender color. Both diamond and plain VIP put "vip" in the head
                // view's untagged slot, which is separate from tag_data_first.
                if ("1".equals(userInfo.diamondVip))
                {
                    isdiamond.setVisibility(View.VISIBLE);
                    isvip.setVisibility(View.GONE);
                    head.setTag("vip");
                }
                else
                {
                    isdiamond.setVisibility(View.GONE);

                    if ("1".equals(userInfo.vip)) {
                        String vip = userInfo.vipLevel;
                        // Levels "0" and "1" share the same icon. Any other level string keeps
                        // whatever image the layout already has, but the badge is still shown.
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

                if ("1".equals(userInfo.expert))
                {
                    isexpert.setVisibility(View.VISIBLE);
                }
                else {
                    isexpert.setVisibility(View.GONE);
                }
            }

            if ("1".equals(item.isMatch)) {
                itemView.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.ismatch).setVisibility(View.GONE);
            }

            tagButton.setTag(item);
            tagButton.setOnClickListener(new ShareTagClickListener(this));

            reportTagButton.setTag(item);
            reportTagButton.setOnClickListener(new ReportTagClickListener(this));

            if (!TextUtils.isEmpty(item.weekRank)) // 周榜
            {
                rankLayout.setVisibility(View.VISIBLE);
                weekRank.setVisibility(View.VISIBLE);
                weekRank.setText(getString(R.string.format_zhoubang_ranking, item.weekRank));
            }
            else
            {
                weekRank.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.monthRank)) // 月榜
            {
                rankLayout.setVisibility(View.VISIBLE);
                monthRank.setVisibility(View.VISIBLE);
                monthRank.setText(getString(R.string.format_yuebang_ranking, item.monthRank));
            }
            else
            {
                monthRank.setVisibility(View.GONE);
            }

            if (userInfo != null) {
                // At most four master-tag icons exist. For example, six parsed tags show only the
                // first four, and any extras are ignored.
                ArrayList<NumberTag> dashiList = NumberTag.parseList(userInfo.masterTags);
                ArrayList<ImageView> imageList = new ArrayList<>();
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_1));
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_2));
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_3));
                imageList.add((ImageView) itemView.findViewById(R.id.dashi_4));

                // All four slots are hidden first so that unused slots stay hidden when there are
                // fewer tags.
                for (ImageView view : imageList) {
                    view.setVisibility(View.GONE);
                }

                if (dashiList != null && dashiList.size() != 0) {
                    rankLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dashiList.size() && i < imageList.size(); i++) {
                        imageList.get(i).setImageResource(dashiList.get(i).iconRes);
                        imageList.get(i).setVisibility(View.VISIBLE);
                        imageList.get(i).setTag(R.id.tag_data_first, dashiList.get(i));
                        imageList.get(i).setOnClickListener(MoreClickListener.newInstance(FragCaiyouquan.this.getActivity()));
                    }
                }
            }

            if (!TextUtils.isEmpty(item.returnRate)) // 回报率
            {
                // -1 stays in place when parsing fails, so an unparseable rate hides the view. The
                // float is truncated toward zero before the test: "0.8" becomes 0 and is hidden,
                // while "12.7" becomes 12 and is shown as "12.7%" using the original text.
                int f = -1;
                try
                {
                    f= (int) Float.parseFloat(item.returnRate);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                if (f > 0) {
                    returnRate.setVisibility(View.VISIBLE);
                    returnRate.setText(getString(R.string.format_huibaolv, item.returnRate + "%"));
                } else {
                    returnRate.setVisibility(View.GONE);
                }
            }
            else
            {
                returnRate.setVisibility(View.GONE);
            }

            String prefix = "";

            // A type prefix is appended only while the adapter's loading flag is true. Post types
            // other than 1, 2, 3 and 5 get no prefix.
            if (loading) {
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

            // For example, issue "123" with post type "1" gives 第123期 followed by the prediction
            // prefix string.
            title.setText("第" + item.issue + "期" + prefix);
            time.setText(DateUtils.formatTimeSmart(Long.parseLong(item.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            content.setText(item.content);
            if (TextUtils.isEmpty(item.content)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
            }

            View btnReward = itemView.findViewById(R.id.action_reward);
            btnReward.setTag(userInfo);

            ImageView rewardImage = (ImageView)itemView.findViewById(R.id.reward_img);

            if ("1".equals(userInfo.rewardEnabled))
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

            zan.setTag(item);

            // A session flag of "1" for this post id removes the listener, so the zan button
            // cannot be tapped again for that post in the session, and it is drawn with zanColor.
            if ("1".equals(UserSession.getSocialActionState(1,item.postId)))
            {
                zan.setOnClickListener(null);
                zanImage.setImageResource(R.drawable.zan_1);
                zanCount.setTextColor(zanColor);
            }
            else
            {
                zan.setOnClickListener(zanClickListener);
                zanImage.setImageResource(R.drawable.zan_0);
                zanCount.setTextColor(commentColor);
            }

            // An empty or null count is shown as "0".
            if (!TextUtils.isEmpty(item.zanCount)) {
                zanCount.setText(item.zanCount);
            } else {
                zanCount.setText("0");
            }

            //设置评论信息
            View comment = itemView.findViewById(R.id.action_comment);
            TextView commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            comment.setTag(item);

            if (!TextUtils.isEmpty(item.commentCount)) {
                commentCount.setText(item.commentCount);
            } else {
                commentCount.setText("0");
            }
            comment.setOnClickListener(commentClickListener);

            boolean b1, b2;
            // b1 is false when the post's payState is "2" or "3". b2 is false when the first
            // append's payState is "2" or "3". Only the first append is checked.
            b1 = !"2".equals(item.payState) && !"3".equals(item.payState);

            // 是否可以精彩点评
            if (item.appends == null || item.appends.size() == 0) {
                b2 = true;
            } else {
                if ("2".equals(item.appends.get(0).payState) || "3".equals(item.appends.get(0).payState)) {
                    b2 = false;
                } else {
                    b2 = true;
                }
            }

            // With no paidFlag, the action bar appears only if neither the post nor its first
            // append is in pay state "2" or "3". With a paidFlag, the commentable flag can also
            // enable it.
            if (TextUtils.isEmpty(item.paidFlag)) {
                if (b1 && b2) {
                    comment.setOnClickListener(commentClickListener);
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    comment.setOnClickListener(null);
                    actionLayout.setVisibility(View.GONE);
                }
            } else {
                if ((b1 && b2)||item.commentable) {
                    comment.setOnClickListener(commentClickListener);
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            }

            // An unpaid post in pay state "2" shows only the pay button. Images, the image pay
            // gate, the row click and the action bar are all hidden.
            if ("2".equals(item.payState) && TextUtils.isEmpty(item.paidFlag)) {
                tagButton.setVisibility(View.GONE);
                reportTagButton.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);
                payDesc.setText(getString(R.string.format_pay_price_tag, item.price));
                payButton.setTag(item);
                // The post id is stored under both the first and second keys. This matches the
                // append pay button, where the second key holds the append id.
                payButton.setTag(R.id.tag_data_first, item.postId);
                payButton.setTag(R.id.tag_data_second, item.postId);
                payButton.setOnClickListener(new PostPayClickListener(this));
                contentImagePart.setVisibility(View.GONE);
                payImagePart.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                itemView.findViewById(R.id.action_part_new).setVisibility(View.GONE);
                // The append section hidden here is decided again after this block, so an existing
                // append is still shown.
                itemView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            } else {
                payButton.setVisibility(View.GONE);

                //如果内容收费了
                if (!"3".equals(item.payState) && TextUtils.isEmpty(item.paidFlag) && "2".equals(item.imagePayState)) {
                    payImagePart.setVisibility(View.VISIBLE);

                    if ("2".equals(item.imagePayType)) {
                        payImage.setImageResource(R.drawable.img_pay_gui);
                        payImageText.setText(R.string.str_chakanguilv);
                    } else if ("3".equals(item.imagePayType)) {
                        payImage.setImageResource(R.drawable.img_pay_tu);
                        payImageText.setText(R.string.str_chakantuzhi);
                    }

                    // payClickListener reads these keys: first is the post id, second is the post
                    // id (or the append id for appends), third is the pay info, and forth is the
                    // pay type.
                    payImagePart.setTag(item);
                    payImagePart.setTag(R.id.tag_data_first, item.postId);
                    payImagePart.setTag(R.id.tag_data_second, item.postId);
                    payImagePart.setTag(R.id.tag_data_third, item.imagePayInfo);
                    payImagePart.setTag(R.id.tag_data_forth, item.imagePayType);

                    payImagePart.setOnClickListener(payClickListener);
                    contentImagePart.setVisibility(View.GONE);
                } else {
                    payImagePart.setVisibility(View.GONE);

                    final boolean f= item.images != null && item.images.size()!=0;

                    if (f) {
                        contentImagePart.setVisibility(View.VISIBLE);

                        // There are eight image slots, so a post is expected to carry at most
                        // eight images.
                        for (int i = 0; i < item.images.size(); i++) {
                            final ImageRef img = item.images.get(i);
                            imgList.get(i).setVisibility(View.VISIBLE);
                            appCache.display(img.url,imgList.get(i), appCache.new Options(R.drawable.no_image, -1, -1, img.key));
                        }

                        // Unused slots are made INVISIBLE so they keep their cell space. With four
                        // or fewer images, slots 4 to 7 are set to GONE, which collapses the
                        // second row. For example, 3 images give slots 0 to 2 shown, slot 3
                        // invisible and slots 4 to 7 gone. With 6 images, slots 6 and 7 are
                        // invisible.
                        for (int i = item.images.size(); i < 8; i++) {
                            imgList.get(i).setVisibility(View.INVISIBLE);
                        }

                        if (item.images.size() <= 4) {
                            for (int i = 4; i < 8; i++) {
                                imgList.get(i).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        contentImagePart.setVisibility(View.GONE);
                    }

                    // Tapping a thumbnail passes the whole bigImages list plus the tapped index.
                    // This uses the same slot index, so bigImages must not have more entries than
                    // there are slots.
                    if (item.bigImages != null) {
                        for (int i = 0; i < item.bigImages.size(); i++) {
                            ImageView img = imgList.get(i);
                            img.setTag(item.bigImages);
                            img.setTag(R.id.tag_data_first, i);
                            img.setOnClickListener(imageClickListener);
                        }
                    }
                }
            }

            // Hidden by default and reshown only when an append exists. This overrides the earlier
            // hide in the pay state "2" branch.
            itemView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            if (item.appends != null && item.appends.size()> 0)
            {
                //追加
                Post append = item.appends.get(0);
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

                final ArrayList<ImageView> appendImageList = new ArrayList<ImageView>();
                appendImageList.add(appendImg1);
                appendImageList.add(appendImg2);
                appendImageList.add(appendImg3);
                appendImageList.add(appendImg4);
                appendImageList.add(appendImg5);
                appendImageList.add(appendImg6);
                appendImageList.add(appendImg7);
                appendImageList.add(appendImg8);

                appendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(append.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                appendContent.setText(append.content);
                if (TextUtils.isEmpty(append.content)) {
                    appendContent.setVisibility(View.GONE);
                } else {
                    appendContent.setVisibility(View.VISIBLE);
                }

                //如果追加内容和主贴都在付费
                if ("2".equals(append.payState) && TextUtils.isEmpty(item.paidFlag)) {
                    appendPayButton.setVisibility(View.VISIBLE);
                    appendPayDesc.setText(getString(R.string.format_pay_price_tag, append.price));
                    appendPayButton.setTag(append);
                    // For appends, the second key carries the append id and the third key carries
                    // the whole post, so the pay flow can refer to both.
                    appendPayButton.setTag(R.id.tag_data_first, item.postId);
                    appendPayButton.setTag(R.id.tag_data_second, append.appendId);
                    appendPayButton.setTag(R.id.tag_data_third, item);
                    appendPayButton.setOnClickListener(new AppendPayClickListener(this));
                    appendPayImagePart.setVisibility(View.GONE);
                    appendContentImagePart.setVisibility(View.GONE);
                } else {
                    appendPayButton.setVisibility(View.GONE);

                    //如果内容收费了
                    if (!"3".equals(append.payState) && TextUtils.isEmpty(append.paidFlag) && "2".equals(append.imagePayState)) {
                        appendPayImagePart.setVisibility(View.VISIBLE);

                        if ("2".equals(append.imagePayType)) {
                            appendPayImage.setImageResource(R.drawable.img_pay_gui);
                            appendPayImageText.setText(R.string.str_chakanguilv);
                        } else if ("3".equals(append.imagePayType)) {
                            appendPayImage.setImageResource(R.drawable.img_pay_tu);
                            appendPayImageText.setText(R.string.str_chakantuzhi);
                        }

                        appendPayImagePart.setTag(item);
                        appendPayImagePart.setTag(R.id.tag_data_first, item.postId);
                        appendPayImagePart.setTag(R.id.tag_data_second, append.appendId);
                        appendPayImagePart.setTag(R.id.tag_data_third, append.imagePayInfo);
                        appendPayImagePart.setTag(R.id.tag_data_forth, append.imagePayType);

                        appendPayImagePart.setOnClickListener(payClickListener);
                        appendContentImagePart.setVisibility(View.GONE);
                    } else {
                        appendPayImagePart.setVisibility(View.GONE);

                        if (append.images == null || append.images.size() == 0) {
                            appendContentImagePart.setVisibility(View.GONE);
                        } else {
                            appendContentImagePart.setVisibility(View.VISIBLE);

                            for (int i = 0; i < append.images.size(); i++) {
                                final ImageRef img = append.images.get(i);
                                appendImageList.get(i).setVisibility(View.VISIBLE);
                                appCache.display(img.url, appendImageList.get(i), appCache.new Options(R.drawable.no_image, -1, -1, img.key));
                            }

                            // The same slot rule as the main images applies: unused slots are
                            // INVISIBLE, and slots 4 to 7 collapse when there are four or fewer
                            // images.
                            for (int i = append.images.size(); i < 8; i++) {
                                appendImageList.get(i).setVisibility(View.INVISIBLE);
                            }

                            if (append.images.size() <= 4) {
                                for (int i = 4; i < 8; i++) {
                                    appendImageList.get(i).setVisibility(View.GONE);
                                }
                            }
                        }

                        if (append.bigImages != null) {
                            for (int i = 0; i < append.bigImages.size(); i++) {
                                ImageView img = appendImageList.get(i);
                                img.setTag(append.bigImages);
                                img.setTag(R.id.tag_data_first, i);
                                img.setOnClickListener(imageClickListener);
                            }
                        }
                    }
                }
            } else {
                itemView.findViewById(R.id.append).setVisibility(View.GONE);
            }

            // This runs last and has the final say on the tag buttons. They stay visible only when
            // the post is in pay state "0" or "1" and the first append, if any, is also in "0" or
            // "1". Any other state hides them.
            if ("0".equals(item.payState) || "1".equals(item.payState)) {
                //若内容可见，但追加部分不可见
                if (item.appends != null && item.appends.size() > 0) {
                    Post append = item.appends.get(0);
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


    }
}
