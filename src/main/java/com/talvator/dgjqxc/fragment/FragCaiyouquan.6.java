package com.talvator.dgjqxc.fragment;
import android.graphics.drawable.BitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.Ad;
import com.talvator.lottery.bean.FeedResponse;
import com.talvator.dgjqxc.model.PostGroup;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.common.utils.DateUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Feed screen made of a pinned header plus posts, with an issue menu popup and a report popup.
 */
public class FragCaiyouquan extends Fragment implements ViewPager.OnPageChangeListener {
    private View footerView;

    ViewPager viewPager;

    private TextView titleView;

    ImageLoader avatarLoader;

    ImageLoader appCache;

    ImageLoader iconLoader;

    IssueMenuPopup issueMenuPopup;

    ImageView arrowView;

    UserInfo userInfo;

    View rootView;

    HashMap<String, FeedAdapter> feedAdapters = null;

    CommentAdapter commentAdapter = null;

    HashSet<String> selectedIds = new HashSet<>();

    boolean loading = false;

    private View.OnClickListener issueClickListener = new IssueItemClickListener(this);

    private View.OnClickListener imageClickListener = new ImageClickListener(this);
    ListView listView2;
    LayoutInflater inflater = null;
    ArrayList<TagItem> topicList;

    class IssueAdapter extends BaseAdapter {
        private ArrayList<TagItem> issues = new ArrayList<TagItem>();

        @Override
		public Object getItem(int position) {
            return getIssue(position);
        }

        /**
         * The items are copied into this adapter's own list. Clearing first means repeated calls
         * do not stack entries.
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
            View view = null;
            // All rows share one layout, so any recycled view can be reused.
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(
                        R.layout.circle_title_menu_issue_item, parent, false);
            }
            TagItem issue = getIssue(position);
            TextView issueTv = (TextView) view.findViewById(R.id.issue);
            TextView numTv = (TextView) view.findViewById(R.id.num);
            issueTv.setText("\u7B2C" + issue.issueNo + "\u671F");
            // count is a String, so the CharSequence overload shows it as text. An int here would
            // be read as a resource id.
            numTv.setText(issue.count);
            // The row carries its TagItem so the one shared click listener knows which issue was
            // picked.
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
            layoutRes = layoutResourceId;
            anchorView = anchor;
            initView();
        }

        /**
         * 初始化弹出框布局及背景事件
         */
        public void initView() {
            // rootView is passed as the parent only to resolve layout params. The view is not
            // attached to it.
            popupView = inflater.inflate(layoutRes,
                    (ViewGroup) rootView, false);
            // -1 is MATCH_PARENT for both width and height. The last argument makes the window
            // focusable.
            popup = new PopupWindow(popupView, -1, -1, true);
            popup.setOnDismissListener(new IssueMenuDismissListener(this));
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            // A background drawable lets outside touches and the back key dismiss the popup on
            // older platform versions.
            popup.setBackgroundDrawable(new BitmapDrawable());
            listView2 = (ListView) popupView.findViewById(R.id.lv);
            popupView.findViewById(R.id.content).setOnClickListener(new IssueMenuContentClickListener(this));
            adapter = new IssueAdapter();

        }

        /**
         * Runs only when not showing, so repeated taps do not reload. A null topicList keeps the
         * issues already set.
         */
        public void show() {
            if (!popup.isShowing()) {
                if (topicList != null) {
                    adapter.setIssues(topicList);
                }
                listView2.setAdapter(adapter);
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                popup.showAsDropDown(anchorView, 0, 0);
                popup.update();
                listView2.setVisibility(View.VISIBLE);
                Animation an = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in);
                listView2.startAnimation(an);
            }
        }

