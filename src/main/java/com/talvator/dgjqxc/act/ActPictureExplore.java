/*
 * Shows the first picture from a list of image references passed in the intent, with a title and
 * an optional menu for saving the picture to shared storage. ImageLoader loads the first ImageRef
 * into a ScaleImageView and is handed a HideViewTask that hides the toolbar when run. The menu's
 * save item posts message 9 to messageHandler, which calls saveImageInBackground. That method's
 * worker thread writes the displayed bitmap through saveImage and reports back with message 10 or
 * 11, and the handler then closes the progress dialog and shows a toast. The volatile saving flag
 * stops a second save from starting while one is running.
 */
package com.talvator.dgjqxc.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.components.ScaleImageView;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.FileUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ImageRef;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 图片查看页面
 */
public class ActPictureExplore extends BaseActvity {
    /**
     * Created in onCreate with the app cache type and used once, to load the first picture.
     */
    ImageLoader imageLoader;
    /**
     * Must hold at least one entry, since onCreate reads index 0 and the default title uses its
     * size.
     */
    private ArrayList<ImageRef> pictureUrls;
    /**
     * Created on the main thread, so its messages run there and worker threads use it to reach the
     * UI. Codes: 9 starts a save, 10 reports success, 11 reports failure; any other code,
     * including 21 from the hidden send item, does nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9: {
                    saveImageInBackground();
                    break;
                }
                case 10: {
                    // The dialog is created cancelable, so the user may already have closed it; it
                    // is dismissed only if still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToastText(ActPictureExplore.this, getResources()
                            .getString(R.string.save_success));
                    break;
                }
                case 11: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToastText(ActPictureExplore.this, getResources()
                            .getString(R.string.save_failed));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Built in onCreate even when shareable is false; in that case no button is wired to open it.
     */
    private ExploreMenu menuPopup;
    /**
     * 标识图片是否在下载保存中
     */
    private volatile boolean saving = false;
    /**
     * Kept so messageHandler can close the dialog opened by saveImageInBackground.
     */
    private ProgressDialog progressDialog = null;

