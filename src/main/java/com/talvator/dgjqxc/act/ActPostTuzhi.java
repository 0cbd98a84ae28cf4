/*
 * Lets the user compose and publish a post made of up to eight gallery images, an optional list of
 * picked number plans, an optional description of at most 50 characters and a public/private
 * toggle. The draft lives in selectedImageIds and postDraft. After each change the image grid,
 * plan list and toggle are redrawn from them, and child screens report back through
 * onActivityResult. Publishing runs from the click listener to handler message 92, then
 * startUpload, then uploadPost on a worker thread. uploadPost re-encodes the images, sends one
 * multipart request and replies through PostHandler with codes 93 (success), 94 (error) or 119
 * (logout). Leaving with any images or plans picked asks for confirmation first.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.common.components.pickgallery.ActPhotoAlbum;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.OrderForm;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.talvator.common.net.HttpClient;

import org.json.JSONObject;

/**
 * 预测帖子 发布 图纸版
 * 
 */
public class ActPostTuzhi extends BaseActvity {
	/**
	 * Request codes let onActivityResult tell the child screens apart: 1 is the plan picker, 2 the
	 * photo album and 3 the image preview.
	 */
	private static final int REQUEST_PLAN_PICKER = 1;
	/**
	 * Created in onCreate, so it runs on the main thread; the upload thread reaches the UI only by
	 * sending it messages.
	 */
	private PostHandler handler;
	private ImageCache imageCache;
	private int REQUEST_PHOTO_ALBUM = 2;
	private int REQUEST_IMAGE_PREVIEW = 3;
	/**
	 * Ids of the picked gallery images, kept as decimal strings and parsed with Integer.parseInt
	 * when opened; list order is grid order, and onActivityResult caps the list at eight.
	 */
	ArrayList<String> selectedImageIds = new ArrayList<String>();
	/**
	 * Its fields double as request values in uploadPost: amount goes out as tag, remark as subTag,
	 * status as content, issue as extContent, createTime as needPay ("0" or "1") and items as
	 * dataJson.
	 */
	private OrderForm postDraft = null;
	/**
	 * Set on the main thread in startUpload and cleared on the worker thread, hence volatile;
	 * while true it blocks a second upload and the plan picker.
	 */
	private volatile boolean uploading = false;

