/*
 * Shows one post for a lottery issue: its author, rankings, images, an optional appended post, and
 * like, comment, reward, report and egg-purchase actions. onCreate parses the post JSON from the
 * intent into postInfo, and bindPostViews renders it; bindPostViews runs again each time postInfo
 * or its like state changes. Network calls for liking, reporting and buying run on plain Thread
 * subclasses. These call back into the activity and send numbered Messages to MessageHandler,
 * which applies the results on the UI thread. Boolean fields stop a second purchase or report from
 * starting while one is still running.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.theme.TextTriple;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Post;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.common.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The nested listener and thread classes hold this activity directly and call its package-private
 * and private members. Their behaviour therefore depends on the fields below, as they stand at the
 * moment of the click or the run.
 */
public class ActViewEggChangeRelative extends BaseActvity {

	/**
	 * Built at the end of onCreate, because its anchor R.id.container exists only after
	 * setContentView. Both report tags call show on it, and only after a successful login check.
	 */
	ReportPopup reportPopup;
	/**
	 * The post on screen. MessageHandler case 93 replaces it after a purchase, and listeners such
	 * as RewardClickListener and ReportTypeClickListener read it when clicked, so they act on the
	 * latest post rather than the one bound first.
	 */
	IssueDetail postInfo;
	/**
	 * Post and append images load through appImageLoader (APP_CACHE), and avatars load through
	 * headImageLoader (HEAD_CACHE), so the two kinds are cached apart.
	 */
	ImageLoader appImageLoader;
	ImageLoader headImageLoader;
	MessageHandler handler;
	/**
	 * Resolved once in onCreate and reused on every rebind to colour the like count: highlighted
	 * when liked, normal otherwise.
	 */
	int zanColor=0;
	int textColorNormal=0;
	