	/**
	 * From the "orientationHorizontal" extra, defaulting to false; passed to setFitInside.
	 */
	private boolean horizontal = false;
	/**
	 * From the "shareable" extra, defaulting to true; when false the more button gets no icon and
	 * no listener.
	 */
	private boolean shareable = true;
    @Override
    protected void onActivityResult(int i, int resultCode, Intent data) {
        super.onActivityResult(i, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_picexplore);
        imageLoader = new ImageLoader(this, AppConstants.CacheType.APP_CACHE);
        pictureUrls = (ArrayList<ImageRef>) getIntent().getSerializableExtra("urls");
        horizontal = getIntent().getBooleanExtra("orientationHorizontal", false);
        shareable = getIntent().getBooleanExtra("shareable", true);
		ImageView imgLeft = findViewById(R.id.img_left);
		imgLeft.setImageResource(R.drawable.ic_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.top_gradient_bar).setBackgroundResource(R.color.bg_trans_light_50);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            // Without a "title" extra the title is a counter fixed at the first image, e.g. "1/3"
            // for three references.
            tvTitle.setText(1 + "/" + pictureUrls.size());
        } else {
            tvTitle.setText(title);
        }
        // 左上的返回按钮
        findViewById(R.id.button_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        menuPopup = new ExploreMenu(ActPictureExplore.this, R.layout.menu_explore_pictures, findViewById(R.id.ib_see_more));
        if (shareable) {
			ImageButton menuBtn = (ImageButton) findViewById(R.id.ib_see_more);
			menuBtn.setImageResource(R.drawable.ic_more);
			menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuPopup.show();
				}
			});
		}

        ScaleImageView sImgView = (ScaleImageView) findViewById(R.id.iv_picture_explore);
        // The first ImageRef's selected flag sets bottom alignment, and horizontal decides whether
        // the image fits inside the view.
        sImgView.setAlignBottom(pictureUrls.get(0).selected);
        sImgView.setFitInside(horizontal);
        // Passes the first reference's url and etag to the loader, along with bg_abc, two -1
        // values and the hide task.
        imageLoader.display(pictureUrls.get(0).url, sImgView,
                imageLoader.new DisplayOptions(R.drawable.bg_abc, -1, -1, new HideViewTask(), pictureUrls.get(0).etag));
	}

    /**
     * 隐藏显示面板任务
     */
    class HideViewTask implements Runnable {
        @Override
        public void run() {
            // When this runs is decided by ImageLoader; it only hides rl_toolbar.
            findViewById(R.id.rl_toolbar).setVisibility(View.GONE);
        }

    }

    /**
     * Wraps a PopupWindow inflated from a menu layout and shown below an anchor view; initView
     * runs in the constructor, so show and dismiss can use the popup right away.
     */
    class ExploreMenu {
        private Context context;
        private int layoutRes;
        private LayoutInflater inflater;
        private View contentView;
        private PopupWindow popup;
        private View anchor;

        public ExploreMenu(Context context, int layoutRes, View anchor) {
            this.context = context;
            this.layoutRes = layoutRes;
            this.anchor = anchor;
            initView();
        }

        public void dismiss() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

        /**
         * 初始化所有控件
         */
        public void initView() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutRes, null);

            // Focusable, with outside touches enabled and a non-null background, which older
            // PopupWindow versions need before a tap outside closes it.
            popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.menu_save_picture).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posts message 9 instead of saving directly, so the save starts from
                            // messageHandler after this listener has dismissed the popup.
                            messageHandler.sendEmptyMessage(9);
                            dismiss();
                        }
                    });
            // The send item is hidden, so its listener cannot be reached by a tap.
            contentView.findViewById(R.id.menu_send_tag)
                    .setVisibility(View.GONE);
            contentView.findViewById(R.id.menu_send_tag).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageHandler.sendEmptyMessage(21);
                            dismiss();
                        }
                    });
        }

        public void show() {

            // Shows the popup below its anchor with no offset; calling it while it is already
            // showing does nothing.
            if (!popup.isShowing()) {
                popup.showAsDropDown(anchor, 0, 0);
                popup.update();
			}
		}

	}

	/**
     * 保存图片
     *
     * @param id 保存的文件名
     * @param iv 显示图片的控件
     * @return 0-保存成功 1-保存失败 -1-未挂载外部存储
     */
    public int saveImage(String id, ImageView iv) {
        // 判断是否挂载了sd卡
        if (!FileUtil.isExternalStorageMounted()) {
            // Returns -1 without touching storage when external storage is not mounted.
            return -1;
        }
        // Starts as failure and becomes 0 only after the bitmap has been written to a non-null
        // output stream.
        int rst = 1;
        // 保存图片的文件夹名称
        try {
            // ImageStreamLoader builds the target Uri from the file name and the app name; a null
            // Uri leaves the result at 1.
            Uri rawUri = ImageStreamLoader.createImageUri(this, id,
                    getResources().getString(R.string.app_name));
            if (null != rawUri) {
                OutputStream os = getContentResolver().openOutputStream(rawUri);
                if (null != os) {
                    try {
                        // The displayed drawable must be a BitmapDrawable; any other type throws
                        // ClassCastException, which the catch below turns into 1. PNG is lossless,
                        // so the quality value 100 has no effect.
                        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } finally {
                        // Closed in finally so a failing compress does not leave the stream open.
                        os.close();
                    }
                    rst = 0;
                }
                // Two media-scanner broadcasts are sent, one for the content Uri and one for the
                // path Pictures/<app name>/<id> in public storage; both go out even when no stream
                // could be opened.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        rawUri));
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getPath()
                        + "/"
                        + getResources().getString(R.string.app_name)
                        + "/"
                        + id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            rst = 1;
        }
        return rst;
    }

    /**
     * 后台保存图片
     */
    protected void saveImageInBackground() {
        // Ignored while a save is running; the worker clears the flag after posting its result.
        if (!saving) {
            saving = true;
            // Indeterminate and cancelable; cancelling only closes the dialog and does not stop
            // the worker.
            progressDialog = ProgressDialog.show(ActPictureExplore.this,
                    getString(R.string.dialog_msg_input_wait),
                    getString(R.string.dialog_msg_waiting), true, true);
            new Thread() {
                public void run() {
                    // The file name is the current time as yyyyMMddHHmmss plus ".png", so two
                    // saves within the same second get the same name. The image view is looked up
                    // from the worker thread only to read its drawable.
                    int result = saveImage(DateUtils.formatTime(DateUtils.currentTimeMillis(), "yyyyMMddHHmmss") + ".png",
                            (ImageView) findViewById(R.id.iv_picture_explore));
                    if (result == 0) {
                        // 保存成功
                        messageHandler.sendEmptyMessage(10);
                    } else {
                        // Both -1 (no storage) and 1 (write failed) lead to the same failure
                        // toast.
                        messageHandler.sendEmptyMessage(11);
                    }
                    saving = false;
                }

                ;
            }.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page tag matches the one passed to markLoad in onResume.
        WebUtils.markClick(this, "explorePic-ActPictureExplore");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "explorePic-ActPictureExplore");
    }

}