        /**
         * Safe to call at any time. It does nothing unless the popup is showing.
         */
        public void dismiss() {
            if (popup != null && popup.isShowing()) {
                popup.update();
                popup.dismiss();
            }
        }
    }

    class IssueList {

        String issueNo;

        ArrayList<TagItem> groupTopics;

		String title = "";

		String note = "";

		String hint = "";
    }

    class TagItem {
        String issueNo;

		String count;
    }

    /**
     * 用户信息
     */
    class UserInfo {

		String category;

		String description;

		String author;

		String area;

		String extra;

		String date;
    }

    /**
     * 举报类型弹出框
     *
     */
    class PendingActionHolder {
        /**
         * The constructor builds the popup at once, so inflater must already be set.
         */
        public PendingActionHolder(View anchorView) {
            this.anchorView = anchorView;
            initPopup();
        }

        protected PopupWindow popup;

        protected View popupView;

        protected View anchorView;

        public void initPopup() {
            // The anchor is cast to ViewGroup, so the anchor passed in must be a ViewGroup or this
            // throws.
            popupView = inflater.inflate(
                    R.layout.circle_jubao_popup_action, (ViewGroup) anchorView,
                    false);
            popup = new PopupWindow(popupView, -1, -1, true);
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            popup.setOutsideTouchable(true);
            // Unlike the issue menu, this popup does not take focus.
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
            // Taps on the popup's backdrop, outside the option buttons, go to their own listener.
            popupView.setOnClickListener(new ReportPopupClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new ReportCancelListener(this));
        }

        public void show() {
            if (!popup.isShowing()) {
                // NO_GRAVITY at 0,0 puts the full-size popup at the top-left of the anchor's
                // window, covering it.
                popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popup.update();
            }
        }

        public boolean isShowing() {

            return popup.isShowing();
        }

        public void dismiss() {

            if (popup != null && popup.isShowing()) {

                popup.dismiss();
            }
        }
    }

    PendingActionHolder actionHandler;

    /**
     * 置顶和图文固定标题
     *
     */
    class FeedAdapter extends BaseAdapter {

        PostGroup currentInfo = null;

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

        ArrayList<IssueDetail> comments;

        /**
         * 是否显示图文置顶
         */
        boolean pinned = false;

        public void setPinned(boolean isPinned) {
            pinned = isPinned;
        }

        /**
         * Only type "0" items are matched, by id, and only the first match is replaced. With no
         * match nothing changes and no refresh happens. Matched items need a non-null id.
         */
        public void replaceComment(IssueDetail comment) {
            for (int i = 0; i < comments.size(); i++) {
                IssueDetail ci = comments.get(i);
                if ("0".equals(ci.type)
                        && ci.id.equals(comment.id)) {
                    comments.set(i, comment);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Returns the header offset as 1 or 0.
         */
        public int hasHeader() {
            return currentInfo != null ? 1 : 0;
        }
        /**
         * 评论总数
         */
        Integer commentCount = 0;


        public int getCommentCount() {
            return commentCount;
        }

        /**
         * The colors are read from resources, so the adapter must be created while the fragment is
         * attached.
         */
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
            // One extra row when a header exists. For example, 5 comments plus a header gives 6.
            return comments.size() + (currentInfo == null ? 0 : 1);
        }

        /**
         * The header takes position 0, so positions shift down by one. With a header, position 1
         * gives comments[0] and position 0 gives null. Any index out of range also gives null.
         */
        public IssueDetail getComment(int position) {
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
            if (position == 0 && currentInfo != null) {
                return TYPE_HEADER;
            }
            IssueDetail comment = getComment(position);
            if (comment != null && "0".equals(comment.type)) {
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
                // The raw position is passed on, because getComment applies the header shift
                // itself.
                return buildItemView(position, convertView, parent);
            } else {
                return buildAdItem(position, convertView, parent);
            }

        }

        // 广告条目目前始终隐藏
        private View buildAdItem(int position, View convertView, ViewGroup parent) {
            // Always inflates a fresh view and ignores convertView.
            View view = inflater.inflate(R.layout.ad_item, parent, false);
            viewPager.getCurrentItem();
            Ad ad = getComment(position).ad;
            view.setVisibility(View.GONE);
            return view;
        }


        private View buildHeader(PostGroup info, View convertView,
                ViewGroup parent) {
            // The header is also inflated fresh on each call.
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
            // Avatar order: the custom avatar URL first, then the normal avatar URL, then the
            // default image.
            if (info.author.customAvatar != null
                    && !TextUtils.isEmpty(info.author.customAvatar
                            .url)) {
            	avatarLoader.display(info.author.customAvatar.url, headIcon,
                        avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, info.author.customAvatar.key ));
            } else if (info.author.avatar != null
                    && !TextUtils
                            .isEmpty(info.author.avatar
                                    .url)) {
            	avatarLoader.display(
                        info.author.avatar.url,
                        headIcon,
                        avatarLoader.new DisplayOptions(R.drawable.default_head, 0, 0, info.author.avatar.key ));
            } else {
                headIcon.setImageResource(R.drawable.default_head);
            }
            nameView.setText(info.author.nickname);
            if ("1".equals(info.author.isAdmin)) {
                isAdmin.setVisibility(View.VISIBLE);
            } else {
                isAdmin.setVisibility(View.GONE);
            }
            titleView.setText(info.post.title);
            timeView.setText(DateUtils.formatTimeSmart(Long.parseLong(info.post.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            contentView.setText(info.post.content);


            // There are only eight image views, so a post may carry at most eight images here.
            // Index 8 would throw.
            if (info.post.images != null
                    && info.post.images.size() != 0) {
                imgContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < info.post.images.size(); i++) {
                    ImageRef pstImage = info.post.images.get(i);
                    pstImageViews.get(i).setVisibility(View.VISIBLE);
                    appCache.display(pstImage.url,
                            pstImageViews.get(i),
                            appCache.new DisplayOptions(R.drawable.no_image, -1, -1, pstImage.key));

                }
                // Slots past the last image turn INVISIBLE so they still hold grid space. With 6
                // images, slots 0 to 5 show and slots 6 and 7 stay blank.
                for(int i=info.post.images.size();i<8;i++){
                    pstImageViews.get(i).setVisibility(View.INVISIBLE);
                }
                // With four or fewer images the second row (slots 4 to 7) is set GONE, so the
                // table shrinks to one row. With 3 images, slots 0 to 2 show, slot 3 is blank and
                // 4 to 7 are gone.
                if(info.post.images.size()<=4){
                    for(int i = 4;i < 8;i++){
                        pstImageViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                imgContainer.setVisibility(View.GONE);
            }
            // Each view gets the whole URL list plus its own index under tag_data_first, so one
            // shared listener can tell which image was tapped. This list may have no more entries
            // than the eight views.
            if (info.post.imageUrls!= null) {
                for (int i = 0; i < info.post.imageUrls.size(); i++) {
                    ImageView imageView = pstImageViews.get(i);
                    imageView.setTag(info.post.imageUrls);
                    imageView.setTag(R.id.tag_data_first, i);
                    imageView
                            .setOnClickListener(imageClickListener);
                }
            }


            // With no detailId the header gets no click action. Otherwise it is tagged with its
            // PostGroup for the listener.
            if (TextUtils.isEmpty(info.post.detailId)) {
                view.setOnClickListener(null);
            } else {
                view.setTag(info);
                view.setOnClickListener(new StickyItemClickListener(this));
            }
            return view;
        }

    }

    /**
     * lastPosition counts the type "0" posts currently held.
     */
    class CommentAdapter extends BaseAdapter {

        PostGroup header = null;

        int zanColor = 0;

        int commentColor = 0;

        int replyCount = 0;

        ArrayList<IssueDetail> posts;

        Integer lastPosition;

        /**
         * Replaces all posts but keeps the old header when the new sticky is null. lastPosition is
         * recounted from the type "0" posts. Types 0, 1, 0 give 2.
         */
        public void setData(Comment comment) {
            posts.clear();

            if (comment.sticky != null) {
                header = comment.sticky;
            }
            posts.addAll(comment.posts);
            synchronized (lastPosition) {
                lastPosition = 0;
                for (IssueDetail ai : posts) {
                    if ("0".equals(ai.type)) {
                        lastPosition++;
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Appends without clearing. lastPosition grows by the type "0" posts in this batch only.
         */
        public void appendData(Comment comment) {
            if (comment.sticky != null) {
                header = comment.sticky;
            }
            posts.addAll(comment.posts);
            synchronized (lastPosition) {
                for (IssueDetail ai : comment.posts) {
                    if ("0".equals(ai.type)) {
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
            // Every view type this adapter reports must fall in the range 0 to 3.
            return 4;
        }

    }


}
