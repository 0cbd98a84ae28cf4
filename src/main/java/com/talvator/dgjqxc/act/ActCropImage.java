/*
 * Shows an image in a CropImageView and returns the crop to the caller. The image comes from an
 * "id" extra, whose stream is cached and then shown, or else from a "path" extra. One button
 * discards the crop and closes; the other returns it under "data" with RESULT_OK, reduced to at
 * most 250 px wide.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.talvator.common.components.CropImageView;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants.CacheType;

import java.io.InputStream;

/**
 * 裁剪图片
 */
public class ActCropImage extends BaseActvity {
	CropImageView cropImageView;

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_croup_image);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		String path = getIntent().getStringExtra("path");
		// The default of -1 sends the activity to the path branch.
		int id = getIntent().getIntExtra("id", -1);
		if (id >= 0) {
			// The stream is cached under the id's decimal string and shown from the cached path;
			// when no stream opens, nothing is displayed.
			InputStream inStream = ImageStreamLoader.openStream(this, id);
			if (inStream != null) {
				String imgPath = ImageUtils.cacheStream(new ImageCache(this, CacheType.APP_CACHE), id + "",
						inStream);
				ImageLoader imageLoader = new ImageLoader(this, CacheType.APP_CACHE);
				imageLoader.display(imgPath, cropImageView, imageLoader.new DisplayOptions(
						R.drawable.bg_font, -1, -1, new EmptyRunnable(), null));
			}
		} else {
			ImageLoader imageLoader = new ImageLoader(this, CacheType.APP_CACHE);
			imageLoader.display(path, cropImageView, imageLoader.new DisplayOptions(R.drawable.bg_font,
					-1, -1, new EmptyRunnable(), null));
		}
		// Recycles the crop and closes without calling setResult, so the caller gets
		// RESULT_CANCELED.
		findViewById(2131362130).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap = cropImageView.getCroppedImage();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				finish();
			}
		});
		findViewById(R.id.right_textview_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap bitmap = cropImageView.getCroppedImage();
				// Scaled down to the 250 px the system crop is asked for, so the result intent
				// stays within the binder's transaction limit.
				if (bitmap != null && bitmap.getWidth() > 250) {
					// The height keeps the aspect ratio with integer division, e.g. 500x300
					// becomes 250x150.
					bitmap = Bitmap.createScaledBitmap(bitmap, 250, bitmap.getHeight() * 250 / bitmap.getWidth(), true);
				}
				Intent data = new Intent();
				// When the crop is null, the "data" extra is null as well.
				data.putExtra("data", bitmap);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Passed as the loader callback where no action is needed.
	 */
	class EmptyRunnable implements Runnable {

		@Override
		public void run() {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
