/*
 * Runs a screen that lets the user view, pick, replace and upload three identity-card images.
 * onCreate shows up to three images passed as URL extras and, based on how many were passed and on
 * the "state" extra, leaves them read-only or sets up pick, delete and preview actions. Picking
 * goes through a dialog, the album screen and onActivityResult, which store a path and an id per
 * slot and then render a downsampled preview on a BitmapLoadTask. Submitting validates all three
 * ids, uploads them on a background thread, and reports success, failure or a login problem to the
 * UI thread through UploadResultHandler.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvator.common.net.HttpClient;

import com.talvator.common.components.pickgallery.ActPhotoAlbum;
import com.talvator.common.components.pickgallery.ActShowBigPic;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants.CacheType;
import com.talvator.lottery.biz.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActEditShenfenzhengImg extends BaseActvity
{

	/**
	 * Each request code names one slot; the openAlbumFor* methods pass the same literal values 1,
	 * 2 and 3 to startActivityForResult, and onActivityResult compares the result against these
	 * fields, so the two must stay in step.
	 */
	private final int thirdRequestCode = 3;
	private final int secondRequestCode = 2;
	private final int firstRequestCode = 1;
	
	/**
	 * -1 marks an empty slot; validateImages rejects -1, the delete buttons reset a slot to -1,
	 * and the preview listeners prefer the id over the path whenever it is not -1.
	 */
	private int firstImageId = -1;
	private int secondImageId = -1;
	private int thirdImageId = -1;
	
	/**
	 * Filled from the album result's "result" extra or, for images passed to onCreate, from the
	 * image cache once loading completes; the preview listeners use it only when the matching id
	 * is -1.
	 */
	private String firstImagePath = "";
	private String secondImagePath = "";
	private String thirdImagePath = "";

	/**
	 * Created in onCreate with the HEAD_CACHE type, the same type the ImageLoader uses, so
	 * getCachedPath can locate downloaded images; it must be set before any preview or upload
	 * runs.
	 */
	ImageCache imageCache;
	UploadResultHandler uploadHandler;
	
	/**
	 * Counts finished image-display callbacks in onCreate; the progress dialog is dismissed once
	 * it reaches the number of URLs. With two URLs, for example, the second callback brings it to
	 * 2 and dismisses the dialog.
	 */
	int loadedCount = 0;
	
	/**
	 * Input for BitmapLoadTask: cacheName is the file decoded and re-encoded, sourcePath is the
	 * file finally shown, and width and height are the target view size, which is 0 before the
	 * view is laid out.
	 */
	class BitmapLoadParams {
		String cacheName;
		String sourcePath;
		int width;
		int height;
		
	}
	
	/**
	 * Decodes off the UI thread and sets the result on the given ImageView in onPostExecute,
	 * falling back to a placeholder when nothing was decoded.
	 */
	class BitmapLoadTask extends AsyncTask<BitmapLoadParams, Void, Bitmap> {
		
		ImageView imageView;
		
		/**
		 * Upper bound used only to choose the power-of-two sample size for re-encoding the cached
		 * file.
		 */
		private int maxWidth = 1536;
		private int maxHeight = 1536;
		
		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(BitmapLoadParams... params) {
			
			Bitmap bmp = null;
			
			try
			{
			
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode only reads the image dimensions into opts without allocating
				// pixels.
				opts.inJustDecodeBounds = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
	
				BitmapFactory.decodeFile(params[0].cacheName, opts);
	
				int srcWidth = opts.outWidth;
				int srcHeight = opts.outHeight;
	
				int sampleSize = 1;
	
				// Halves both dimensions until neither half reaches the bound. Example: 4000x3000
				// becomes 2000x1500 with sample size 2, then 1000 and 750 are both below 1536, so
				// the loop stops at 2; a 3000x3000 image keeps sample size 1.
				while (srcWidth / 2 >= maxWidth || srcHeight / 2 >= maxHeight) {
					srcWidth = srcWidth / 2;
					srcHeight = srcHeight / 2;
					sampleSize *= 2;
				}
	
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = sampleSize;
				option.inPreferredConfig = Bitmap.Config.RGB_565;
	
				Bitmap cacheBmp = BitmapFactory.decodeFile(params[0].cacheName, option);
	
				// Overwrites the cache file for this name with the downsampled image as JPEG at
				// quality 80, so later reads of that file get the smaller version.
				File outputFile = imageCache.getCacheFile(params[0].cacheName);
	
				FileOutputStream fo = new FileOutputStream(outputFile);
	
				try {
					cacheBmp
							.compress(Bitmap.CompressFormat.JPEG, 80, fo);
	
					fo.flush();
				} finally {
					fo.close();
				}
	
				// Recycled once written, since only the file is needed from here on.
				cacheBmp.recycle();
				
				if (!TextUtils.isEmpty(params[0].sourcePath)) {
					
					BitmapLoadParams p = params[0];
					

					// A laid-out view gives a thumbnail decode sized to the view; otherwise the
					// other ImageUtils.decodeBitmap mode is used with zero sizes.
					if (p.width > 0 && p.height > 0) {
						// 加载缩略图像，降低内存消耗
						bmp = ImageUtils.decodeBitmap(
								p.sourcePath,
								false, p.width, p.height);
					} else {
						bmp = ImageUtils.decodeBitmap(p.sourcePath, true, 0, 0);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including a missing file, leaves bmp null, which onPostExecute
				// turns into the placeholder image.
				e.printStackTrace();
			}
			
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			if (result != null) {
				imageView.setImageBitmap(result);
			}
			else {
				imageView.setImageResource(R.drawable.bg_image_preview);
			}
			
			// Dismissed here because the upload and onCreate paths can leave the shared progress
			// dialog showing.
			ProgressDialogUtil.dismissProgressDialog();
		}

	}
	
	/**
	 * Checks slots in order and toasts only for the first empty one; for example, with only the
	 * second slot empty, the user sees the second-image message.
	 */
	private boolean validateImages() {
		
		if (-1 == firstImageId) {
			ToastUtil.showToastResId(this, R.string.no_image_first);
			return false;
		}
		
		if (-1 == secondImageId) {
			ToastUtil.showToastResId(this, R.string.no_image_second);
			return false;
		}
		
		if (-1 == thirdImageId) {
			ToastUtil.showToastResId(this, R.string.no_image_third);
			return false;
		}
		
		return true;
	}
	
	private int getIdFromIntent(Intent data) {
		
		return parseIdFromIntent(data);
	}

	/**
	 * Reads the first entry of the "ids" string list and parses it as an int; returns -1 when the
	 * intent, the extra or the list is missing or empty, which keeps the slot counted as empty.
	 */
	private int parseIdFromIntent(Intent data) {
		
		if (data != null && data.hasExtra("ids")) {
			
			ArrayList<String> ids = data.getStringArrayListExtra("ids");
			
			if (ids != null && ids.size() > 0) {
				int targetId = Integer.parseInt(ids.get(0));
				
				return targetId;
			}
		}
		
		return -1;
	}
	
	private String getResultPathFromIntent(Intent data) {
		
		return parseResultPath(data);
	}

	/**
	 * Returns the first entry of the "result" string list, or null when it is missing or empty.
	 */
	private String parseResultPath(Intent data) {
		
		if (data != null && data.hasExtra("result")) {
			
			ArrayList<String> ids = data.getStringArrayListExtra("result");
			
			if (ids != null && ids.size() > 0) {
				String targetPath = ids.get(0);
				
				return targetPath;
			}
		}

		return null;
	}
	
	
    private String getPathFromIntentData(Intent data) {

        if (data != null) {

            String uri = data.getDataString();

            if (uri.startsWith("content")) {

                return getRealPathFromUri(data.getData());

            } else {

                return uri.replace("file://", "");

            }
        }

        return null;
    }
	
	
	/**
	 * Switches the screen to edit mode: delete buttons hidden, each image view opens the pick
	 * dialog, and the commit button is shown and bound.
	 */
	private void setupImageActions() {
		
		// Hide the three delete buttons
		findViewById(R.id.button_delete_first).setVisibility(View.GONE);
		findViewById(R.id.button_delete_second).setVisibility(View.GONE);
		findViewById(R.id.button_delete_third).setVisibility(View.GONE);
		
		// Each delete handler empties its slot's view, path and id, hides itself and rebinds the
		// view to picking, undoing what showFirstImage and its siblings set up.
		findViewById(R.id.button_delete_first).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clear the first image file
				ImageView view = (ImageView) findViewById(R.id.image_view_first);
				view.setImageResource(0);
				
				firstImagePath = "";
				firstImageId = -1;
				
				v.setVisibility(View.GONE);
				
				// Set the first image action - pick
				findViewById(R.id.image_view_first).setOnClickListener(pickFirstListener);
			}
		});
		
		findViewById(R.id.button_delete_second).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clear the second image file
				ImageView view = (ImageView) findViewById(R.id.image_view_second);
				view.setImageResource(0);
				
				secondImagePath = "";
				secondImageId = -1;
				
				v.setVisibility(View.GONE);
				
				// Set the second image action - pick
				findViewById(R.id.image_view_second).setOnClickListener(pickSecondListener);
			}
		});
		
		findViewById(R.id.button_delete_third).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clear the third image file
				ImageView view = (ImageView) findViewById(R.id.image_view_third);
				view.setImageResource(0);
				
				thirdImagePath = "";
				thirdImageId = -1;
				
				v.setVisibility(View.GONE);
				
				// Set the third image action - pick
				findViewById(R.id.image_view_third).setOnClickListener(pickThirdListener);
			}
		});

		
		// Set the first image action - pick
		findViewById(R.id.image_view_first).setOnClickListener(pickFirstListener);
		
		// Set the second image action - pick
		findViewById(R.id.image_view_second).setOnClickListener(pickSecondListener);
		
		// Set the third image action - pick
		findViewById(R.id.image_view_third).setOnClickListener(pickThirdListener);
		
		// Show the commit button
		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setVisibility(View.VISIBLE);
		btnCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            Long t = (Long) v.getTag(R.id.tag_last_click_time);
	            // Ignores taps within 800 ms of the last accepted tap on this button; the
	            // timestamp is kept in the view's tag, and only accepted taps update it.
	            if (t == null || System.currentTimeMillis() - t > 800) {
	                v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	                
	                if (validateImages()) {
						
						submitImages();
					}
	                
	            }
			}
		});
	}
	
	// Second Image
	private void showSecondPickDialog() {
		
		// The dialog is stored as the tag of its own button so the click handler can dismiss it
		// after launching the album.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pick_shenfenzheng_second, (ViewGroup) findViewById(R.id.dialog_root), false);
		
		Dialog dialog = new Dialog(this, R.style.Theme_ImagePickDialog);
		
		dialog.setContentView(dialogView);
		
		dialogView.findViewById(R.id.ble_question).setTag(dialog);
		
		dialogView.findViewById(R.id.ble_question).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openAlbumForSecond();
				
				((Dialog)v.getTag()).dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Called after a successful pick; shows the delete button, starts the preview decode and makes
	 * the view open the full-size preview instead of the picker.
	 */
	private void showSecondImage() {
		
		findViewById(R.id.button_delete_second).setVisibility(View.VISIBLE);
		
		ImageView view = (ImageView) findViewById(R.id.image_view_second);
		
		if (secondImageId != -1) {
			
			InputStream in = ImageStreamLoader.openStream(this, secondImageId);
			
			// The stream is copied into an APP_CACHE instance, while sourcePath below is resolved
			// through the HEAD_CACHE imageCache field.
			String filename = ImageUtils.cacheStream(new ImageCache(this, CacheType.APP_CACHE), "" + secondImageId, in);
			
			// With a null stream no decode starts, but the delete button and preview listener are
			// still set.
			if (in != null) {
				BitmapLoadTask loadTask = new BitmapLoadTask(view);
				BitmapLoadParams params = new BitmapLoadParams();
				params.cacheName = filename;
				// getWidth and getHeight return 0 before layout, which sends BitmapLoadTask down
				// its fallback decode.
				params.width = view.getWidth();
				params.height = view.getHeight();
				params.sourcePath = imageCache.getCachedPath(filename);
				loadTask.execute(params);
			}
		}
		
		findViewById(R.id.image_view_second).setOnClickListener(previewSecondListener);
	}
	
	// Third Image
	private void showThirdPickDialog() {
		
		// Same layout and dismiss-by-tag pattern as the second-slot dialog, with the third-slot
		// layout and album launcher.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pick_shenfenzheng_third, (ViewGroup) findViewById(R.id.dialog_root), false);
		
		Dialog dialog = new Dialog(this, R.style.Theme_ImagePickDialog);
		
		dialog.setContentView(dialogView);
		
		dialogView.findViewById(R.id.ble_question).setTag(dialog);
		
		dialogView.findViewById(R.id.ble_question).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openAlbumForThird();
				
				((Dialog)v.getTag()).dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Third-slot counterpart of showSecondImage, using thirdImageId and the third-slot views.
	 */
	private void showThirdImage() {
		
		findViewById(R.id.button_delete_third).setVisibility(View.VISIBLE);
		
		ImageView view = (ImageView) findViewById(R.id.image_view_third);
		
		if (thirdImageId != -1) {
			
			InputStream in = ImageStreamLoader.openStream(this, thirdImageId);
			
			String filename = ImageUtils.cacheStream(new ImageCache(this, CacheType.APP_CACHE), "" + thirdImageId, in);
			
			if (in != null) {
				BitmapLoadTask loadTask = new BitmapLoadTask(view);
				BitmapLoadParams params = new BitmapLoadParams();
				params.cacheName = filename;
				params.width = view.getWidth();
				params.height = view.getHeight();
				params.sourcePath = imageCache.getCachedPath(filename);
				loadTask.execute(params);
			}
		}
		
		findViewById(R.id.image_view_third).setOnClickListener(previewThirdListener);
	}
	
	private void showFirstPickDialog() {
		
		// First-slot counterpart of the pick dialog, launching openAlbumForFirst.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pick_shenfenzheng_first, (ViewGroup) findViewById(R.id.dialog_root), false);
		
		Dialog dialog = new Dialog(this, R.style.Theme_ImagePickDialog);
		
		dialog.setContentView(dialogView);
		
		dialogView.findViewById(R.id.ble_question).setTag(dialog);
		
		dialogView.findViewById(R.id.ble_question).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openAlbumForFirst();
				
				((Dialog)v.getTag()).dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * First-slot counterpart of showSecondImage, using firstImageId and the first-slot views.
	 */
	private void showFirstImage() {
		
		findViewById(R.id.button_delete_first).setVisibility(View.VISIBLE);
		
		ImageView view = (ImageView) findViewById(R.id.image_view_first);
		
		if (firstImageId != -1) {
			
			InputStream in = ImageStreamLoader.openStream(this, firstImageId);
			
			String filename = ImageUtils.cacheStream(new ImageCache(this, CacheType.APP_CACHE), "" + firstImageId, in);
			
			if (in != null) {
				BitmapLoadTask loadTask = new BitmapLoadTask(view);
				BitmapLoadParams params = new BitmapLoadParams();
				params.cacheName = filename;
				params.width = view.getWidth();
				params.height = view.getHeight();
				params.sourcePath = imageCache.getCachedPath(filename);
				loadTask.execute(params);
			}
		}
		
		findViewById(R.id.image_view_first).setOnClickListener(previewFirstListener);
	}
	
	/**
	 * Opens the album screen limited to one selection; request code 2 must match secondRequestCode
	 * for onActivityResult to route the result to this slot.
	 */
	private void openAlbumForSecond() {

		Intent i = new Intent();
		i.setClass(this, ActPhotoAlbum.class);
		i.putExtra("maxLimits", 1);
		startActivityForResult(i, 2);
	}
	
	private void openAlbumForThird() {

		Intent i = new Intent();
		i.setClass(this, ActPhotoAlbum.class);
		i.putExtra("maxLimits", 1);
		startActivityForResult(i, 3);
	}
	
	private void openAlbumForFirst() {

		Intent i = new Intent();
		i.setClass(this, ActPhotoAlbum.class);
		i.putExtra("maxLimits", 1);
		startActivityForResult(i, 1);
	}
	
	/**
	 * Set while an upload thread is running; submitImages reads it to avoid starting a second
	 * upload.
	 */
	boolean uploading = false;
	
	private void submitImages() {
		
		// A second submit during an upload only shows the progress dialog again and starts no new
		// thread.
		if (!uploading) {
			uploading = true;
			
			ProgressDialogUtil.showProgressDialog(this, R.string.dialog_title_processing, R.string.dialog_message_please_wait);
	
			// The network upload runs on a plain thread; results come back to the UI thread only
			// through uploadHandler messages.
			new Thread() {
				
				@Override
				public void run() 
				{
					// Ids are added in first, second, third order, which is the order the files
					// are built and sent.
					ArrayList<Integer> imageIds = new ArrayList<Integer>();
					imageIds.add(firstImageId);
					imageIds.add(secondImageId);
					imageIds.add(thirdImageId);
					
					uploadImages(imageIds);
					
					// Cleared after uploadImages returns, which includes its failure paths because
					// uploadImages catches its own exceptions.
					uploading = false;
				}
			}.start();
		}
		else {
			ProgressDialogUtil.showProgressDialog(this, R.string.dialog_title_processing, R.string.dialog_message_please_wait);
		}
	}
	
	private OnClickListener pickFirstListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// 防止频繁点击
	        Long t = (Long) v.getTag(R.id.tag_last_click_time);
	        // Debounces taps at 800 ms: a tap at 1000 ms is accepted, one at 1500 ms is ignored,
	        // and one at 1900 ms is accepted because 900 exceeds 800.
	        if (t == null || System.currentTimeMillis() - t > 800) {
	            v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	            
	            showFirstPickDialog();
			}
		}
	};
	private OnClickListener pickSecondListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// 防止频繁点击
	        Long t = (Long) v.getTag(R.id.tag_last_click_time);
	        if (t == null || System.currentTimeMillis() - t > 800) {
	            v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	            
	            showSecondPickDialog();
			}
		}
	};
	
	private OnClickListener pickThirdListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 防止频繁点击
	        Long t = (Long) v.getTag(R.id.tag_last_click_time);
	        if (t == null || System.currentTimeMillis() - t > 800) {
	            v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	            
	            showThirdPickDialog();
			}
		}
	};
	
	/**
	 * Previews by picked id when present, else by stored path; with neither, the tap does nothing.
	 */
	private OnClickListener previewFirstListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 防止频繁点击
	        Long t = (Long) v.getTag(R.id.tag_last_click_time);
	        if (t == null || System.currentTimeMillis() - t > 800) {
	            v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	            
	            if (firstImageId != -1) {
	            	openBigPicById(firstImageId);
				}
	            else if (!TextUtils.isEmpty(firstImagePath)) {
	            	openBigPicByPath(firstImagePath);
				}
			}
		}
	};
	
	/**
	 * Shows the album image with this id full screen via the "id" extra.
	 */
	private void openBigPicById(int id) {
		
		Intent intent = new Intent();
		
		intent.setClass(this, ActShowBigPic.class);
		intent.putExtra("id", id);
		
		startActivity(intent);
	}
	
	/**
	 * Shows the image file at this path full screen via the "path" extra.
	 */
	private void openBigPicByPath(String targetPath) {
		
		Intent intent = new Intent();
		
		intent.setClass(this, ActShowBigPic.class);
		intent.putExtra("path", targetPath);
		
		startActivity(intent);
	}
	
	private OnClickListener previewSecondListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 防止频繁点击
	        Long t = (Long) v.getTag(R.id.tag_last_click_time);
	        if (t == null || System.currentTimeMillis() - t > 800) {
	            v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	            
	            if (secondImageId != -1) {
	            	openBigPicById(secondImageId);
				}
	            else if (!TextUtils.isEmpty(secondImagePath)) {
	            	openBigPicByPath(secondImagePath);
				}
			}
		}
	};
	
	private OnClickListener previewThirdListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 防止频繁点击
	        Long t = (Long) v.getTag(R.id.tag_last_click_time);
	        if (t == null || System.currentTimeMillis() - t > 800) {
	            v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
	            
	            if (thirdImageId != -1) {
	            	openBigPicById(thirdImageId);
				}
	            else if (!TextUtils.isEmpty(thirdImagePath)) {
	            	openBigPicByPath(thirdImagePath);
				}
			}
		}
	};
	
	/**
	 * Builds the request parameters, writes one file per id that yields a stream, posts them in
	 * one multipart upload and maps the server "state" to a handler message; runs on the submit
	 * thread.
	 */
	private void uploadImages(ArrayList<Integer> imageIds) {
		
		try {
			
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("upk", UserSession.getUserId());
			params.put("token", UserSession.getToken());

			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("deviceType", "1");
			// desTag is the MD5 of the user id followed by the string from
			// Md5Util.buildTableString.
			params.put("desTag", Md5Util.getStringMd5(UserSession.getUserId() + Md5Util.buildTableString()));

			ArrayList<File> files = new ArrayList<File>();
			
            for (Integer id : imageIds) {

    			InputStream inputStream = ImageStreamLoader.openStream(this, id);

	    		// An id whose stream cannot be opened contributes no file, so the list can hold
	    		// fewer than three entries.
	    		if (inputStream != null) {
	    			
	    			String cacheName = ImageUtils.cacheStream(imageCache, "" + id, inputStream);
	    			
	    			// When caching returns an empty name, the existing cache file named by the id
	    			// is sent as is.
	    			if (TextUtils.isEmpty(cacheName)) {
	    				
	    				File cacheFile = imageCache.getCacheFile("" + id);
	    				
	    				files.add(cacheFile);
	    			}
	    			else {
	    				// Otherwise the cached image is decoded with
	    				// ImageUtils.decodeBitmap(false, 640, -1) and written back over its cache
	    				// file as JPEG at quality 100 before being added.
	    				Bitmap rotationBmp = ImageUtils.decodeBitmap(cacheName, false, 640, -1);
		    			
		    			File file = imageCache.getCacheFile(cacheName);
		    			
						FileOutputStream os = new FileOutputStream(file);
						
						try {
							rotationBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);

		    				os.flush();
						} finally {
		    				os.close();
						}
		    			
		    			rotationBmp.recycle();
		    			
						files.add(file);
					}
		    	}
	    		
            }
            
            // Sums the sizes of all files; a total of 0, for example when every stream was null,
            // sends a failure message and skips the request.
            long fileLength = 0;
            
	        for (File file : files) {
	            fileLength += file.length();
	        }
	        
	        if (fileLength == 0) {
	            Message msg = Message.obtain();
	            // upload failed
	            msg.what = 94;
	            msg.obj = getString(R.string.no_files_for_upload_message); 
	            uploadHandler.sendMessage(msg);
	            
	            return;
	        }
			
			// All files go under the single multipart field "imgFiles" along with the session and
			// device parameters.
			String result = HttpClient.uploadFiles(ApiEndpoints.uploadShimingIdcardImgUrl(), params, "imgFiles", files);

			JSONObject item = new JSONObject(result);
			
			// A missing "state" defaults to "0" and so takes the failure branch.
			String state = JsonUtil.getStringOrDefault(item, "state", "0");
			
			// "-1" sends the re-login message, "0" the failure message with the server's rspMsg
			// when present, and "1" the success message; any other state sends no message.
			if ("-1".equals(state)) {
				
				Message msg = Message.obtain();
				// login required again
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(item, "rspMsg", getString(R.string.login_failed));
				uploadHandler.sendMessage(msg);
			}
			else if ("0".equals(state)) {
				String tip = JsonUtil.getStringOrDefault(item, "rspMsg", getString(R.string.modify_failed));
				Message msg = Message.obtain();
				msg.what = 94;
				msg.obj = tip;
				uploadHandler.sendMessage(msg);
			}
			else if ("1".equals(state)) {
				
				// upload succeeded
				uploadHandler.sendEmptyMessage(93);
			}
		} catch (Exception e) {

			// Any exception, including a response that is not valid JSON, is reported as a generic
			// failure.
			e.printStackTrace();
			
			Message msg = Message.obtain();
            msg.what = 94;
            msg.obj = getString(R.string.modify_failed); 
            uploadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Queries the content resolver and returns the DATA column of the first row; with a null
	 * cursor it falls back to the URI's own path. The cursor is closed in all cases.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		
		if (cursor == null) {
		
			return contentUri.getPath();
		} else {
		
			try {
				cursor.moveToFirst();
		
				int index = cursor.getColumnIndex(Media.DATA);
		
				return cursor.getString(index);
			} finally {
				cursor.close();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled; the super call also sits inside this check.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == firstRequestCode) {
			    
				if (data != null) {
					// The path is read before the id, and both are overwritten even when the
					// intent lacks them, leaving null and -1.
					firstImagePath = getResultPathFromIntent(data);
					firstImageId = getIdFromIntent(data);
					
					showFirstImage();
				}
            } 
			else if (requestCode == secondRequestCode) {
				
				if (data != null) {
					secondImagePath = getResultPathFromIntent(data);
					secondImageId = getIdFromIntent(data);
					
					showSecondImage();
				}
            }
			else if (requestCode == thirdRequestCode) {
				
				if (data != null) {
					thirdImagePath = getResultPathFromIntent(data);
					thirdImageId = getIdFromIntent(data);
					
					showThirdImage();
				}
            }
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking uses the same key string in onPause and onResume.
		WebUtils.markClick(this, "editShenfenzhengImg-ActEditShenfenzhengImg");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "editShenfenzhengImg-ActEditShenfenzhengImg");
	}
	
	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before any findViewById call below.
		setContentView(R.layout.act_add_shenfenzheng_img);
		
		uploadHandler = new UploadResultHandler(this);
		
		// Must match the ImageLoader's cache type below, since the load callbacks look up
		// downloaded files through this cache.
		imageCache = new ImageCache(this, CacheType.HEAD_CACHE);
		
		// Set title event
		findViewById(R.id.icon_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Set title text
		((TextView)findViewById(R.id.textview_title)).setText(R.string.shenfenzheng_mode);
		
		// Show shenfenzheng info
		Intent intent = getIntent();
		String img1Url = intent.getStringExtra("img1Url");
		String img2Url = intent.getStringExtra("img2Url");
		String img3Url = intent.getStringExtra("img3Url");
		String state = intent.getStringExtra("state");

		// Empty URLs are skipped, so entries shift: with img1Url empty and img2Url set, img2Url
		// fills the first view.
		final ArrayList<String> imageUrls = new ArrayList<String>();
		
		if (!TextUtils.isEmpty(img1Url)) {
			imageUrls.add(img1Url);
		}
		
		if (!TextUtils.isEmpty(img2Url)) {
			imageUrls.add(img2Url);
		}
		
		if (!TextUtils.isEmpty(img3Url)) {
			imageUrls.add(img3Url);
		}

		ImageLoader loader = new ImageLoader(this, CacheType.HEAD_CACHE);
		
		ImageView firstView = (ImageView) findViewById(R.id.image_view_first);
		ImageView secondView = (ImageView) findViewById(R.id.image_view_second);
		ImageView thirdView = (ImageView) findViewById(R.id.image_view_third);
		
		if (imageUrls.size() > 0) {
			// Each display call loads one URL into its view with 1536 bounds; the callback records
			// the cached file path and dismisses the progress dialog once every URL has reported.
			loader.display(imageUrls.get(0), firstView, loader.new DisplayOptions(0,
					1536,
					1536, new Runnable() {
						
						@Override
						public void run() {
							firstImagePath = imageCache.getCachedPath(imageUrls.get(0));
							
							loadedCount ++;
							
							if (loadedCount >= imageUrls.size()) {
								ProgressDialogUtil.dismissProgressDialog();
							}
						}
					}));
		}
		if (imageUrls.size() > 1) {
			loader.display(imageUrls.get(1), secondView, loader.new DisplayOptions(0,
					1536,
					1536, new Runnable() {
						
						@Override
						public void run() {
							secondImagePath = imageCache.getCachedPath(imageUrls.get(1));
							loadedCount ++;
							
							if (loadedCount >= imageUrls.size()) {
								ProgressDialogUtil.dismissProgressDialog();
							}
						}
					}));
		}
		if (imageUrls.size() > 2) {
			loader.display(imageUrls.get(2), thirdView, loader.new DisplayOptions(0,
					1536,
					1536, new Runnable() {
						
						@Override
						public void run() {
							thirdImagePath = imageCache.getCachedPath(imageUrls.get(2));
							loadedCount ++;
							
							if (loadedCount >= imageUrls.size()) {
								ProgressDialogUtil.dismissProgressDialog();
							}
						}
					}));
		}

		// The progress dialog is shown only when at least one image is being loaded.
		if (imageUrls.size() > 0) {
			ProgressDialogUtil.showProgressDialog(this, R.string.dialog_title_processing, R.string.dialog_message_please_wait);
		}
		
		// Hide the delete buttons and clear the image actions
		findViewById(R.id.button_delete_first).setVisibility(View.GONE);
		findViewById(R.id.button_delete_second).setVisibility(View.GONE);
		findViewById(R.id.button_delete_third).setVisibility(View.GONE);
		
		findViewById(R.id.image_view_first).setOnClickListener(null);
		findViewById(R.id.image_view_second).setOnClickListener(null);
		findViewById(R.id.image_view_third).setOnClickListener(null);
		
		// Hide the commit button
		findViewById(R.id.btn_commit).setVisibility(View.GONE);
		
		// Only exactly three URLs can lead to read-only mode; fewer than three always get edit
		// mode.
		if (imageUrls.size() == 3) {
			
			// When state is "1", the screen is editable with delete buttons visible and the images
			// already loaded.
			if ("1".equals(state)) {
				
				setupImageActions();
				
				// Show the three delete buttons
				findViewById(R.id.button_delete_first).setVisibility(View.VISIBLE);
				findViewById(R.id.button_delete_second).setVisibility(View.VISIBLE);
				findViewById(R.id.button_delete_third).setVisibility(View.VISIBLE);
				
				// These handlers replace the ones setupImageActions just installed with equivalent
				// behaviour.
				findViewById(R.id.button_delete_first).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clear the first image file
						ImageView view = (ImageView) findViewById(R.id.image_view_first);
						view.setImageResource(0);
						
						firstImagePath = "";
						firstImageId = -1;
						
						v.setVisibility(View.GONE);
						
						// Set the first image action - pick
						findViewById(R.id.image_view_first).setOnClickListener(pickFirstListener);
					}
				});
				
				findViewById(R.id.button_delete_second).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clear the second image file
						ImageView view = (ImageView) findViewById(R.id.image_view_second);
						view.setImageResource(0);
						
						secondImagePath = "";
						secondImageId = -1;
						
						v.setVisibility(View.GONE);
						
						// Set the second image action - pick
						findViewById(R.id.image_view_second).setOnClickListener(pickSecondListener);
					}
				});
				
				findViewById(R.id.button_delete_third).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clear the third image file
						ImageView view = (ImageView) findViewById(R.id.image_view_third);
						view.setImageResource(0);
						
						thirdImagePath = "";
						thirdImageId = -1;
						
						v.setVisibility(View.GONE);
						
						// Set the third image action - pick
						findViewById(R.id.image_view_third).setOnClickListener(pickThirdListener);
					}
				});
				

				// The ids are -1 here, so preview falls back to the paths filled in by the load
				// callbacks; before those run, a tap opens nothing.
				findViewById(R.id.image_view_first).setOnClickListener(previewFirstListener);
				findViewById(R.id.image_view_second).setOnClickListener(previewSecondListener);
				findViewById(R.id.image_view_third).setOnClickListener(previewThirdListener);
			}
			else {
				
				// Read-only mode: each image opens the picture viewer for its URL, with sharing
				// off and horizontal orientation on.
				final String bigPic1Url = imageUrls.get(0);
				final String bigPic2Url = imageUrls.get(1);
				final String bigPic3Url = imageUrls.get(2);
				
				if (!TextUtils.isEmpty(bigPic1Url)) {
					
					findViewById(R.id.image_view_first).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent();
							ArrayList<ImageRef> targets = new ArrayList<ImageRef>();
							// Wraps the single URL in an ImageRef with an empty second argument.
							targets.add(new ImageRef(bigPic1Url, ""));
							intent.putExtra("urls", targets);
							intent.putExtra("shareable", false);
							intent.putExtra("orientationHorizontal", true);
							intent.setClass(ActEditShenfenzhengImg.this, ActPictureExplore.class);
							startActivity(intent);
						}
					});
				}
				
				if (!TextUtils.isEmpty(bigPic2Url)) {
					
					findViewById(R.id.image_view_second).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent();
							ArrayList<ImageRef> targets = new ArrayList<ImageRef>();
							targets.add(new ImageRef(bigPic2Url, ""));
							intent.putExtra("urls", targets);
							intent.putExtra("shareable", false);
							intent.putExtra("orientationHorizontal", true);
							intent.setClass(ActEditShenfenzhengImg.this, ActPictureExplore.class);
							startActivity(intent);
						}
					});
				}
				
				if (!TextUtils.isEmpty(bigPic3Url)) {
					
					findViewById(R.id.image_view_third).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent();
							ArrayList<ImageRef> targets = new ArrayList<ImageRef>();
							targets.add(new ImageRef(bigPic3Url, ""));
							intent.putExtra("urls", targets);
							intent.putExtra("shareable", false);
							intent.putExtra("orientationHorizontal", true);
							intent.setClass(ActEditShenfenzhengImg.this, ActPictureExplore.class);
							startActivity(intent);
						}
					});
				}
			}
		}
		else {
			// 图片不足三张，设置编辑功能
			setupImageActions();
		}
	}
	
	/**
	 * Receives upload results from the worker thread on the main thread; it holds the activity
	 * through a WeakReference and drops messages once the activity has been collected.
	 */
	private static class UploadResultHandler extends Handler {

		WeakReference<ActEditShenfenzhengImg> activityRef;
		
		UploadResultHandler(ActEditShenfenzhengImg activity) {
			activityRef = new WeakReference<ActEditShenfenzhengImg>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			final ActEditShenfenzhengImg activity = activityRef.get();
			
			if (activity == null) {
				return;
			}
			
			switch (msg.what) 
			{
			// submit again
			case 92:
	        {
	            // Restarts the submit, which the uploading flag still guards.
	            activity.submitImages();
	            break;
	        }
			// upload succeeded
			case 93:
	        {
	        	// The OK result is set before the dialog, so the caller receives it when the
	        	// confirm button finishes the activity.
	        	activity.setResult(RESULT_OK);
	        	
	        	DialogUtils.showResOneButtonDialog(activity, R.string.company_name, R.string.modify_successed, R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						activity.finish();
					}
				});
	            
	            ProgressDialogUtil.dismissProgressDialog();
                break;
	        }
			// upload failed
			case 94:
	        {
	            // A null or empty message falls back to the generic modify-failed text.
	            String tips = msg.obj != null ? (String)msg.obj : "";
	            
	            DialogUtils.showTextOneButtonDialog(activity, R.string.company_name,  TextUtils.isEmpty(tips) ? activity.getString(R.string.modify_failed) : tips, R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						
					}
				});
	            
	            ProgressDialogUtil.dismissProgressDialog();
	            
	            break;
	        }
	            
			// login required again
			case 119:
	        {
	            // The progress dialog is closed before the logout dialog is shown, and the message
	            // is passed on to it.
	            ProgressDialogUtil.dismissProgressDialog();
	            UserSession.logoutWithDialog(activity, msg);
	            break;
	        }
	            
	        default:
	        	
	        	break;
			}
			
			super.handleMessage(msg);
		}
	}
}