	/**
	 * 判断跳转时是否继续。
	 */
	private boolean canLeave() {
		// Anything picked counts as unsaved work: a confirm dialog is shown and false is returned
		// so the caller does not finish; only the dialog's leave button closes the screen.
		if (postDraft.items.size() > 0 || selectedImageIds.size() > 0) {
			DialogUtils.showResTwoButtonDialog(ActPostTuzhi.this, R.string.dialog_tips, R.string.confirm_leave_post, R.string.dialog_leave,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, R.string.dialog_no, null);
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_post_tuzhi);
		// Must exist before any publish click, because the publish listener sends message 92 to
		// it.
		handler = new PostHandler(this);
		imageCache = new ImageCache(this, AppConstants.CacheType.APP_CACHE);
		Intent intent = getIntent();
		// The title extra is shown as "<title>-图纸"; a missing or empty extra falls back to the
		// default label.
		String lotteryType = intent.getStringExtra("title");
		if (TextUtils.isEmpty(lotteryType)) {
			lotteryType = "预测";
		}
		TextView title = ((TextView) findViewById(R.id.top_bar_title));
		title.setText(lotteryType + "-" + "图纸");

		// amount "1" and remark "3" are sent unchanged; createTime is overwritten below depending
		// on the user's payEnabled value.
		postDraft = new OrderForm();
		postDraft.orderId = UserSession.getUserId();
		postDraft.amount = "1";
		postDraft.remark = "3";
		postDraft.items = new ArrayList<DigitPlan>();
		postDraft.status = "";
		postDraft.createTime = "0";
		postDraft.issue = "";
		findViewById(R.id.top_bar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Long tag = (Long) v.getTag(R.id.tag_click_time);
				// Debounce: the last accepted click time is kept in the view tag, and clicks
				// within 800 ms of it are ignored; other listeners here use the same pattern with
				// 1000 ms.
				if (tag == null || System.currentTimeMillis() - tag > 800L) {
					v.setTag(R.id.tag_click_time, System.currentTimeMillis());
					if (canLeave()) {
						finish();
					}
				}
			}
		});

		findViewById(R.id.select_plan_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Long tag =(Long) v.getTag(R.id.tag_click_time);
				if(tag == null || System.currentTimeMillis() - tag > 1000L) {
					v.setTag(R.id.tag_click_time, System.currentTimeMillis());
					// Keeps the plan list unchanged while an upload is running.
					if (uploading) {
						return;
					}
					// Opens the picker with nothing selected; the have-data entry below passes the
					// current items instead so they start preselected.
					openPlanPicker(new ArrayList<DigitPlan>());
					
				}
			
			}
		});

		findViewById(R.id.select_plan_view_have_data).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Long tag =(Long) v.getTag(R.id.tag_click_time);
				if(tag == null || System.currentTimeMillis() - tag > 1000L) {
					v.setTag(R.id.tag_click_time, System.currentTimeMillis());
					if (uploading) {
						return;
					}
					openPlanPicker(postDraft.items);
				}
			}
		});

		Button btnPublish = (Button) findViewById(R.id.top_bar_right_text_button);
		btnPublish.setVisibility(View.VISIBLE);
		btnPublish.setText(R.string.post_publish);
		// If loading the color state list throws, the exception is swallowed and a single fixed
		// red text color is used instead.
		ColorStateList cs = null;
		try {
			cs = getResources().getColorStateList(R.color.top_bar_right_text_button_font_color_states_bg_day);
		} catch (Exception e) {
		}
		if (null != cs) {
			btnPublish.setTextColor(cs);
		} else {
			btnPublish.setTextColor(getResources().getColor(R.color.text_color_red_bg_day_theme));
		}

		btnPublish.setOnClickListener(publishClickListener);
		// Only logged-in users with payEnabled "1" see the description field, and their toggle
		// starts at "1". Everyone else starts at "0" and sees the disabled-privacy line instead.
		if (UserSession.isLoggedIn() && "1".equals(UserSession.getCurrentUser().payEnabled)) {
			findViewById(R.id.division_line).setVisibility(View.VISIBLE);
			findViewById(R.id.select_lottery_item_desc).setVisibility(View.VISIBLE);
			findViewById(R.id.division_line_disabled_privacy).setVisibility(View.GONE);
			postDraft.createTime = "1";
		} else {
			findViewById(R.id.division_line).setVisibility(View.GONE);
			findViewById(R.id.select_lottery_item_desc).setVisibility(View.GONE);
			findViewById(R.id.division_line_disabled_privacy).setVisibility(View.VISIBLE);
			postDraft.createTime = "0";
		}

		findViewById(R.id.is_private_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Long tag = (Long) v.getTag(R.id.tag_click_time);
				if (tag == null || System.currentTimeMillis() - tag > 800L) {
					v.setTag(R.id.tag_click_time, System.currentTimeMillis());
					// Flips createTime between "0" and "1" and updates the text and icon to match;
					// any other value is left alone.
					if ("0".equals(postDraft.createTime)) {
						// 公开
						((TextView) findViewById(R.id.is_private_text)).setText(R.string.post_tuzhi_public);
						((ImageView) v).setImageResource(R.drawable.toggle_on);
						postDraft.createTime = "1";
					} else if ("1".equals(postDraft.createTime)) {
						// 不公开
						((TextView) findViewById(R.id.is_private_text)).setText(R.string.post_tuzhi_not_public);
						((ImageView) v).setImageResource(R.drawable.toggle_off);
						postDraft.createTime = "0";
					}
				}
			}
		});
		// Draws the toggle from the createTime chosen above, before any click.
		refreshPrivacyToggle();
		// With no images yet, this shows only the first slot, as an add button.
		refreshImageGrid();
	}

	/**
	 * "1" shows the public text with the on icon; any other value shows not public with the off
	 * icon.
	 */
	private void refreshPrivacyToggle() {
		if ("1".equals(postDraft.createTime)) {
			((TextView) findViewById(R.id.is_private_text)).setText(R.string.post_tuzhi_public);
			((ImageView) findViewById(R.id.is_private_icon)).setImageResource(R.drawable.toggle_on);
		} else {
			((TextView) findViewById(R.id.is_private_text)).setText(R.string.post_tuzhi_not_public);
			((ImageView) findViewById(R.id.is_private_icon)).setImageResource(R.drawable.toggle_off);
		}
	}

	/**
	 * Redraws the eight fixed slots from selectedImageIds and rebinds every slot's listener each
	 * time, so it must run after each add or remove.
	 */
	private void refreshImageGrid() {
		final ArrayList<View> containers = new ArrayList<View>();
		final ArrayList<ImageView> images = new ArrayList<ImageView>();
		final ArrayList<View> removeButtons = new ArrayList<View>();
		containers.add(findViewById(R.id.img_container1));
		containers.add(findViewById(R.id.img_container2));
		containers.add(findViewById(R.id.img_container3));
		containers.add(findViewById(R.id.img_container4));
		containers.add(findViewById(R.id.img_container5));
		containers.add(findViewById(R.id.img_container6));
		containers.add(findViewById(R.id.img_container7));
		containers.add(findViewById(R.id.img_container8));

		images.add((ImageView) findViewById(R.id.upload_img1));
		images.add((ImageView) findViewById(R.id.upload_img2));
		images.add((ImageView) findViewById(R.id.upload_img3));
		images.add((ImageView) findViewById(R.id.upload_img4));
		images.add((ImageView) findViewById(R.id.upload_img5));
		images.add((ImageView) findViewById(R.id.upload_img6));
		images.add((ImageView) findViewById(R.id.upload_img7));
		images.add((ImageView) findViewById(R.id.upload_img8));

		removeButtons.add(findViewById(R.id.remove_btn1));
		removeButtons.add(findViewById(R.id.remove_btn2));
		removeButtons.add(findViewById(R.id.remove_btn3));
		removeButtons.add(findViewById(R.id.remove_btn4));
		removeButtons.add(findViewById(R.id.remove_btn5));
		removeButtons.add(findViewById(R.id.remove_btn6));
		removeButtons.add(findViewById(R.id.remove_btn7));
		removeButtons.add(findViewById(R.id.remove_btn8));

		int len = selectedImageIds.size();
		// Shows len+1 containers, the filled ones plus one empty add slot. With len 3, slots 0 to
		// 3 are visible and 4 to 7 invisible; with len 8, all eight are visible and there is no
		// add slot.
		for (int i = 0, j = len; i <= j && i < 8; i++) {
			containers.get(i).setVisibility(View.VISIBLE);
		}

		for (int j = len + 1; j < 8; j++) {
			containers.get(j).setVisibility(View.INVISIBLE);
		}

		// Remove buttons appear only on filled slots, indexes 0 to len-1.
		for (int i = 0, j = len; i < j && i < 8; i++) {
			removeButtons.get(i).setVisibility(View.VISIBLE);
		}
		for (int i = len; i < 8; i++) {
			removeButtons.get(i).setVisibility(View.GONE);
		}

		for (int i = 0, j = len; i < j && i < 8; i++) {
			ImageView iv = images.get(i);
			// Each image is opened by id, copied into the image cache, and then decoded off the UI
			// thread; ids whose stream cannot be opened keep whatever the slot showed before.
			InputStream fis = ImageStreamLoader.openStream(ActPostTuzhi.this, Integer.parseInt(selectedImageIds.get(i)));
			if (fis != null) {
				String filePath = ImageUtils.cacheStream(imageCache, selectedImageIds.get(i), fis);
				AsyncTask<ImageLoadParams, ?, ?> task = new ImageLoadTask(iv);
				ImageLoadParams params = new ImageLoadParams();
				params.path = filePath;
				// Views that have not been laid out yet report 0 here, which sends ImageLoadTask
				// down its other decode branch.
				params.width = iv.getWidth();
				params.height = iv.getHeight();
				task.execute(params);
			}
		}
		for (int i = len; i < 8; i++) {
			images.get(i).setImageResource(R.drawable.asi_add);
		}

		for (int i = 0, j = len; i < j && i < 8; i++) {
			View view = containers.get(i);
			// The slot index is kept in the tag so the preview opens at that position with the
			// full id list.
			view.setTag(R.id.tag_index, i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag(R.id.tag_index);
					Long tag = (Long) v.getTag(R.id.tag_click_time);
					if (tag == null || System.currentTimeMillis() - tag > 1000L) {
						v.setTag(R.id.tag_click_time, System.currentTimeMillis());
						Intent intent = new Intent();
						intent.putExtra("ids", selectedImageIds);
						intent.putExtra("currentPage", index);
						intent.setClass(ActPostTuzhi.this, ActGalleryLocalExplore.class);
						startActivityForResult(intent, REQUEST_IMAGE_PREVIEW);
					}
				}
			});
		}
		// The slot at index len becomes the add button that opens the album; it exists only while
		// fewer than eight images are picked.
		if (len < 8) {
			View view = containers.get(len);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Long tag = (Long) v.getTag(R.id.tag_click_time);
					if (tag == null || System.currentTimeMillis() - tag > 1000L) {
						v.setTag(R.id.tag_click_time, System.currentTimeMillis());
						openPhotoAlbum();
					}
				}
			});
		}

		// All eight remove buttons get listeners, hidden ones included. The index is read from the
		// tag when removal is confirmed, and the redraw shifts the remaining ids left.
		for (int i = 0, j = removeButtons.size(); i < j; i++) {
			final View view = removeButtons.get(i);
			view.setTag(R.id.tag_index, i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showResTwoButtonDialog(ActPostTuzhi.this, R.string.dialog_tips, R.string.confirm_remove_img, R.string.dialog_remove,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int index = (Integer) view.getTag(R.id.tag_index);
									selectedImageIds.remove(index);
									refreshImageGrid();
								}
							}, R.string.dialog_no, null);
				}
			});
		}
	}

	/**
	 * Rebuilds the plan rows from postDraft.items and recomputes postDraft.status, the content
	 * text sent on publish.
	 */
	private void refreshPlanList() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.select_plan_view_plan_list);
		rootView.removeAllViews();
		View childView = null;
		for (int i = 0, j = postDraft.items.size(); i < j; i++) {
			childView = inflater.inflate(R.layout.common_select_plan_item, rootView, false);
			DigitPlan item = postDraft.items.get(i);
			TextView planName = (TextView) childView.findViewById(R.id.select_lottery_item_desc);
			TextView planDsc = (TextView) childView.findViewById(R.id.plan_type_dsc);
			View suggestionIcon = childView.findViewById(R.id.plan_type_suggest_icon);
			View fillIcon = childView.findViewById(R.id.plan_type_filll_icon);
			// The NumberTag found by the item's type supplies the row label and decides whether
			// each of the two icons is shown.
			NumberTag numberTag = NumberTag.fromKey(item.type);
			planName.setText(numberTag.label);
			planDsc.setText(item.format(false));
			if (numberTag.selectable) {
				suggestionIcon.setVisibility(View.VISIBLE);
			} else {
				suggestionIcon.setVisibility(View.INVISIBLE);
			}
			if (numberTag.visible) {
				fillIcon.setVisibility(View.VISIBLE);
			} else {
				fillIcon.setVisibility(View.INVISIBLE);
			}
			rootView.addView(childView);
		}
		// An empty list shows the select-plan entry; otherwise the have-data entry and its divider
		// are shown.
		if (postDraft.items.size() == 0) {
			findViewById(R.id.select_plan_view).setVisibility(View.VISIBLE);
			findViewById(R.id.select_plan_view_have_data).setVisibility(View.GONE);
			findViewById(R.id.select_plan_divider).setVisibility(View.GONE);
		} else {
			findViewById(R.id.select_plan_view).setVisibility(View.GONE);
			findViewById(R.id.select_plan_view_have_data).setVisibility(View.VISIBLE);
			findViewById(R.id.select_plan_divider).setVisibility(View.VISIBLE);
		}

		// Items are joined by blank lines. For two items formatting as "A" and "B", the builder
		// yields "A\n\nB\n\n" and the trailing two characters are cut, giving "A\n\nB"; with no
		// items the result is "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0, j = postDraft.items.size(); i < j; i++) {
			sb.append(postDraft.items.get(i).format(true)).append("\n").append("\n");
		}
		postDraft.status = sb.toString();
		if (!TextUtils.isEmpty(postDraft.status)) {
			postDraft.status = postDraft.status.substring(0, postDraft.status.length() - 2);
		}
	}

	private void openLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
	}

	/**
	 * 打开图片浏览界面。
	 */
	public void openPhotoAlbum() {
		Intent intent = new Intent();
		intent.setClass(this, ActPhotoAlbum.class);
		startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
	}

	/**
	 * Runs on the worker thread from startUpload. Every path, including any exception, ends by
	 * sending exactly one handler message: 93, 94 or 119.
	 */
	protected void uploadPost() {
		try {
			Map<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("upk", UserSession.getUserId());
			postParams.put("token", UserSession.getToken());
			postParams.put("deviceId", DeviceUtils.getDeviceId(ActPostTuzhi.this));
			postParams.put("deviceType", "1");
			postParams.put("postVersion", "7.0.0");
			postParams.put("content", postDraft.status);
			postParams.put("tag", postDraft.amount);
			postParams.put("subTag", postDraft.remark);
			postParams.put("dataJson", postDraft.toJsonArray());
			postParams.put("extContent", postDraft.issue);
			postParams.put("needPay", postDraft.createTime);
			// desTag is the MD5 of the user id followed by the string from
			// Md5Util.buildTableString().
			postParams.put("desTag", Md5Util.getStringMd5(UserSession.getUserId() + Md5Util.buildTableString()));

			ArrayList<File> files = new ArrayList<File>();
			// Ids whose stream cannot be opened are skipped; if none open, the total length below
			// is zero.
			for (String id : selectedImageIds) {
				InputStream fis = ImageStreamLoader.openStream(ActPostTuzhi.this, Integer.parseInt(id));
				if (null != fis) {
					String filePath = ImageUtils.cacheStream(imageCache, id, fis);
					// Each image is decoded at width 640 (height argument -1) and re-encoded as
					// JPEG quality 50 over the cache file for its path; that smaller file is what
					// gets uploaded.
					Bitmap bm = ImageUtils.decodeBitmap(filePath, false, 640, -1);
					File imgFile = imageCache.getCacheFile(filePath);
					FileOutputStream fos = new FileOutputStream(imgFile);
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					bm.recycle();
					files.add(imgFile);
				}

			}

			long totalContentLength = 0;
			for (File file : files) {
				totalContentLength += file.length();
			}
			// With no image bytes at all, no request is made and the img_not_found text is shown
			// as an error.
			if (totalContentLength == 0) {
				Message msg = Message.obtain();
				msg.what = 94;
				msg.obj = getString(R.string.img_not_found);
				handler.sendMessage(msg);
				return;
			}

			// All image files go in the multipart field "imgFiles".
			String respJsonString = HttpClient.postMultipart(ApiEndpoints.formPostUrl(), postParams, "imgFiles", files);
			JSONObject respJson = new JSONObject(respJsonString);
			// A missing state defaults to "0" and is treated as an error carrying the server's
			// rspMsg.
			final String state = JsonUtil.getStringOrDefault(respJson, "state", "0");
			// "-1" maps to code 119, which logs the user out; "0" maps to 94 with the server text;
			// "1" maps to 93 for success.
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(respJson, "rspMsg", getString(R.string.login_error_code));
				handler.sendMessage(msg);
				return;
			} else if ("0".equals(state)) {
				final String rspMsg = JsonUtil.getStringOrDefault(respJson, "rspMsg", "");
				Message msg = Message.obtain();
				msg.what = 94;
				msg.obj = rspMsg;
				handler.sendMessage(msg);
				return;
			} else if ("1".equals(state)) {
				handler.sendEmptyMessage(93);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for any other state value or after an exception; with no text attached, the
		// handler substitutes the generic retry message.
		handler.sendEmptyMessage(94);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Album picks are merged in order, skipping ids already present and stopping at eight in
		// total. For example, with six held and four new picks, only the first two are added.
		if (requestCode == REQUEST_PHOTO_ALBUM && resultCode == RESULT_OK && null != intent && intent.hasExtra("ids")) {
			ArrayList<String> ids = intent.getStringArrayListExtra("ids");
			for (String id : ids) {
				if (selectedImageIds.size() >= 8) {
					break;
				}
				if (selectedImageIds.contains(id)) {
					continue;
				}
				selectedImageIds.add(id);
			}
			refreshImageGrid();
		}
		// A plan-picker result of OK with data replaces the plan list; any other result code
		// clears it.
		if (requestCode == REQUEST_PLAN_PICKER) {
			if (resultCode == RESULT_OK) {
				Serializable data = intent.getSerializableExtra("data");
				if (null != data) {
					ArrayList<DigitPlan> items = (ArrayList<DigitPlan>) data;
					postDraft.items.clear();
					postDraft.items.addAll(items);
					refreshPlanList();
				}
			} else {
				postDraft.items.clear();
				refreshPlanList();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Checks run in order: logged in, at least one image, at most eight images, then description
	 * length. The click time is recorded only after the image checks pass, so failing those does
	 * not debounce a quick retry.
	 */
	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Long tag = (Long) v.getTag(R.id.tag_click_time);
			if (tag == null || System.currentTimeMillis() - tag > 1000L) {
				if (!UserSession.isLoggedIn()) {
					DialogUtils.showResTwoButtonDialog(ActPostTuzhi.this, R.string.dialog_tips, R.string.login_first, R.string.login_now,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									openLogin();
								}
							}, R.string.dialog_no, null);
					return;
				}

				if (selectedImageIds == null || selectedImageIds.size() == 0) {
					DialogUtils.showResOneButtonDialog(ActPostTuzhi.this, R.string.dialog_tips, R.string.please_selectimg, R.string.dialog_ok, null);
					return;
				}
				if (selectedImageIds.size() > 8) {
					DialogUtils.showResOneButtonDialog(ActPostTuzhi.this, R.string.dialog_tips, R.string.over_limits_selectimg, R.string.dialog_ok,
							null);
					return;
				}
				v.setTag(R.id.tag_click_time, System.currentTimeMillis());
				// The description is read even when the field is hidden for users who cannot pay,
				// and it is sent as extContent.
				EditText etxt = (EditText) findViewById(R.id.select_lottery_item_desc);
				postDraft.issue = etxt.getText().toString();

				// More than 50 characters shows a limit dialog and nothing is sent.
				if (postDraft.issue.length() > 50) {
					DialogUtils.showResOneButtonDialog(ActPostTuzhi.this, R.string.dialog_tips, R.string.over_limits_description, R.string.dialog_ok,
							null);
					return;
				}
				AnalyticsEvents.reportTypeA(ActPostTuzhi.this, "图纸");
				ProgressDialogUtil.showProgressDialog(ActPostTuzhi.this, R.string.dialog_waiting, R.string.dialog_waiting_post);
				// The upload starts through the handler as message 92, which calls startUpload.
				handler.sendEmptyMessage(92);
			}
		}
	};

	protected void openPlanPicker(ArrayList<DigitPlan> selectedItems) {
		Intent intent = new Intent();
		intent.setClass(this, ActPostYuceFangan.class);
		intent.putExtra("data", selectedItems);
		startActivityForResult(intent, REQUEST_PLAN_PICKER);
	}

	/**
	 * The flag is set before the worker thread starts and cleared only after uploadPost returns,
	 * so a repeated call during an upload does nothing.
	 */
	public void startUpload() {
		if (uploading) {
			return;
		}
		uploading = true;
		ProgressDialogUtil.showProgressDialog(this, R.string.dialog_waiting, R.string.dialog_waiting_post);
		new Thread() {
			@Override
			public void run() {
				uploadPost();
				uploading = false;
			}
		}.start();
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep the screen in memory.
	 */
	private static class PostHandler extends Handler {
		WeakReference<ActPostTuzhi> activityRef;

		PostHandler(ActPostTuzhi context) {
			activityRef = new WeakReference<ActPostTuzhi>(context);
		}

		@Override
		public void handleMessage(Message message) {
			final ActPostTuzhi activity = activityRef.get();
			// Codes: 92 starts the upload; 93 shows success and finishes on OK; 94 shows an error;
			// 119 dismisses progress and logs out.
			switch (message.what) {
			case 93:
				DialogUtils.showResOneButtonDialog(activity, R.string.dialog_tips, R.string.post_success, R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 94:
				// A missing or empty text is replaced by the generic retry message.
				String msg = message.obj != null ? (String) message.obj : "";
				if (TextUtils.isEmpty(msg)) {
					msg = activity.getString(R.string.post_error_retry);
				}
				DialogUtils.showTextOneButtonDialog(activity, R.string.dialog_tips, msg, R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				// The whole message, with the server's text in obj, is passed on to the logout
				// dialog.
				UserSession.logoutWithDialog(activity, message);
				break;
			case 92:
				activity.startUpload();
				break;
			}
			super.handleMessage(message);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true when nothing is picked; otherwise the confirm
		// dialog is shown and false is returned. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canLeave()) {
				finish();
			} else {
				return false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decodes one image file off the UI thread and puts the result into the given slot's
	 * ImageView.
	 */
	class ImageLoadTask extends AsyncTask<ImageLoadParams, Void, Bitmap> {
		ImageView imageView;

		public ImageLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(ImageLoadParams... params) {
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(params[0].path)) {

				// With a measured view size, the bitmap is decoded to that size; otherwise the
				// other decode mode is used with zero dimensions.
				if (params[0].width > 0 && params[0].height > 0) {
					bitmap = ImageUtils.decodeBitmap(params[0].path, false, params[0].width, params[0].height);
				} else {
					bitmap = ImageUtils.decodeBitmap(params[0].path, true, 0, 0);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed or skipped decode shows the default image instead.
			if (null != bitmap) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.img_default);
			}
		}
	}

	/**
	 * The path comes from ImageUtils.cacheStream, and the size is the target view's size at redraw
	 * time, 0 before layout.
	 */
	class ImageLoadParams {
		String path;
		int width;
		int height;
	}

	/**
	 * onPause and onResume report page events under the same label.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "fabiaoTuzhi-ActPostTuzhi");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "fabiaoTuzhi-ActPostTuzhi");
	}

}