	/**
	 * Read from the "showAction" extra, defaulting to true. When false, bindPostViews hides both
	 * report tags, whatever the pay state.
	 */
	private boolean showAction=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view_egg_change_relative);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener(this));
		((TextView)findViewById(R.id.menu_title)).setText(R.string.str_tiezi);
		
		// The no-argument Handler binds to the looper of the thread that creates it. Because that
		// is onCreate's thread, worker threads can post results here and have them applied on the
		// UI thread. It must exist before any worker thread starts.
		handler = new MessageHandler(this);
		appImageLoader = new ImageLoader(this, AppConstants.CacheType.APP_CACHE);
		headImageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
		
		// These colours, the handler and the loaders must all be set before bindPostViews runs,
		// because it uses them directly.
		zanColor = getResources().getColor(R.color.comment_zan_highlight);
		textColorNormal = getResources().getColor(R.color.text_color_level_2);
		
		// The post must be parsed before binding, and binding happens before the popup is built;
		// no click can reach reportPopup until onCreate has returned.
		loadPostFromIntent();
		bindPostViews();
		
		reportPopup = new ReportPopup(findViewById(R.id.container));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// markClick on pause and markLoad on resume both use the same
		// "viewpost-ActViewEggChangeRelative" label, so the two events pair up for this screen.
		WebUtils.markClick(ActViewEggChangeRelative.this,"viewpost-ActViewEggChangeRelative");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(ActViewEggChangeRelative.this,"viewpost-ActViewEggChangeRelative");
	}

	private void loadPostFromIntent() {
		Bundle data = getIntent().getExtras();
		// getString returns null when the extra is absent. The JSONObject constructor below then
		// throws, and the catch leaves postInfo empty.
		String postInfoString = data.getString("postinfo");
		// Without the extra this stays true, so report tags follow the pay-state rules at the end
		// of bindPostViews.
		showAction = data.getBoolean("showAction", true);
		
		postInfo = new IssueDetail();
		try {
			// A missing or malformed "postinfo" extra is caught here. postInfo then stays an empty
			// IssueDetail and binding still runs with default fields.
			JSONObject obj = new JSONObject(postInfoString);
			postInfo.parseFrom(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs once from onCreate and again from MessageHandler case 93 with a new IssueDetail after a
	 * purchase. Because of that, every branch sets visibility both ways instead of relying on the
	 * layout defaults. Otherwise views shown for the locked post would stay visible after the
	 * rebind.
	 */
	final void bindPostViews(){
		// get views
		UserInfo2 userInfo = postInfo.user;
		TextView topTitle = (TextView)findViewById(R.id.issue);
		TextView numberView = (TextView)findViewById(R.id.numbers);
		
		
		topTitle.setText(getString(R.string.format_issue, postInfo.issue));
		// A null or empty num follows the not-yet-drawn path everywhere in this method. Here it
		// shows a fixed placeholder in place of the numbers.
		if(postInfo.num==null || TextUtils.isEmpty(postInfo.num)){
			numberView.setText("待开奖");
		}else{
			numberView.setText(postInfo.num);
		}
		
		
		View btnPayView = findViewById(R.id.btn_pay);
		TextView payDescView = (TextView)findViewById(R.id.pay_desc);
		
		// 查看图片
		View imgPayPart = findViewById(R.id.imgPayPart);
		ImageView img_pay_img = (ImageView)findViewById(R.id.img_pay_img);
		TextView img_pay_tv = (TextView)findViewById(R.id.img_pay_tv);
		
		
		
		View actPornPart = findViewById(R.id.action_part_new);
		ImageView actPornHead = (ImageView)findViewById(R.id.head);
		TextView actPornNameView = (TextView)findViewById(R.id.name);
		ImageView actPornVipIcon = (ImageView)findViewById(R.id.isvip);
		ImageView actPornZuanshiVipIcon = (ImageView)findViewById(R.id.iszuanshivip);
		ImageView actPornDaRenIcon = (ImageView)findViewById(R.id.isdaren);
		ImageView actPornTag = (ImageView)findViewById(R.id.post_action_tag);
		ImageView actPornReportTag = (ImageView)findViewById(R.id.post_action_report_tag);
		
		
		TextView actPornTitle = (TextView)findViewById(R.id.title);
		TextView actPornTime = (TextView)findViewById(R.id.time);
		TextView actPornContent = (TextView)findViewById(R.id.content);
		
		TableLayout actPornImgPart = (TableLayout)findViewById(R.id.imgContainer);
		ImageView actPornImg1 = (ImageView)findViewById(R.id.img1);
		ImageView actPornImg2 = (ImageView)findViewById(R.id.img2);
		ImageView actPornImg3 = (ImageView)findViewById(R.id.img3);
		ImageView actPornImg4 = (ImageView)findViewById(R.id.img4);
		ImageView actPornImg5 = (ImageView)findViewById(R.id.img5);
		ImageView actPornImg6 = (ImageView)findViewById(R.id.img6);
		ImageView actPornImg7 = (ImageView)findViewById(R.id.img7);
		ImageView actPornImg8 = (ImageView)findViewById(R.id.img8);
		
		ArrayList<ImageView> listOfImage = new ArrayList<ImageView>();
		listOfImage.add(actPornImg1);
		listOfImage.add(actPornImg2);
		listOfImage.add(actPornImg3);
		listOfImage.add(actPornImg4);
		listOfImage.add(actPornImg5);
		listOfImage.add(actPornImg6);
		listOfImage.add(actPornImg7);
		listOfImage.add(actPornImg8);
		
		// Both tags are made visible again on every bind. The later pay and report rules only ever
		// hide them, so the final state comes from the last rule that applies.
		actPornTag.setVisibility(View.VISIBLE);
		actPornReportTag.setVisibility(View.VISIBLE);
		
		View paihangPart = findViewById(R.id.paihang);
		// The ranking block starts hidden. It reappears only if there is a week ranking, a month
		// ranking, or at least one expert tag; a profit rate alone does not reveal it.
		paihangPart.setVisibility(View.GONE);
		
		TextView tv_zhoubang = (TextView)findViewById(R.id.zhoubang);
		TextView tv_yuebang = (TextView)findViewById(R.id.yuebang);
		TextView tv_huibaolv = (TextView)findViewById(R.id.huibaolv);
		
		// HeadClickListener reads the user from tag_data_first, so a null userInfo makes taps on
		// the head or name do nothing.
		actPornHead.setTag(R.id.tag_data_first, userInfo);
		actPornHead.setOnClickListener(headClickListener);
		
		actPornNameView.setTag(R.id.tag_data_first, userInfo);
		actPornNameView.setOnClickListener(headClickListener);
		actPornVipIcon.setTag(R.id.tag_data_first, userInfo);
		// When userInfo is null, this whole block is skipped. The head, name and badge views then
		// keep whatever state an earlier bind or the layout gave them.
		if(userInfo!=null){
			// The thumbnail is preferred over the full head image. Each display passes that
			// image's etag along with the default_head placeholder, and with neither URL the
			// placeholder is set directly.
			if(userInfo.ossThumb!=null && !TextUtils.isEmpty(userInfo.ossThumb.url)){
				headImageLoader.display(userInfo.ossThumb.url, actPornHead, headImageLoader.new DisplayOptions(R.drawable.default_head,0,0,userInfo.ossThumb.etag));
			}else if(userInfo.ossHead!=null && !TextUtils.isEmpty(userInfo.ossHead.url)){
				headImageLoader.display(userInfo.ossHead.url, actPornHead, headImageLoader.new DisplayOptions(R.drawable.default_head,0,0,userInfo.ossHead.etag));
			}else{
				actPornHead.setImageResource(R.drawable.default_head);
			}
			actPornNameView.setText(userInfo.name2);
			// Gender colour is applied first: "2" gives the female colour and anything else the
			// male colour. A regular VIP below replaces it with color_vip, but a diamond user
			// keeps the gender colour.
			if("2".equals(userInfo.sex2)){
				actPornNameView.setTextColor(getResources().getColor(R.color.color_female));
			}else{
				actPornNameView.setTextColor(getResources().getColor(R.color.color_male));
			}
			
			
			
			// Diamond takes precedence over VIP: the regular VIP icon is hidden even when isVip is
			// "1". The head's plain tag becomes "vip" for both kinds, and null only for a non-VIP.
			if("1".equals(userInfo.isDiamond)){
				actPornZuanshiVipIcon.setVisibility(View.VISIBLE);
				actPornVipIcon.setVisibility(View.GONE);
				actPornHead.setTag("vip");
			}else{
				actPornZuanshiVipIcon.setVisibility(View.GONE);
				if("1".equals(userInfo.isVip)){
					String vipLevel = userInfo.vipLevel;
					// Levels "0" and "1" both show vip1_0, and "2" to "4" map to their own
					// drawables. Any other level leaves the icon's previous image but still makes
					// it visible.
					if("0".equals(vipLevel)){
						actPornVipIcon.setImageResource(R.drawable.vip1_0);
					}else if("1".equals(vipLevel)){
						actPornVipIcon.setImageResource(R.drawable.vip1_0);
					}else if("2".equals(vipLevel)){
						actPornVipIcon.setImageResource(R.drawable.vip2_0);
					}else if("3".equals(vipLevel)){
						actPornVipIcon.setImageResource(R.drawable.vip3_0);
					}else if("4".equals(vipLevel)){
						actPornVipIcon.setImageResource(R.drawable.vip4_0);
					}
					actPornVipIcon.setVisibility(View.VISIBLE);
					actPornVipIcon.setOnClickListener(VipClickListener.create(this));
					actPornNameView.setTextColor(getResources().getColor(R.color.color_vip));
					actPornHead.setTag("vip");
				}else{
					actPornVipIcon.setVisibility(View.GONE);
					actPornHead.setTag(null);
				}
			}
						
			if("1".equals(userInfo.isExpert)){
				actPornDaRenIcon.setVisibility(View.VISIBLE);
			}else{
				actPornDaRenIcon.setVisibility(View.GONE);
			}
			
			
			
		}

		
		if("1".equals(postInfo.matchTag)){
			findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ismatch).setVisibility(View.GONE);
		}
		
		
		actPornTag.setTag(postInfo);
		actPornTag.setOnClickListener(new ReportClickListener(this));
		
		actPornReportTag.setTag(postInfo);
		actPornReportTag.setOnClickListener(new ReportTagClickListener(this));
		
		
		if(!TextUtils.isEmpty(postInfo.weekRanking)){
			paihangPart.setVisibility(View.VISIBLE);
			tv_zhoubang.setVisibility(View.VISIBLE);
			tv_zhoubang.setText(getString(R.string.format_zhoubang_ranking, postInfo.weekRanking));
		}else{
			tv_zhoubang.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(postInfo.monthRanking)){
			paihangPart.setVisibility(View.VISIBLE);
			tv_yuebang.setVisibility(View.VISIBLE);
			tv_yuebang.setText(getString(R.string.format_yuebang_ranking, postInfo.monthRanking));
		}else{
			tv_yuebang.setVisibility(View.GONE);
		}
		
		if(userInfo!=null ){
			// Expert tags come from NumberTag.parseList applied to isExpert. All four slots are
			// hidden first, so a rebind with fewer tags leaves no stale icons.
			ArrayList<NumberTag> dashiTags = NumberTag.parseList(userInfo.isExpert);
			ArrayList<ImageView> dashiImageViews = new ArrayList<ImageView>();
	    	dashiImageViews.add((ImageView)findViewById(R.id.dashi_1));
	    	dashiImageViews.add((ImageView)findViewById(R.id.dashi_2));
	    	dashiImageViews.add((ImageView)findViewById(R.id.dashi_3));
	    	dashiImageViews.add((ImageView)findViewById(R.id.dashi_4));
	    	
	    	for(ImageView iv:dashiImageViews){
	    		iv.setVisibility(View.GONE);
	    	}
			
			if(dashiTags!=null && dashiTags.size()!=0){
				paihangPart.setVisibility(View.VISIBLE);
				// The loop stops at whichever is smaller, the tag count or the four slots. For
				// example, six tags show only the first four, and each shown slot carries its
				// NumberTag for MoreClickListener.
				for(int i=0;i<dashiTags.size() && i<dashiImageViews.size(); i++){
					dashiImageViews.get(i).setImageResource(dashiTags.get(i).iconResId);
					dashiImageViews.get(i).setVisibility(View.VISIBLE);
					dashiImageViews.get(i).setTag(R.id.tag_data_first, dashiTags.get(i));
					dashiImageViews.get(i).setOnClickListener(MoreClickListener.newInstance(this));
				}
			}
			
		}
		if(!TextUtils.isEmpty(postInfo.profitRate)){
			// The -1 default survives when profitRate cannot be parsed, so bad text hides the rate
			// rather than failing the bind.
			int huibaoRate = -1;
			try{
				// The float is truncated toward zero before the check. "12.7" becomes 12 and shows
				// "12.7%" using the original text; "0.5" becomes 0 and is hidden.
				huibaoRate = (int)Float.parseFloat(postInfo.profitRate);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			if(huibaoRate>0){
				tv_huibaolv.setVisibility(View.VISIBLE);
				tv_huibaolv.setText(getString(R.string.format_huibaolv, postInfo.profitRate+"%"));
			}else{
				tv_huibaolv.setVisibility(View.GONE);
			}
		}else{
			tv_huibaolv.setVisibility(View.GONE);
		}
		
		
		
		// The title is built from the issue number alone. The header above uses the same issue
		// through the format_issue resource.
		actPornTitle.setText("第"+postInfo.issue+"期");
		// postInfo.time must be a decimal long string, because Long.parseLong throws on null or
		// other text and nothing in this method catches that.
		actPornTime.setText(DateUtils.formatTimeSmart(Long.parseLong(postInfo.time), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
		actPornContent.setText(postInfo.content);
		if(TextUtils.isEmpty(postInfo.content)){
			actPornContent.setVisibility(View.GONE);
		}else{
			actPornContent.setVisibility(View.VISIBLE);
		}
		
		
		View actReward = findViewById(R.id.action_reward);
		// The reward view is tagged with the user, but RewardClickListener reads act.postInfo when
		// clicked rather than this tag.
		actReward.setTag(userInfo);
		ImageView actRewardImage = (ImageView)findViewById(R.id.reward_img);
		// The reward entry shows only when the author's reward flag is "1". Otherwise its listener
		// is removed, so a rebind cannot leave an older handler attached.
		if(userInfo!=null && "1".equals(userInfo.reward)){
			actReward.setVisibility(View.VISIBLE);
			actReward.setOnClickListener(new RewardClickListener(this));
			actRewardImage.setImageResource(R.drawable.item_user_reward_selector);
		}else{
			actReward.setVisibility(View.GONE);
			actReward.setOnClickListener(null);
			actRewardImage.setImageResource(R.drawable.user_reward_1);
		}
		
		View actZan = findViewById(R.id.action_zan);
		TextView actZanText = (TextView)findViewById(R.id.zan_count);
		ImageView actZanImage = (ImageView)actZan.findViewById(R.id.zan_img);
		actZan.setTag(postInfo);
		// Action code 1 is the like. Once UserSession reports "1" for this rid, the listener is
		// removed so the post cannot be liked twice from this screen.
		if("1".equals(UserSession.getSocialActionState(1, postInfo.rid))){
			actZan.setOnClickListener(null);
			actZanImage.setImageResource(R.drawable.zan_1);
			actZanText.setTextColor(zanColor);
		}else{
			actZan.setOnClickListener(zanClickListener);
			actZanImage.setImageResource(R.drawable.zan_0);
			actZanText.setTextColor(textColorNormal);
		}
		// Missing counts display as "0". ZanClickListener also treats an unparsable goodTimes as 0
		// before adding one.
		if(!TextUtils.isEmpty(postInfo.goodTimes)){
			actZanText.setText(postInfo.goodTimes);
		}else{
			actZanText.setText("0");
		}
		
		View actComment = findViewById(R.id.action_comment);
		TextView actCommentText = (TextView)findViewById(R.id.comment_count);
		actComment.setTag(postInfo);
		if(!TextUtils.isEmpty(postInfo.commentTimes)){
			actCommentText.setText(postInfo.commentTimes);
		}else{
			actCommentText.setText("0");
		}
		actComment.setOnClickListener(commentClickListener);
		
		// A payState of "2" or "3" marks the post as paid content; any other value, including
		// null, counts as free.
		boolean postNoImage = !"2".equals(postInfo.payState) && !"3".equals(postInfo.payState);
		boolean postAppendNoImage = true;
		// Only the first append is checked, matching the rest of the method, which shows and
		// reports on postAppends.get(0) alone.
		if(postInfo.postAppends!=null && postInfo.postAppends.size()!=0 && ("2".equals(postInfo.postAppends.get(0).payState) || "3".equals(postInfo.postAppends.get(0).payState))){
			postAppendNoImage = false;
		}
		           
		// Once the numbers are drawn, the action part is shown if nothing is paid or if
		// the post matched the draw. Before the draw, it is shown only when neither the post nor its
		// first append is paid.
		if(!TextUtils.isEmpty(postInfo.num)){
			//已开奖
			
			if( (postNoImage && postAppendNoImage) || (postInfo.matched == true) ){
				
				actComment.setOnClickListener(commentClickListener);
				actPornPart.setVisibility(View.VISIBLE);
			}else{
				//不显示评论
				actPornPart.setVisibility(View.GONE);
			}
		}else{
			//未开奖
			
			if( (postNoImage && postAppendNoImage) ){
				//显示评论
				actComment.setOnClickListener(commentClickListener);
				actPornPart.setVisibility(View.VISIBLE);
			}else{
				//不显示评论
				actComment.setOnClickListener(null);
				actPornPart.setVisibility(View.GONE);
			}
			
		}
		
		
		// A payState of "2" with no draw yet means the content is locked. The buy button replaces
		// the images, the preview entry, the actions and the report tags.
		if("2".equals(postInfo.payState) && TextUtils.isEmpty(postInfo.num)){
			//需要购买
			actPornTag.setVisibility(View.GONE);
			actPornReportTag.setVisibility(View.GONE);
			
			
			btnPayView.setVisibility(View.VISIBLE);
			payDescView.setText(getString(R.string.format_pay_price_tag, postInfo.price));
			
			// BuyPostClickListener reads the first and second keyed tags as rid and buyRid. For
			// the main post both hold postInfo.rid, so the request names the same post twice.
			btnPayView.setTag(postInfo);
			btnPayView.setTag(R.id.tag_data_first, postInfo.rid);
			btnPayView.setTag(R.id.tag_data_second, postInfo.rid);
			btnPayView.setOnClickListener(new BuyPostClickListener(this));
			//加载的图片是购买的东东,一律不加载
			actPornImgPart.setVisibility(View.GONE);
			imgPayPart.setVisibility(View.GONE);
			actPornPart.setVisibility(View.GONE);
			// This hide has no lasting effect, because the append section below resets
			// appendPart's visibility on every bind.
			findViewById(R.id.appendPart).setVisibility(View.GONE);
			
		}else{
			// Not locked: the main post either offers the picture preview or shows its images in
			// the grid.
			btnPayView.setVisibility(View.GONE);
			// The preview icon appears only for a post that is not payType "3", not yet drawn and
			// has imagePayType "2". A subType other than "2" or "3" leaves the icon and
			// text as they were.
			if(!"3".equals(postInfo.payState) && TextUtils.isEmpty(postInfo.num) && "2".equals(postInfo.imgPayState)){
				//显示查看图片的小图标
				imgPayPart.setVisibility(View.VISIBLE);
				
				// A subType other than "2" or "3" makes the preview entry visible but keeps its
				// previous icon and text.
				if("2".equals(postInfo.subType)){
					img_pay_img.setImageResource(R.drawable.img_pay_gui);
					img_pay_tv.setText(R.string.str_chakanguilv);
				}else if("3".equals(postInfo.subType)){
					img_pay_img.setImageResource(R.drawable.img_pay_tu);
					img_pay_tv.setText(R.string.str_chakantuzhi);
				}
				
				// PayClickListener reads only the first two keyed tags, as rid and buyRid. The
				// plain tag and the third and fourth keyed tags are set but not read by the buy
				// flow.
				imgPayPart.setTag(postInfo);
				imgPayPart.setTag(R.id.tag_data_first, postInfo.rid);
				imgPayPart.setTag(R.id.tag_data_second, postInfo.rid);
				imgPayPart.setTag(R.id.tag_data_third, postInfo.images);
				//购买类型
				imgPayPart.setTag(R.id.tag_data_forth, postInfo.subType);
				imgPayPart.setOnClickListener(payClickListener);
				
				//隐藏图片内容
				actPornImgPart.setVisibility(View.GONE);
				
				
			}else{
				//隐藏 查看图片的 
				imgPayPart.setVisibility(View.GONE);
				
				// The grid has eight slots in two rows of four. With three images, slots 0 to 2
				// load, slot 3 goes INVISIBLE to keep the first row's spacing, and slots 4 to 7 go
				// GONE to collapse the second row.
				if(postInfo.images!=null && postInfo.images.size()!=0){
					actPornImgPart.setVisibility(View.VISIBLE);
					for(int i=0;i<postInfo.images.size();i++){
						ImageRef pi = postInfo.images.get(i);
						listOfImage.get(i).setVisibility(View.VISIBLE);
						appImageLoader.display(pi.url, listOfImage.get(i),
								appImageLoader.new DisplayOptions(R.drawable.no_image, -1, -1,pi.etag));
					}
					for(int i=postInfo.images.size();i<8;i++){
						listOfImage.get(i).setVisibility(View.INVISIBLE);
					}
					if(postInfo.images.size() <=4){
						//隐藏底部
						for(int i=4;i<8;i++){
							listOfImage.get(i).setVisibility(View.GONE);
						}
					}
					
				}else{
					actPornImgPart.setVisibility(View.GONE);
				}
				
				// Each tapped image passes the whole list and its own index, taken from
				// tag_data_first, to showImageGallery, which opens the viewer at that page.
				if(postInfo.images!=null){
					for(int i=0;i<postInfo.images.size();i++){
						ImageView imageView = listOfImage.get(i);
						imageView.setTag(postInfo.images);
						imageView.setTag(R.id.tag_data_first, i);
						imageView.setOnClickListener(imageClickListener);
					}
				}
			}
			
		}

		
		// Visibility of appendPart is decided only here, on every bind. It is hidden first and
		// shown again only when at least one append exists.
		findViewById(R.id.appendPart).setVisibility(View.GONE);
		if(postInfo.postAppends!=null && postInfo.postAppends.size() >0){
			// Only the first append is rendered, even when postAppends holds more.
			Post postAppend = postInfo.postAppends.get(0);
			findViewById(R.id.appendPart).setVisibility(View.VISIBLE);
			
			TextView appendTime = (TextView) findViewById(R.id.appendTime);
			
			TextView appendContent = (TextView)findViewById(R.id.appendContent);
			
			View appendBtnPayView = findViewById(R.id.append_btn_pay);
			TextView appendPayDescView = (TextView)findViewById(R.id.append_pay_desc);
			
			
			// 查看图片
			View appendImgPayPart = findViewById(R.id.appendimgPayPart);
			ImageView appendImg_pay_img = (ImageView)findViewById(R.id.appendimg_pay_img);
			TextView appendImg_pay_tv = (TextView)findViewById(R.id.appendimg_pay_tv);
			
			
			
			TableLayout appendacttPornImgPart = (TableLayout)findViewById(R.id.appendContainer);
			ImageView appendactPornImg1 = (ImageView)findViewById(R.id.appendImg1);
			ImageView appendactPornImg2 = (ImageView)findViewById(R.id.appendImg2);
			ImageView appendactPornImg3 = (ImageView)findViewById(R.id.appendImg3);
			ImageView appendactPornImg4 = (ImageView)findViewById(R.id.appendImg4);
			ImageView appendactPornImg5 = (ImageView)findViewById(R.id.appendImg5);
			ImageView appendactPornImg6 = (ImageView)findViewById(R.id.appendImg6);
			ImageView appendactPornImg7 = (ImageView)findViewById(R.id.appendImg7);
			ImageView appendactPornImg8 = (ImageView)findViewById(R.id.appendImg8);
			
			ArrayList<ImageView> appendlistOfImage = new ArrayList<ImageView>();
			appendlistOfImage.add(appendactPornImg1);
			appendlistOfImage.add(appendactPornImg2);
			appendlistOfImage.add(appendactPornImg3);
			appendlistOfImage.add(appendactPornImg4);
			appendlistOfImage.add(appendactPornImg5);
			appendlistOfImage.add(appendactPornImg6);
			appendlistOfImage.add(appendactPornImg7);
			appendlistOfImage.add(appendactPornImg8);
			
			// pubTime has the same precondition as the post time: it must be a decimal long
			// string.
			appendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(postAppend.pubTime), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
			appendContent.setText(postAppend.content);
			if(TextUtils.isEmpty(postAppend.content)){
				appendContent.setVisibility(View.GONE);
			}else{
				appendContent.setVisibility(View.VISIBLE);
			}
			
			//未购买
			if("2".equals(postAppend.payState) && TextUtils.isEmpty(postInfo.num)){
				//需要购买
				appendBtnPayView.setVisibility(View.VISIBLE);
				// This buy branch tests the append's payState against the main post's num, so the
				// append can be bought only before the main post's draw.
				appendPayDescView.setText(getString(R.string.format_pay_price_tag, postAppend.price));
				
				// The buy flow reads the main post's rid as rid (first tag) and the append's
				// resourceId as buyRid (second tag). The plain tag and the third tag are not read
				// by BuyPostClickListener.
				appendBtnPayView.setTag(postAppend);
				appendBtnPayView.setTag(R.id.tag_data_first, postInfo.rid);
				appendBtnPayView.setTag(R.id.tag_data_second, postAppend.resourceId);
				appendBtnPayView.setTag(R.id.tag_data_third, postInfo);
				appendBtnPayView.setOnClickListener(new AppendBuyClickListener(this));
				
				appendImgPayPart.setVisibility(View.GONE);
				appendacttPornImgPart.setVisibility(View.GONE);
				
			}else{
				appendBtnPayView.setVisibility(View.GONE);
				// The preview check uses the append's own num, unlike the buy check above, which
				// uses the main post's num.
				if(!"3".equals(postAppend.payState) && TextUtils.isEmpty(postAppend.num) && "2".equals(postAppend.imgPayState)){
					//显示查看图片的小图标
					appendImgPayPart.setVisibility(View.VISIBLE);
					if("2".equals(postAppend.subType)){
						appendImg_pay_img.setImageResource(R.drawable.img_pay_gui);
						appendImg_pay_tv.setText(R.string.str_chakanguilv);
					}else if("3".equals(postAppend.subType)){
						appendImg_pay_img.setImageResource(R.drawable.img_pay_tu);
						appendImg_pay_tv.setText(R.string.str_chakantuzhi);
					}
					
					// The images travelling with the preview entry are the append's imageList, and
					// the buyRid is its resourceId.
					appendImgPayPart.setTag(postInfo);
					appendImgPayPart.setTag(R.id.tag_data_first, postInfo.rid);
					appendImgPayPart.setTag(R.id.tag_data_second, postAppend.resourceId);
					appendImgPayPart.setTag(R.id.tag_data_third, postAppend.imageList);
					appendImgPayPart.setTag(R.id.tag_data_forth, postAppend.subType);
					appendImgPayPart.setOnClickListener(payClickListener);
					
					
					//隐藏图片内容
					appendacttPornImgPart.setVisibility(View.GONE);
					
					
				}else{
					//隐藏 查看图片的 
					appendImgPayPart.setVisibility(View.GONE);
					
					// The grid shows thumbnails from thumbList, using the same eight-slot layout
					// rules as the main post.
					if(postAppend.thumbList!=null && postAppend.thumbList.size()!=0){
						appendacttPornImgPart.setVisibility(View.VISIBLE);
						for(int i=0;i<postAppend.thumbList.size();i++){
							ImageRef pi = postAppend.thumbList.get(i);
							appendlistOfImage.get(i).setVisibility(View.VISIBLE);
							appImageLoader.display(pi.url, appendlistOfImage.get(i),
									appImageLoader.new DisplayOptions(R.drawable.no_image, -1, -1,pi.etag));
						}
						for(int i=postAppend.thumbList.size();i<8;i++){
							appendlistOfImage.get(i).setVisibility(View.INVISIBLE);
						}
						if(postAppend.thumbList.size() <=4){
							//隐藏底部
							for(int i=4;i<8;i++){
								appendlistOfImage.get(i).setVisibility(View.GONE);
							}
						}
						
					}else{
						appendacttPornImgPart.setVisibility(View.GONE);
					}
					
					// Taps open the gallery on imageList at the tapped index, not on the
					// thumbnails, so the two lists are expected to line up.
					if(postAppend.imageList!=null){
						for(int i=0;i<postAppend.imageList.size();i++){
							ImageView imageView = appendlistOfImage.get(i);
							imageView.setTag(postAppend.imageList);
							imageView.setTag(R.id.tag_data_first, i);
							imageView.setOnClickListener(imageClickListener);
						}
					}
				}
				
			}
			
			
			
			
		}else{
			// Without an append, R.id.append is hidden here as well, in addition to appendPart
			// being hidden above.
			findViewById(R.id.append).setVisibility(View.GONE);
		}
		
		
		
		//不显示操作时隐藏举报入口
		if(!showAction){
			// This returns before the pay-state rules, so with showAction false those rules never
			// run.
			actPornTag.setVisibility(View.GONE);
			actPornReportTag.setVisibility(View.GONE);
			return;
		}
		
		// Reporting is allowed only when the post's payState is "0" or "1", and, if an append
		// exists, the first append's payState is also "0" or "1". Any other combination hides both
		// report tags.
		if("0".equals(postInfo.payState) || "1".equals(postInfo.payState)){
			//可以举报
			if(postInfo.postAppends !=null && postInfo.postAppends.size() >0){
				
				Post postAppend = postInfo.postAppends.get(0);
				if("0".equals(postAppend.payState) || "1".equals(postAppend.payState)){
					//正常图片内容  可以举报
				}else{
					//副贴 数据不是 图片内容 不可以举报
					actPornTag.setVisibility(View.GONE);
					actPornReportTag.setVisibility(View.GONE);
				}
				
			}
			
		} else {
			// 不能举报
			actPornTag.setVisibility(View.GONE);
			actPornReportTag.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * A null or empty list opens nothing. A single image uses ActPictureExplore, while two or more
	 * use ActGalleryExplore.
	 */
	public void showImageGallery(ArrayList<ImageRef> paths,int index){
		if(paths==null || paths.size()==0){
			return;
		}
		Class classtype = ActGalleryExplore.class;
		if(paths.size()==1){
			classtype = ActPictureExplore.class;
		}
		Intent intent = new Intent();
		intent.setClass(this, classtype);
		// The list goes in as a Serializable ArrayList under "urls", with "currentPage" as the
		// starting index and the caiyouquan string as the back label.
		intent.putExtra("urls", paths);
		intent.putExtra("backdesc", getString(R.string.caiyouquan));
		intent.putExtra("currentPage",index);
		startActivity(intent);
		
	}
	
	/**
	 * Field initialisers run when the activity is constructed, before onCreate. These shared
	 * listeners therefore exist by the time bindPostViews attaches them.
	 */
	private View.OnClickListener imageClickListener = new ImageClickListener(this);
	
	/**
	 * 图片跳转
	 * */
	private View.OnClickListener payClickListener = new PayClickListener(this);
	
	private View.OnClickListener commentClickListener = new CommentClickListener(this);
	
	/**
	 * 头像跳转,名称跳转
	 * */
	private View.OnClickListener headClickListener = new HeadClickListener(this);
	
	/**
	 * 点赞
	 * */
	private View.OnClickListener zanClickListener = new ZanClickListener(this);
	
	/**
	 * When logged out, this shows the login prompt and returns false. Callers must stop on false;
	 * no action is queued for after login.
	 */
	final boolean checkLoggedIn(){
		if(!UserSession.isLoggedIn()){
			showLoginDialog();
			return false;
		}
		return true;
	}
	
	/**
	 * 需要登录
	 */
	private void showLoginDialog() {
		// Only the confirm button gets a listener, LoginDialogListener, which opens ActLogin.
		// Cancel passes null.
		DialogUtils
				.showResTwoButtonDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips,
						R.string.dlg_btn_to_login, new LoginDialogListener(this), R.string.cancel,
						null);
	}
	
	final void openLogin()
	{
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
	}
	
	/**
	 * An analytics slot is reported before ActViewUser opens with the author's userPk2 as "upk".
	 */
	private void openUserProfile(UserInfo2 tmp)
	{
		AnalyticsEvents.reportSlot101(this);

		Intent intent = new Intent();
		intent.setClass(this, ActViewUser.class);
		intent.putExtra("upk", tmp.userPk2);
		startActivity(intent);
	}
	
	/**
	 * The reward flow continues only after the login check passes.
	 */
	private void rewardIfLoggedIn(IssueDetail postInfo){
		if(checkLoggedIn()){
			sendReward(postInfo);
		}
	}
	
	/**
	 * Runs doPostAction with action code 1 off the UI thread. The like has already been recorded
	 * locally by ZanClickListener.
	 */
	private void sendZanRequest(IssueDetail postInfo){
		ZanThread thread = new ZanThread(this,postInfo);
		thread.start();
	}
	
	/**
	 * RewardThread does no network work; it only checks for an author and opens the amount picker
	 * on the UI thread.
	 */
	protected void sendReward(IssueDetail postInfo){
		RewardThread thread = new RewardThread(this,postInfo);
		thread.start();
	}

	/**
	 * Set here on the UI thread and cleared by ReportThread once sendReport returns. Until then,
	 * further report choices are ignored.
	 */
	boolean submitting = false;
	
	/**
	 * A second report tapped while one is in flight is dropped silently. The "dealing" toast
	 * appears only when a thread actually starts.
	 */
	private void submitReport(String rid,String type)
	{
		if (!submitting) {
			submitting = true;

			ToastUtil.showToastResId(this, R.string.progress_message_dealing);
			ReportThread thread = new ReportThread(this,rid,type);
			thread.start();
		}
	}
	
	/**
	 * Runs on ReportThread. Every outcome becomes one handler message: 118 for a non-200 code, 119
	 * for state -1, and 34 with a toast text for anything else, including exceptions.
	 */
	private void sendReport(String rid,String type){
		try{
			JSONObject urlParams = new JSONObject();
			urlParams.put("upk",UserSession.getUserId());
			urlParams.put("deviceType","1");
			urlParams.put("deviceId", DeviceUtils.getDeviceId(this));
			urlParams.put("token", UserSession.getToken());
			urlParams.put("rid",rid);
			urlParams.put("type",type);
			JSONObject ret = HttpClient.request(ApiEndpoints.reportPostUrl(), "POST", urlParams);
			
			// A missing "code" reads as "-1", so a response without it is treated as failed.
			if (!"200".equals(JsonUtil.getStringOrDefault(ret, "code","-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			} 
			
			// The "ret" field is read as a string and parsed again. A missing field becomes "{}",
			// whose "state" then defaults to "0".
			JSONObject retJson = new JSONObject(JsonUtil.getStringOrDefault(ret,"ret", "{}"));
			String result = JsonUtil.getStringOrDefault(retJson,"state", "0");
			
			// State -1 goes to case 119, which logs the user out with the server's rspMsg or the
			// login error text.
			if ("-1".equals(result)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJson,"rspMsg",
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}
			
			// State "1" uses the server text or the already-reported string. Any other state uses
			// the server text or the busy string.
			String msg = null;
			if ("1".equals(result)) {
				//举报成功
				msg = JsonUtil.getStringOrDefault(retJson,
						"rspMsg", getString(R.string.str_yijubao));
			}else{
				msg = JsonUtil.getStringOrDefault(retJson,
						"rspMsg", getString(R.string.system_busy));
			}
			Message message = Message.obtain();
			message.what = 34;
			message.obj = msg;
			handler.sendMessage(message);
			
		}catch(Exception e){
			// Any exception, including a failed request or bad JSON, ends as a busy toast through
			// case 34.
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = 34;
			message.obj = getString(R.string.system_busy);
			handler.sendMessage(message);
		}
	}
	
	
	/**
	 * 点赞，报名
	 */
	private void startPostAction(IssueDetail postInfo, int actionCode) {
		PostActionThread thread = new PostActionThread(this,postInfo,actionCode);
		thread.start();
	}
	
	/**
	 * Holding the activity weakly lets it be collected while messages are still queued. Messages
	 * arriving after that are dropped.
	 */
	static class MessageHandler extends Handler
	{
		WeakReference<ActViewEggChangeRelative> activityRef;
		
		MessageHandler(ActViewEggChangeRelative activity)
		{
			activityRef = new WeakReference<ActViewEggChangeRelative>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ActViewEggChangeRelative activity = activityRef.get();
			if(activity == null)
				return;
			
			// Codes: 34 toasts text; 93 confirms a purchase and rebinds; 118 and 119 end a failed
			// request; 94 shows a server message; 117 reports too few eggs; 29 starts a post
			// action; 92 starts a purchase.
			switch(msg.what)
			{
			//提示信息
			case 34:
				if(msg.obj!=null){
					ToastUtil.showToastText(activity, (String)msg.obj);
				}
				break;
			//成功，为结果赋值
			case 93:
				// The success dialog appears before the rebind. A null obj leaves the old post on
				// screen but still dismisses the progress dialog.
				DialogUtils.showResOneButtonDialog(activity, R.string.dialog_tips, R.string.str_buy_content_success_tips,
		                R.string.sure, null);
				if(msg.obj!=null){
					activity.postInfo = (IssueDetail)msg.obj;
					activity.bindPostViews();
				}
				// Cases 93, 118, 119, 94 and 117 all dismiss the progress dialog, which
				// buyPostWithEgg and buyPostWithEggAlt opened before their threads started.
				ProgressDialogUtil.dismissProgressDialog();
				break;
			//失败
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				break;
			//再次登录
			case 119:
				// The whole Message is handed to logoutWithDialog, with the server's rspMsg or a
				// default text in obj.
				UserSession.logoutWithDialog(activity, msg);
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// An empty message falls back to a busy toast instead of an empty dialog.
			case 94:
				ProgressDialogUtil.dismissProgressDialog();
				String content = (String) msg.obj;
				if (!TextUtils.isEmpty(content)) {
					DialogUtils
							.showTextOneButtonDialog(activity, R.string.dialog_tips, content, R.string.sure, null);
				} else {
					ToastUtil.showToastResId(activity, R.string.system_busy);
				}
				break;

				
			// The dialog shows the server's shortage text. Confirming goes through
			// RetryEggDialogListener to ActAsset, and cancelling just closes it.
			case 117:
				
				ProgressDialogUtil.dismissProgressDialog();
				String failedmsg = (String) msg.obj;
				DialogUtils
						.showTextTwoButtonDialog(activity, R.string.dialog_tips, failedmsg,
								R.string.dlg_sure_chongzhijidan, 
								new RetryEggDialogListener(this,activity),
								R.string.cancel, null);
				
				break;

				
			// obj carries the IssueDetail and arg1 the action code passed to startPostAction.
			case 29:
				//执行帖子操作
				activity.startPostAction((IssueDetail)msg.obj, msg.arg1);
				break;
			// arg1 selects the endpoint: 2 buys through buyPostUrl, and any other value through
			// buyPostPicUrl. BuyPostClickListener sends 2 and PayClickListener sends 1.
			case 92:
				TextTriple buyPostParams = (TextTriple)msg.obj;
				if(msg.arg1==2){
					activity.buyPostWithEgg(buyPostParams);
				}else{
					activity.buyPostWithEggAlt(buyPostParams);
				}
				break;
			
			default:
				break;
			}
			
		}
	}
	
	
	/**
	 * 操作点赞，报名
	 */
	private void doPostAction(IssueDetail postInfo, int actionCode) {
		// Runs on a worker thread. The local social-action state is set optimistically before this
		// call, and every failure path below clears it again except for action code 3.
		try
		{
			
			JSONObject urlParams = new JSONObject();
			urlParams.put("upk",UserSession.getUserId());
			urlParams.put("deviceType","1");
			urlParams.put("deviceId", DeviceUtils.getDeviceId(this));
			urlParams.put("token", UserSession.getToken());
			urlParams.put("rid",postInfo.rid);
			urlParams.put("actionType",""+actionCode);
			JSONObject ret = HttpClient.request(ApiEndpoints.setPostEvaluateCountUrl(), "POST", urlParams);
			
			// A non-200 code rolls back the local state and sends 118, which only dismisses a
			// progress dialog and shows no text.
			if (!"200".equals(JsonUtil.getStringOrDefault(ret, "code","-1"))) {
				// 回滚
				if( 3 != actionCode ){
					UserSession.clearSocialAction(actionCode,
							postInfo.rid);
				}
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			} 
			
			JSONObject retJson = new JSONObject(JsonUtil.getStringOrDefault(ret,"ret", "{}"));
			
			String result = JsonUtil.getStringOrDefault(retJson,"state", "0");
			if ("-1".equals(result)) {
				if( 3 != actionCode ){
					// 回滚
					UserSession.clearSocialAction(actionCode,
							postInfo.rid);
				}
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJson,"rspMsg",
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}
			
			// This reads "state" with getString. If the field is absent, it throws, and the catch
			// block performs the same rollback.
			if ("1".equals(retJson.getString("state"))) {
				UserSession.setSocialActionDone(actionCode, postInfo.rid);
				
			} else {
				if( 3 != actionCode ){
					// 回滚 
					UserSession.clearSocialAction(actionCode,
							postInfo.rid);
				}
				
			}
			
			// With no rspMsg, the call ends silently. Otherwise the server text is toasted through
			// case 34, on success and on failure alike.
			if(retJson.isNull("rspMsg")) {
				return;
			}
			
			Message msg = Message.obtain(
					);
			msg.obj = retJson.getString("rspMsg");
			msg.what = 34;
			handler.sendMessage(msg);
			

		}catch(Exception e){
			
			e.printStackTrace();
			if( 3 != actionCode ){
				// 回滚
				UserSession.clearSocialAction(actionCode,
						postInfo.rid);
			}
		}
	}
	
	/**
	 * These guard buyPostWithEgg and buyPostWithEggAlt separately and are cleared by their threads
	 * after the request returns. As a result, one buy of each kind can run at the same time.
	 */
	boolean buyInProgress = false;
	
	boolean buyAltInProgress = false;
	
	/**
	 * A second call while a buy is running is ignored, with no message to the user.
	 */
	private void buyPostWithEgg(TextTriple pp) {
		if(!buyInProgress){
			buyInProgress = true;
			
			// The fields are copied into a new TextTriple, so the thread does not share the object
			// that came in the Message.
			TextTriple buyPostParams = new TextTriple();
			buyPostParams.primaryText = pp.primaryText;
			buyPostParams.tertiaryText = pp.tertiaryText;
			buyPostParams.secondaryText = pp.secondaryText;
			
			// Each path through requestBuyPost sends exactly one of 118, 119, 93, 117 or 94, and
			// each of those cases dismisses this dialog.
			ProgressDialogUtil.showProgressDialog(this,R.string.progress_title,
					R.string.progress_message_dealing);
			BuyEggThread thread = new BuyEggThread(this,buyPostParams);
			thread.start();
			
		}
	}
	
	/**
	 * Same guard and flow as buyPostWithEgg, but it runs requestBuyPostAlt and clears
	 * buyAltInProgress.
	 */
	private void buyPostWithEggAlt(TextTriple pp) {
		if(!buyAltInProgress){
			buyAltInProgress = true;
			
			TextTriple buyPostParams = new TextTriple();
			buyPostParams.primaryText = pp.primaryText;
			buyPostParams.tertiaryText = pp.tertiaryText;
			buyPostParams.secondaryText = pp.secondaryText;
			
			ProgressDialogUtil.showProgressDialog(this,R.string.progress_title,
					R.string.progress_message_dealing);
			BuyEggAltThread thread = new BuyEggAltThread(this,buyPostParams);
			thread.start();
		}

	}
	
	
	/**
	 * 购买请求
	 */
	private void requestBuyPost(TextTriple buyPostParams) {
		// Runs on BuyEggThread. It posts to buyPostUrl: state "1" sends 93 with a rebuilt post,
		// "2" sends 117, "-1" sends 119, and anything else, or any exception, sends 94.
		try
		{
			JSONObject urlParams = new JSONObject();
			urlParams.put("upk",UserSession.getUserId());
			urlParams.put("deviceType","1");
			urlParams.put("deviceId", DeviceUtils.getDeviceId(this));
			urlParams.put("token", UserSession.getToken());
			// primaryText is always "0" from the buy listeners. secondaryText becomes rid and
			// tertiaryText becomes buyRid.
			urlParams.put("anonymous", buyPostParams.primaryText);
			urlParams.put("rid",buyPostParams.secondaryText);
			urlParams.put("buyRid",buyPostParams.tertiaryText);
			JSONObject ret = HttpClient.request(ApiEndpoints.buyPostUrl(), "POST", urlParams);
			
			if (!"200".equals(JsonUtil.getStringOrDefault(ret, "code","-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			} 
			
			JSONObject retJson = new JSONObject(JsonUtil.getStringOrDefault(ret,"ret", "{}"));
			
			String result = JsonUtil.getStringOrDefault(retJson,"state", "0");
			if ("-1".equals(result)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJson,"rspMsg",
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}
			
			//成功
			if ("1".equals(result)) {
				// The new egg balance from the response is stored on the saved current user,
				// defaulting to "0" when the field is absent.
				String egg = JsonUtil.getStringOrDefault(retJson, "egg","0");
				UserInfo2 userInfo = UserSession.getCurrentUser();
				userInfo.egg = egg;
				UserSession.saveCurrentUser(userInfo);
				// A fresh IssueDetail is built from result.userinfo, result.postinfo and
				// result.postappend. Appends are parsed only when postinfo is present.
				IssueDetail postInfo = new IssueDetail();
				
				JSONObject aobj = retJson.getJSONObject("result");
				
				if(!aobj.isNull("userinfo")){
					postInfo.user = new UserInfo2(aobj.getJSONObject("userinfo"));
				}
				if(!aobj.isNull("postinfo")){
					postInfo.parseFrom(aobj.getJSONObject("postinfo"));
					if(aobj.has("postappend")){
						postInfo.parsePostAppends(aobj.getJSONArray("postappend"));
					}
				}
				
				//购买成功
				Message msg = Message.obtain();
				msg.what = 93;
				msg.obj = postInfo;
				handler.sendMessage(msg);
				return;
				
			}
			// State "2" is the too-few-eggs case. It offers recharging through case 117 rather
			// than a plain error.
			if ("2".equals(result)) {
				//需要再购买
				String msg = JsonUtil.getStringOrDefault(retJson, "rspMsg",
						getString(R.string.str_buy_post_egg_not_enough));
				Message message = Message.obtain();
				message.what = 117;
				message.obj = msg;
				handler.sendMessage(message);
				return;
			} 
			
			
			// Any unrecognised state shows the server's message, or the generic request-failed
			// text, in a dialog through case 94.
			String msg = JsonUtil.getStringOrDefault(retJson,
					"rspMsg", getString(R.string.request_failed_2));
			Message message = Message.obtain();
			message.what = 94;
			message.obj = msg;
			handler.sendMessage(message);
			return;

		}catch(Exception e){
			
			// Exceptions, including a missing "result" object on success, end in case 94 with the
			// generic failure text.
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = 94;
			message.obj = getString(R.string.request_failed_2);
			handler.sendMessage(message);
		}
	}

	/**
	 * 购买请求
	 */
	final void requestBuyPostAlt(TextTriple buyPostParams) {
		try
		{
			JSONObject urlParams = new JSONObject();
			urlParams.put("upk",UserSession.getUserId());
			urlParams.put("deviceType","1");
			urlParams.put("deviceId", DeviceUtils.getDeviceId(this));
			urlParams.put("token", UserSession.getToken());
			urlParams.put("anonymous", buyPostParams.primaryText);
			urlParams.put("rid",buyPostParams.secondaryText);
			urlParams.put("buyRid",buyPostParams.tertiaryText);
			// Apart from posting to buyPostPicUrl, this matches requestBuyPost step for step,
			// including the message codes.
			JSONObject ret = HttpClient.request(ApiEndpoints.buyPostPicUrl(), "POST", urlParams);
			
			if (!"200".equals(JsonUtil.getStringOrDefault(ret, "code","-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			} 
			
			JSONObject retJson = new JSONObject(JsonUtil.getStringOrDefault(ret,"ret", "{}"));
			
			String result = JsonUtil.getStringOrDefault(retJson,"state", "0");
			if ("-1".equals(result)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(retJson,"rspMsg",
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}
			
			//成功
			if ("1".equals(result)) {
				String egg = JsonUtil.getStringOrDefault(retJson, "egg","0");
				UserInfo2 userInfo = UserSession.getCurrentUser();
				userInfo.egg = egg;
				UserSession.saveCurrentUser(userInfo);
				IssueDetail postInfo = new IssueDetail();
				
				JSONObject aobj = retJson.getJSONObject("result");
				if(!aobj.isNull("userinfo")){
					postInfo.user = new UserInfo2(aobj.getJSONObject("userinfo"));
				}
				if(!aobj.isNull("postinfo")){
					postInfo.parseFrom(aobj.getJSONObject("postinfo"));
					if(aobj.has("postappend")){
						postInfo.parsePostAppends(aobj.getJSONArray("postappend"));
					}
				}
				
				//重新绑定UI
				Message msg = Message.obtain();
				msg.what = 93;
				msg.obj = postInfo;
				handler.sendMessage(msg);
				
				return;
				
			}
			if ("2".equals(result)) {
				//需要再购买
				String msg = JsonUtil.getStringOrDefault(retJson, "rspMsg",
						getString(R.string.str_buy_post_egg_not_enough));
				Message message = Message.obtain();
				message.what = 117;
				message.obj = msg;
				handler.sendMessage(message);
				return;
			} 
			
			
			String msg = JsonUtil.getStringOrDefault(retJson,
					"rspMsg", getString(R.string.request_failed_2));
			Message message = Message.obtain();
			message.what = 94;
			message.obj = msg;
			handler.sendMessage(message);
			return;


		}catch(Exception e){
			
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = 94;
			message.obj = getString(R.string.request_failed_2);
			handler.sendMessage(message);
		}
		
	}
	
	/**
	 * A full-screen popup listing five report types. Choosing one dismisses the popup and submits
	 * a report for the current postInfo.
	 */
	class ReportPopup {

		protected View anchorView;
		protected View popupView;
		protected PopupWindow popupWindow;

		public ReportPopup(View anchorView2) {
			this.anchorView = anchorView2;
			this.initPopup();
		}

		public void initPopup() {
			// anchorView supplies layout parameters for inflation without attaching to it. show
			// later uses the same view to place the window.
			popupView = LayoutInflater.from(ActViewEggChangeRelative.this).inflate(
					R.layout.circle_jubao_popup_action, (ViewGroup) anchorView,
					false);
			// The window is created focusable and then set non-focusable. It is outside-touchable
			// with a blank background drawable.
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupView.findViewById(R.id.type_1).setOnClickListener(new ReportType1ClickListener(this));
			popupView.findViewById(R.id.type_2).setOnClickListener(new ReportType2ClickListener(this));
			popupView.findViewById(R.id.type_3).setOnClickListener(new ReportType3ClickListener(this));
			popupView.findViewById(R.id.type_4).setOnClickListener(new ReportType4ClickListener(this));
			popupView.findViewById(R.id.type_5).setOnClickListener(new ReportType5ClickListener(this));
			// Tapping the popup's own background dismisses it, and the cancel button dismisses it
			// the same way.
			popupView.setOnClickListener(new PopupDismissListener(this));// 增加点击事件
			
			popupView.findViewById(R.id.cancel).setOnClickListener(new PopupCancelListener(this));
		}
		

		/**
		 * 显示举报弹窗
		 */
		public void show() {
			// The check keeps a second tap from showing the window again while it is already open.
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
				popupWindow.update();
			}
		}

		public boolean isShowing() {
			return popupWindow.isShowing();
		}

		/**
		 * Safe to call when already closed; both the type listeners and the cancel path go through
		 * here.
		 */
		public void dismiss() {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

	}
	
	/**
	 * Reports an analytics slot, then opens ActAsset. It is reached from the too-few-eggs dialog.
	 */
	final void openAsset()
	{
		AnalyticsEvents.reportSlot102(this);
		Intent intent = new Intent();
		intent.setClass(this, ActAsset.class);
		startActivity(intent);
	}

	/**
	 * Only finishes the activity; nothing is returned to the caller.
	 */
	static class BackClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		BackClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.finish();
		}
	}

	/** The post's action tag and its report tag both open the report choices (logged in only). */
	static class ReportClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		ReportClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			if (act.checkLoggedIn()) {
				act.reportPopup.show();
			}
		}
	}

	/**
	 * Behaves exactly like ReportClickListener and overrides nothing.
	 */
	static class ReportTagClickListener extends ReportClickListener {
		ReportTagClickListener(ActViewEggChangeRelative act) {
			super(act);
		}
	}

	/** Rewards the author: the amount is chosen on ActDashangAmountSelect. */
	static class RewardClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		RewardClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.rewardIfLoggedIn(act.postInfo);
		}
	}

	/**
	 * Started only after the login check. If the post has no author, it returns without doing
	 * anything.
	 */
	static class RewardThread extends Thread {
		private final ActViewEggChangeRelative act;
		private final IssueDetail post;
		RewardThread(ActViewEggChangeRelative act, IssueDetail post) {
			this.act = act;
			this.post = post;
		}
		@Override
		public void run() {
			if (post.user == null) {
				return;
			}
			// startActivity is moved to the UI thread. The author's userPk2 and name2 go as
			// "toUpk" and "toName".
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(act, ActDashangAmountSelect.class);
					intent.putExtra("toUpk", post.user.userPk2);
					intent.putExtra("toName", post.user.name2);
					act.startActivity(intent);
				}
			});
		}
	}

	/** Opens the post's comments. */
	static class CommentClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		CommentClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			// The post comes from the view's tag, set in bindPostViews, rather than from
			// act.postInfo.
			IssueDetail post = (IssueDetail) v.getTag();
			Intent intent = new Intent();
			intent.setClass(act, ActComment.class);
			// It uses the same "postinfo" key, holding JSON, that loadPostFromIntent reads on this
			// screen.
			intent.putExtra("postinfo", post.toJson());
			act.startActivity(intent);
		}
	}

	static class HeadClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		HeadClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			// A null tag, from a post without an author, makes the tap do nothing.
			UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_first);
			if (user != null) {
				act.openUserProfile(user);
			}
		}
	}

	static class ImageClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		ImageClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			// The plain tag must hold an ArrayList of ImageRef and tag_data_first an Integer
			// index, as bindPostViews sets them.
			act.showImageGallery((ArrayList<ImageRef>) v.getTag(), (Integer) v.getTag(R.id.tag_data_first));
		}
	}

	/** Likes the post at once on screen; the server's answer keeps or takes back the like. */
	static class ZanClickListener implements View.OnClickListener {
		private final ActViewEggChangeRelative act;
		ZanClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			if (!act.checkLoggedIn()) {
				return;
			}
			IssueDetail post = (IssueDetail) v.getTag();
			// Marked done locally before the request, so the rebind below shows the liked state
			// and removes the like listener. doPostAction clears it again if the server refuses.
			UserSession.setSocialActionDone(1, post.rid);
			int count = 0;
			try {
				// goodTimes "5" becomes "6". Null or non-numeric text leaves count at 0, so the
				// display becomes "1".
				count = Integer.parseInt(post.goodTimes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			post.goodTimes = String.valueOf(count + 1);
			// The rebind must come after the state change and the count update, or the old icon
			// and count would be redrawn.
			act.bindPostViews();
			act.sendZanRequest(post);
		}
	}

	static class ZanThread extends Thread {
		private final ActViewEggChangeRelative act;
		private final IssueDetail post;
		ZanThread(ActViewEggChangeRelative act, IssueDetail post) {
			this.act = act;
			this.post = post;
		}
		@Override
		public void run() {
			// Action code 1 matches the code ZanClickListener marked in UserSession, so a rollback
			// clears the same entry.
			act.doPostAction(post, 1);
		}
	}

	/**
	 * Runs doPostAction with any action code on its own thread; it is started from
	 * startPostAction.
	 */
	static class PostActionThread extends Thread {
		private final ActViewEggChangeRelative act;
		private final IssueDetail post;
		private final int actionCode;
		PostActionThread(ActViewEggChangeRelative act, IssueDetail post, int actionCode) {
			this.act = act;
			this.post = post;
			this.actionCode = actionCode;
		}
		@Override
		public void run() {
			act.doPostAction(post, actionCode);
		}
	}

	/**
	 * Buys with eggs, after the user confirms the price: message 92 with the post rid (first keyed
	 * tag) and the part bought (second keyed tag); arg1 2 buys the content, 1 the pictures.
	 */
	static class BuyPostClickListener implements View.OnClickListener {
		final ActViewEggChangeRelative act;
		BuyPostClickListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		/**
		 * Sent as arg1 with message 92. The value 2 makes MessageHandler call buyPostWithEgg;
		 * subclasses override it to pick the other endpoint.
		 */
		int endpoint() {
			return 2;
		}
		@Override
		public void onClick(final View v) {
			if (!act.checkLoggedIn()) {
				return;
			}
			DialogUtils.showResTwoButtonDialog(act, R.string.dialog_tips, R.string.str_buy_post_confirm, R.string.sure,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							TextTriple params = new TextTriple();
							// "0" is sent as the anonymous parameter. The two keyed tags give rid
							// and buyRid, so every buy view must set both before this listener is
							// attached.
							params.primaryText = "0";
							params.secondaryText = (String) v.getTag(R.id.tag_data_first);
							params.tertiaryText = (String) v.getTag(R.id.tag_data_second);
							Message msg = Message.obtain();
							msg.what = 92;
							msg.arg1 = endpoint();
							msg.obj = params;
							act.handler.sendMessage(msg);
						}
					}, R.string.cancel, null);
		}
	}

	/**
	 * Shares the parent's behaviour, endpoint 2. It differs only in the tags its view carries,
	 * which name the append's resourceId as buyRid.
	 */
	static class AppendBuyClickListener extends BuyPostClickListener {
		AppendBuyClickListener(ActViewEggChangeRelative act) {
			super(act);
		}
	}

	/**
	 * Endpoint 1 makes MessageHandler call buyPostWithEggAlt, which posts to buyPostPicUrl.
	 */
	static class PayClickListener extends BuyPostClickListener {
		PayClickListener(ActViewEggChangeRelative act) {
			super(act);
		}
		@Override
		int endpoint() {
			return 1;
		}
	}

	static class LoginDialogListener implements android.content.DialogInterface.OnClickListener {
		private final ActViewEggChangeRelative act;
		LoginDialogListener(ActViewEggChangeRelative act) {
			this.act = act;
		}
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Opens ActLogin on confirm. The action that triggered the prompt is not retried
			// afterwards.
			act.openLogin();
		}
	}

	/** Too few eggs: the recharge choice opens the user's assets. */
	static class RetryEggDialogListener implements android.content.DialogInterface.OnClickListener {
		private final Handler handler;
		private final ActViewEggChangeRelative act;
		RetryEggDialogListener(Handler handler, ActViewEggChangeRelative act) {
			this.handler = handler;
			this.act = act;
		}
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Both buttons lead to the user's assets only through this confirm path; cancel has no
			// listener.
			act.openAsset();
		}
	}

	static class ReportThread extends Thread {
		private final ActViewEggChangeRelative act;
		private final String rid;
		private final String type;
		ReportThread(ActViewEggChangeRelative act, String rid, String type) {
			this.act = act;
			this.rid = rid;
			this.type = type;
		}
		@Override
		public void run() {
			// submitting is cleared only after sendReport returns, including its error paths,
			// which catch their own exceptions.
			act.sendReport(rid, type);
			act.submitting = false;
		}
	}

	static class BuyEggThread extends Thread {
		private final ActViewEggChangeRelative act;
		private final TextTriple params;
		BuyEggThread(ActViewEggChangeRelative act, TextTriple params) {
			this.act = act;
			this.params = params;
		}
		@Override
		public void run() {
			act.requestBuyPost(params);
			// The flag is cleared after requestBuyPost has sent its result message, which allows
			// another buy.
			act.buyInProgress = false;
		}
	}

	static class BuyEggAltThread extends Thread {
		private final ActViewEggChangeRelative act;
		private final TextTriple params;
		BuyEggAltThread(ActViewEggChangeRelative act, TextTriple params) {
			this.act = act;
			this.params = params;
		}
		@Override
		public void run() {
			act.requestBuyPostAlt(params);
			// Clears buyAltInProgress only, leaving buyInProgress alone.
			act.buyAltInProgress = false;
		}
	}

	/** Report type n of the post shown. */
	class ReportTypeClickListener implements View.OnClickListener {
		/**
		 * An inner class, so postInfo and submitReport are read from the activity at click time,
		 * after any rebind.
		 */
		private final ReportPopup popup;
		private final String type;
		ReportTypeClickListener(ReportPopup popup, String type) {
			this.popup = popup;
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			// The popup closes before submitting. A report dropped by the submitting guard still
			// closes the popup.
			popup.dismiss();
			submitReport(postInfo.rid, type);
		}
	}

	class ReportType1ClickListener extends ReportTypeClickListener {
		ReportType1ClickListener(ReportPopup popup) {
			// Each numbered subclass fixes the type string sent to the server, "1" through "5",
			// and maps to the view with the matching type_ id.
			super(popup, "1");
		}
	}

	class ReportType2ClickListener extends ReportTypeClickListener {
		ReportType2ClickListener(ReportPopup popup) {
			super(popup, "2");
		}
	}

	class ReportType3ClickListener extends ReportTypeClickListener {
		ReportType3ClickListener(ReportPopup popup) {
			super(popup, "3");
		}
	}

	class ReportType4ClickListener extends ReportTypeClickListener {
		ReportType4ClickListener(ReportPopup popup) {
			super(popup, "4");
		}
	}

	class ReportType5ClickListener extends ReportTypeClickListener {
		ReportType5ClickListener(ReportPopup popup) {
			super(popup, "5");
		}
	}

	/**
	 * Used for taps on the popup background, and through PopupCancelListener for the cancel
	 * button.
	 */
	static class PopupDismissListener implements View.OnClickListener {
		private final ReportPopup popup;
		PopupDismissListener(ReportPopup popup) {
			this.popup = popup;
		}
		@Override
		public void onClick(View v) {
			popup.dismiss();
		}
	}

	/**
	 * Adds nothing to PopupDismissListener; cancel and a background tap both just dismiss.
	 */
	static class PopupCancelListener extends PopupDismissListener {
		PopupCancelListener(ReportPopup popup) {
			super(popup);
		}
	}
}
