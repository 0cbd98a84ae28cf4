/*
 * Builds and uploads a post made of number plans and up to eight gallery photos, with an optional
 * pay flag. onCreate opens the plan editor at once, and onActivityResult merges the returned plans
 * and photo ids into draft and photoIds. After each change refreshPlanList or refreshPhotoGrid
 * rebuilds the matching views. The post button sends message 92 through MessageHandler to
 * submit(), which runs doSubmit on a worker thread; doSubmit re-encodes the photos, posts a
 * multipart form and reports the outcome back as handler messages that show dialogs on the main
 * thread. The submitting flag stops the plan editor from reopening, and a second upload thread
 * from starting, while an upload runs.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.pickgallery.ActPhotoAlbum;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.OrderForm;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActPostTugui extends BaseActvity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; REQUEST_PREVIEW has
	 * no branch there, so a preview result leaves photoIds as it was.
	 */
	private static final int REQUEST_PLAN = 1;
	private static final int REQUEST_PHOTO_ALBUM = 2;
	private static final int REQUEST_PREVIEW = 3;

	/**
	 * Photo ids kept as strings and parsed with Integer.parseInt when streams are opened; their
	 * order is the order of the grid slots, and onActivityResult stops adding at eight.
	 */
	ArrayList<String> photoIds = new ArrayList<String>();

	/**
	 * Holds the plans and post fields sent by doSubmit; createTime holds the pay toggle "0" or "1"
	 * and is sent as needPay, and status holds the plan text built by refreshPlanList and is sent
	 * as content.
	 */
	private OrderForm draft = null;

	private ImageCache imageCache;

	private MessageHandler handler;

	/**
	 * volatile because submit sets it on the main thread, the worker thread clears it, and click
	 * handlers read it on the main thread.
	 */
	private volatile boolean submitting = false;

	/**
	 * Returns true when no plan or photo has been added, so the caller may close; otherwise it
	 * shows a discard dialog whose positive button finishes the activity itself and returns false
	 * so the caller does nothing more.
	 */
	private boolean confirmExit(){
		if(draft.items.size() > 0 || photoIds.size() > 0){
			DialogUtils.showResTwoButtonDialog(ActPostTugui.this,
					R.string.dlg_title_notice, 
					R.string.dlg_cancel_change, R.string.dlg_btn_discard, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, R.string.dlg_btn_no, null);
			return false;
		}else{
			return true;
		}	
	}

	/**
	 * Skips a click within one second of the last stamped one, then checks in order: login, at
	 * least one photo, at most eight photos, at least one plan. The stamp is set only when every
	 * check passes, so a failed check can be retried at once; the upload itself is started by
	 * message 92 on the handler.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
			if(lastClick == null || System.currentTimeMillis() - lastClick > 1000){
				if(!UserSession.isLoggedIn()){
					DialogUtils.showResTwoButtonDialog(ActPostTugui.this,
							R.string.dlg_title_notice, R.string.dlg_not_login_hint, R.string.dlg_btn_yes, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									gotoLogin();	
								}
							}, R.string.dlg_btn_no, null);
				}else if(photoIds == null || photoIds.size() == 0){
					DialogUtils.showResOneButtonDialog(ActPostTugui.this, 
							R.string.dlg_title_notice, R.string.dlg_no_photo, R.string.dlg_btn_ok, null);
				}else if(photoIds.size() > 8){
					DialogUtils.showResOneButtonDialog(ActPostTugui.this, 
							R.string.dlg_title_notice, R.string.dlg_photo_up_limit, R.string.dlg_btn_ok, null);
				}else if(draft.items.size() == 0){
					ToastUtil.showToastResId(ActPostTugui.this, R.string.msg_no_plan);
				}else{
					AnalyticsEvents.reportTypeA(ActPostTugui.this, "规律");
					v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
					ProgressDialogUtil.showProgressDialog(ActPostTugui.this, R.string.hint_please_wait, R.string.prog_uploading_data);
					// start the submission
					handler.sendEmptyMessage(92);
				}
			}
		}
	};

	/**
	 * Matches the pay label and icon to draft.createTime; any value other than "1" shows the off
	 * state.
	 */
	private void refreshPayToggle(){
		if("1".equals(draft.createTime)){
			((TextView)findViewById(R.id.title_cash)).setText(R.string.cash_normal);
			((ImageView)findViewById(R.id.iv_bcached)).setImageResource(R.drawable.pic_bcashed);
		}else{
			((TextView)findViewById(R.id.title_cash)).setText(R.string.cash_trigger);
			((ImageView)findViewById(R.id.iv_bcached)).setImageResource(R.drawable.pic_btocache);
		}
	}

	/**
	 * Rebuilds the eight-slot photo grid. With n photos, slots 0 to n-1 show the photo and a
	 * delete button, slot n shows the add tile if n is below 8, and later slots are invisible;
	 * e.g. n=3 shows photos in slots 0-2, the add tile in slot 3 and hides slots 4-7. Called after
	 * every change to photoIds.
	 */
	private void refreshPhotoGrid(){
		List<View> itemViews = new ArrayList<View>();
		List<ImageView> imgViews = new ArrayList<ImageView>();
		List<View> itemBtnRels = new ArrayList<View>();
		itemViews.add(findViewById(R.id.photo_item1));
		itemViews.add(findViewById(R.id.photo_item2));
		itemViews.add(findViewById(R.id.photo_item3));
		itemViews.add(findViewById(R.id.photo_item4));
		itemViews.add(findViewById(R.id.photo_item5));
		itemViews.add(findViewById(R.id.photo_item6));
		itemViews.add(findViewById(R.id.photo_item7));
		itemViews.add(findViewById(R.id.photo_item8));

		imgViews.add((ImageView) findViewById(R.id.photo_img1));
		imgViews.add((ImageView) findViewById(R.id.photo_img2));
		imgViews.add((ImageView) findViewById(R.id.photo_img3));
		imgViews.add((ImageView) findViewById(R.id.photo_img4));
		imgViews.add((ImageView) findViewById(R.id.photo_img5));
		imgViews.add((ImageView) findViewById(R.id.photo_img6));
		imgViews.add((ImageView) findViewById(R.id.photo_img7));
		imgViews.add((ImageView) findViewById(R.id.photo_img8));

		itemBtnRels.add(findViewById(R.id.photo_item1_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item2_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item3_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item4_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item5_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item6_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item7_btn_rel));
		itemBtnRels.add(findViewById(R.id.photo_item8_btn_rel));

		int photoCount = photoIds.size();
		// how many items we should show
		for(int i=0; i<=photoCount; ++i){
			if(i < 8){
				itemViews.get(i).setVisibility(View.VISIBLE);
			}
		}

		// Starts after the add tile; with eight photos the body never runs.
		for(int i=photoCount + 1; i<8; ++i){
			itemViews.get(i).setVisibility(View.INVISIBLE);
		}
		// show the delete btn for photo item i < photoCount
		for(int i=0; i<photoCount; ++i){
			if(i < 8){
				itemBtnRels.get(i).setVisibility(View.VISIBLE);
			}
		}
		// hide the delete btn for photo item i >= photoCount
		for(int i=photoCount; i<8; ++i){
			itemBtnRels.get(i).setVisibility(View.GONE);
		}
		// set the photo image to photo item i < photoCount
		for(int i=0; i<photoCount; ++i){
			if(i < 8){
				ImageView imgv = imgViews.get(i);
				InputStream initialStream;
				String path = null;
				// Copies the photo stream into imageCache to get a file path; if the stream can't
				// be opened, path stays null and ThumbnailTask shows the default image.
				initialStream = ImageStreamLoader.openStream(this, Integer.parseInt(photoIds.get(i)));
				if(initialStream != null){
					path = ImageUtils.cacheStream(imageCache, photoIds.get(i), initialStream);
				}
				ThumbnailTask task = new ThumbnailTask(imgv);
				ThumbnailParams param = new ThumbnailParams();
				param.path = path;
				// Width and height are 0 if the view has not been laid out yet; ThumbnailTask then
				// uses its other decode mode.
				param.width = imgv.getWidth();
				param.height = imgv.getHeight();
				task.execute(new ThumbnailParams[]{param});
			}
		}
		// set placeholder image to photo item i >= photoCount
		for(int i=photoCount; i<8; ++i){
			imgViews.get(i).setImageResource(R.drawable.add_photo_bg);
		}
		// set the onclick listener to the photo item i < photoCount
		for(int i=0; i<photoCount; ++i){
			if(i < 8){
				View itemView = itemViews.get(i);
				// The slot index is stored as a tag so the shared listener can open the preview at
				// this photo.
				itemView.setTag(R.id.button_position, Integer.valueOf(i));
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag(R.id.button_position);
						Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
						if(lastClick == null || System.currentTimeMillis() - lastClick > 1000){
							v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
							Intent intent = new Intent();
							intent.putExtra("ids", photoIds);
							intent.putExtra("currentPage", position);
							intent.setClass(ActPostTugui.this, ActGalleryLocalExplore.class);
							startActivityForResult(intent,REQUEST_PREVIEW);
						}
					}
				});
			}
		}
		// set add photo onclick listener to last item
		if(photoCount < 8){
			itemViews.get(photoCount).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
					if(lastClick == null || System.currentTimeMillis() - lastClick > 1000){
						v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
						openPhotoAlbum();
					}
				}
			});
		}
		// set the onclick listener to the delete buttons
		for(int i=0; i<itemBtnRels.size(); ++i){
			View btn = itemBtnRels.get(i);
			btn.setTag(R.id.button_position, Integer.valueOf(i));
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View clickedView) {
					DialogUtils.showResTwoButtonDialog(ActPostTugui.this, R.string.dlg_title_notice, R.string.dlg_delete_photo,
							R.string.dlg_btn_delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int position = (Integer) clickedView.getTag(R.id.button_position);
							// position is an unboxed int, so List.remove(int) drops the entry at
							// that index, and the rebuild moves later photos down one slot.
							photoIds.remove(position);
							refreshPhotoGrid();
						}
					}, R.string.dlg_btn_no, null);
				}
			});
		}
	}

	/**
	 * Rebuilds the plan rows from draft.items, switches between the empty hint and the list, then
	 * rebuilds draft.status from each plan's long format with blank lines between; e.g. plans A
	 * and B give "A\n\nB\n\n", trimmed to "A\n\nB".
	 */
	private void refreshPlanList(){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout listHost = (LinearLayout) findViewById(R.id.area_plan_list);
		listHost.removeAllViews();
		for (DigitPlan plan : draft.items) {
			View v = inflater.inflate(R.layout.item_post_suipai_plan, listHost,false);
			TextView label = (TextView) v.findViewById(R.id.tv_plan_label);
			TextView number = (TextView) v.findViewById(R.id.tv_plan_digit);
			View btnSelect = v.findViewById(R.id.areaBtnSelect);
			View btnVisible= v.findViewById(R.id.areaBtnVisible);
			// The NumberTag for the plan type gives the row label and decides which of the two
			// side buttons show.
			NumberTag nTag = NumberTag.fromKey(plan.type);
			label.setText(nTag.label);
			number.setText(plan.format(false));
			if(nTag.selectable){
				btnSelect.setVisibility(View.VISIBLE);
			}else{
				btnSelect.setVisibility(View.INVISIBLE);
			}
			if(nTag.visible){
				btnVisible.setVisibility(View.VISIBLE);
			}else{
				btnVisible.setVisibility(View.INVISIBLE);
			}
			listHost.addView(v);
		}
		if(draft.items.size() == 0){
			findViewById(R.id.area_no_plan_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.scroll_view_plan).setVisibility(View.GONE);
		}else{
			findViewById(R.id.area_no_plan_hint).setVisibility(View.GONE);
			findViewById(R.id.scroll_view_plan).setVisibility(View.VISIBLE);
		}

		StringBuilder infoBuilder = new StringBuilder();
		for (DigitPlan plan : draft.items) {
			infoBuilder.append(plan.format(true));
			infoBuilder.append("\n");
			infoBuilder.append("\n");
		}
		draft.status = infoBuilder.toString();
		if(!TextUtils.isEmpty(draft.status)){
			// Drops the trailing two newlines; the empty check matters because with no plans
			// status is "".
			draft.status = draft.status.substring(0,draft.status.length() - 2);
		}
	}

	private void gotoLogin(){
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
	}


	public void openPhotoAlbum() {
		Intent intent = new Intent();
		intent.setClass(this, ActPhotoAlbum.class);
		startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
	}

	/**
	 * Photo results add new ids in order, skip duplicates and stop at eight; e.g. with 6 stored
	 * and 4 new distinct ids, only the first 2 are added. Plan results replace draft.items as a
	 * whole; a cancelled editor, or a result that leaves no plans, closes this screen.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_PHOTO_ALBUM)
			if(resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ids")){
				for(String id:data.getStringArrayListExtra("ids")){
					if(photoIds.size() >= 8){
						break;
					}else if(!photoIds.contains(id)){
						photoIds.add(id);
					}
				}
				refreshPhotoGrid();			
			}

		if(requestCode == REQUEST_PLAN){
			if(resultCode == Activity.RESULT_OK){
				Serializable ss = data.getSerializableExtra("data");
				if(ss != null){
					ArrayList<DigitPlan> list = (ArrayList<DigitPlan>) ss;
					draft.items.clear();
					draft.items.addAll(list);
					refreshPlanList();
				}
				if(draft.items.size() == 0){
					finish();
				}
			}else{
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The plan editor is launched before draft is built, but its result arrives only after
	 * onCreate returns, so draft exists by then. The fixed draft fields set here go into
	 * doSubmit's tag, subTag and extContent params.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_post_suipai);
		handler = new MessageHandler(this);
		imageCache = new ImageCache(this, AppConstants.CacheType.APP_CACHE);

		// Header text is the "title" extra, or a fixed default when it is missing or empty, plus a
		// fixed suffix.
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title = "预测";
		}
		TextView tvHeader = (TextView) findViewById(R.id.header_title);
		tvHeader.setText(title + "-规律");

		this.openPlanEditor(new ArrayList<DigitPlan>());

		draft = new OrderForm();
		draft.orderId = UserSession.getUserId();
		draft.amount = "1";
		draft.remark = "2";
		draft.items = new ArrayList<DigitPlan>();
		draft.status = "";
		draft.issue = "";
		draft.createTime = "0";

		findViewById(R.id.btn_header_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
				// The header back button uses an 800 ms guard rather than the one second used
				// elsewhere.
				if(lastClick == null || System.currentTimeMillis() - lastClick > 800){
					v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
					if(confirmExit()){  
						ActPostTugui.this.finish();
					}
				}
			}
		});

		findViewById(R.id.area_no_plan_hint).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
				if(lastClick == null || System.currentTimeMillis() - lastClick > 1000){
					v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
					// Ignored during an upload so the plans can't change while doSubmit reads
					// them.
					if(submitting){
						return;
					}
					ArrayList<DigitPlan> plans = new ArrayList<DigitPlan>();
					// The empty hint opens the editor with a new empty list, whereas btn_edit
					// passes the current items for editing.
					ActPostTugui.this.openPlanEditor(plans);
				}
			} 	
		});

		findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
				if(lastClick == null || System.currentTimeMillis() - lastClick > 1000){
					v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
					if(submitting){
						return;
					}
					ActPostTugui.this.openPlanEditor(draft.items);
				}
			}
		});

		findViewById(R.id.btn_post).setOnClickListener(submitClickListener);
		// The pay area shows only for a logged-in user whose payEnabled is "1", and such users
		// start with pay on; everyone else stays at "0".
		if(UserSession.isLoggedIn() && "1".equals(UserSession.getCurrentUser().payEnabled)){
			findViewById(R.id.area_btn_cash).setVisibility(View.VISIBLE);
			draft.createTime = "1";
		}else{
			findViewById(R.id.area_btn_cash).setVisibility(View.GONE);
			draft.createTime = "0";
		}
		findViewById(R.id.iv_bcached).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Long lastClick = (Long) v.getTag(R.id.tag_clickStamp);
				if(lastClick == null || System.currentTimeMillis() - lastClick > 800){
					v.setTag(R.id.tag_clickStamp, System.currentTimeMillis());
					// Flips between "0" and "1"; any other value is left unchanged.
					if("0".equals(draft.createTime)){
						((TextView)findViewById(R.id.title_cash)).setText(R.string.cash_normal);
						((ImageView)v).setImageResource(R.drawable.pic_bcashed);
						draft.createTime = "1";
					}else if("1".equals(draft.createTime)){
						((TextView)findViewById(R.id.title_cash)).setText(R.string.cash_trigger);
						((ImageView)v).setImageResource(R.drawable.pic_btocache);
						draft.createTime = "0";
					}
				}
			}
		});

		// First render: the pay toggle state, and a grid with only the add tile in slot 0, since
		// photoIds is still empty.
		refreshPayToggle();
		refreshPhotoGrid();

	}

	/**
	 * The back key uses the same check as the header back button; when confirmExit shows its
	 * dialog this returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(confirmExit()){
				finish();
				return true;
			}else{
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this,"fabiaoTugui-ActPostTugui");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "fabiaoTugui-ActPostTugui");
	}

	/**
	 * Passes the plans as the "data" extra; the editor's list comes back under the same key to the
	 * REQUEST_PLAN branch of onActivityResult.
	 */
	protected void openPlanEditor(ArrayList<DigitPlan> plans) {
		Intent intent = new Intent();
		intent.setClass(this, ActPostYuceFangan.class);
		intent.putExtra("data", plans);
		startActivityForResult(intent, REQUEST_PLAN);
	}

	/**
	 * Reached from message 92 on the main thread. The flag check keeps a second thread from
	 * starting while one runs, and the flag is cleared after doSubmit returns, whether it
	 * succeeded or failed, because doSubmit catches Exception itself.
	 */
	public void submit(){
		if(!this.submitting){
			this.submitting = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.hint_please_wait, R.string.prog_uploading_data);
			Thread t = new Thread(){
				@Override
				public void run() {
					ActPostTugui.this.doSubmit();
					ActPostTugui.this.submitting = false;
				}
			};
			t.start();
		}
	}

	@SuppressWarnings("deprecation")
	protected void doSubmit(){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("upk", UserSession.getUserId());
			params.put("token", UserSession.getToken());
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("deviceType", "1");
			params.put("postVersion", "7.0.0");
			
			params.put("content", draft.status);
			params.put("tag", draft.amount);
			params.put("subTag", draft.remark);
			params.put("dataJson", draft.toJsonArray());
			params.put("extContent", draft.issue);
			params.put("needPay", draft.createTime);
			// Digest of the user id joined with the string from Md5Util.buildTableString.
			params.put("desTag", Md5Util.getStringMd5(UserSession.getUserId() + Md5Util.buildTableString()));
			/*多张图片上传*/
			List<File> files = new ArrayList<File>();
			for (String id: photoIds) {
				InputStream fs = ImageStreamLoader.openStream(this, Integer.parseInt(id));
				if(fs != null){
					// Each photo is cached, decoded at width 640, and written back as JPEG at
					// quality 50 into the cache file for the same path, so the file uploaded is
					// the re-encoded one.
					String path = ImageUtils.cacheStream(imageCache, id, fs);
					// resize to 640 wide
					Bitmap bitmap = ImageUtils.decodeBitmap(path, false, 640, -1);
					File f = imageCache.getCacheFile(path);
					FileOutputStream out = new FileOutputStream(f);
					try {
			        bitmap.compress(Bitmap.CompressFormat.JPEG,50, out);
			        out.flush();
					} finally {
			        out.close();
					}
			        bitmap.recycle();
					files.add(f);
				}
			}
			/*
			图片必须至少有一张
			*/
			long length = 0;
			// The total size is zero when no photo stream opened or every file is empty; then the
			// upload is skipped and the bad-photo message is shown.
			for (File mfile: files) {
				length += mfile.length();
			}
			if(length == 0){
				Message msg = Message.obtain();
				msg.what = 94;
				msg.obj = this.getString(R.string.dlg_photo_bad);
				handler.sendMessage(msg);
				return;
			}

			String resp = null;

			resp = HttpClient.postMultipart(ApiEndpoints.formPostUrl(), params, "imgFiles", files);
			JSONObject data = new JSONObject(resp);
			String state = JsonUtil.getStringOrDefault(data, "state", "0");
			if("-1".equals(state)){ //账号在其他设置登录
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(data, "rspMsg", this.getString(R.string.error_network_timeout));
				handler.sendMessage(msg);
			}else if("0".equals(state)){ //操作失败
				/*
				-1 账号在其它设备登录
				0 参数有误或者其他未知错误
				*/
				String errMsg = JsonUtil.getStringOrDefault(data, "rspMsg", "");
				Message msg = Message.obtain();
				msg.what = 94;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}else if("1".equals(state)){ //上传成功
				handler.sendEmptyMessage(93);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(94);
		}
	}

	/**
	 * Static, with a weak reference to the activity so queued messages don't hold it; created in
	 * onCreate, it handles messages on the main thread. Message 92 starts submit, and the others
	 * end an upload and dismiss the progress dialog.
	 */
	private static class MessageHandler extends Handler{
		WeakReference<ActPostTugui> activityRef;

		MessageHandler(ActPostTugui activity){
			this.activityRef = new WeakReference<ActPostTugui>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final ActPostTugui activity = activityRef.get();
			switch (msg.what) {
			// server or upload error
			case 94:{
				// A missing or empty text falls back to the generic unknown-error string, as on
				// doSubmit's exception path, which sends 94 with no obj.
				String msgStr = (msg.obj != null ? (String)msg.obj : "");
				DialogUtils.showTextOneButtonDialog(activity, R.string.dlg_title_notice,
						TextUtils.isEmpty(msgStr) ?
								activity.getString(R.string.rsp_unknown_error) : msgStr ,
								R.string.dlg_btn_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
				ProgressDialogUtil.dismissProgressDialog();
				break;
			}

			// logged in on another device
			case 119:{
				ProgressDialogUtil.dismissProgressDialog();
				// msg.obj holds the server's rspMsg or the timeout text.
				UserSession.logoutWithDialog(activity, msg);
				break;
			}
			case 92: activity.submit(); break;
			// post succeeded
			case 93:{
				// The activity finishes only when the user taps OK on this dialog.
				DialogUtils.showResOneButtonDialog(activity, R.string.dlg_title_notice, R.string.dlg_post_succeed,
						R.string.dlg_btn_ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}});
				ProgressDialogUtil.dismissProgressDialog();
				break;
			}
			default:break;	
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Input for one ThumbnailTask: the cached file path and the target view size.
	 */
	class ThumbnailParams{
		String path;
		int width;
		int height;
	}

	/**
	 * Decodes a thumbnail in doInBackground and sets it in onPostExecute on the main thread.
	 * Positive width and height give a decode at that size; otherwise the other decode mode is
	 * used with zero size. A null or empty path, or a failed decode, shows pic_default.
	 */
	class ThumbnailTask extends AsyncTask<ThumbnailParams, Void, Bitmap>{

		ImageView imageView;
		public ThumbnailTask(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(ThumbnailParams... params) {
			Bitmap b = null;
			if( ! TextUtils.isEmpty(params[0].path) ){
				ThumbnailParams pthm = params[0];
				if(pthm.width > 0 && pthm.height > 0){
					b = ImageUtils.decodeBitmap(pthm.path, false, pthm.width, pthm.height);
				}else{
					b = ImageUtils.decodeBitmap(pthm.path, true, 0, 0);
				}
			}
			return b;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null){
				imageView.setImageBitmap(result);
			}else{
				imageView.setImageResource(R.drawable.pic_default);
			}
		}
	}
}
