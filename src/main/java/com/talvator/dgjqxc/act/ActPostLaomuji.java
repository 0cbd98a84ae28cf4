/*
 * Runs a screen where the user writes a text post, attaches up to eight images picked from the
 * photo album, and uploads both in one multipart request. onCreate fills default request fields in
 * postBean, wires the buttons and draws the image slots. refreshImageViews redraws all eight slots
 * from selectedImageIds, and it runs again whenever onActivityResult or a delete changes that
 * list. A valid submit sends EVENT_START_COMMIT to PostHandler, whose startSubmit runs uploadPost
 * on a worker thread. uploadPost reports the outcome back through the same handler, which shows
 * the dialogs on the thread that created it in onCreate.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.components.pickgallery.ActPhotoAlbum;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.OrderForm;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发表老母鸡
 */
public class ActPostLaomuji extends BaseActvity {
	/**
	 * Request code for the full-screen viewer that an image slot opens; onActivityResult handles
	 * only REQUEST_CODE_ALBUM.
	 */
	protected static final int REQUEST_CODE_GALLERY = 1;
	/**
	 * 图片缓存目录
	 */
	private ImageCache imageCache;
	
	/**
	 * Request code for the album picker; onActivityResult merges the ids it returns into
	 * selectedImageIds.
	 */
	private int REQUEST_CODE_ALBUM = 2;
	/**
	 * 选中的图片编号列表
	 */
	ArrayList<String> selectedImageIds = new ArrayList<String>();

	/**
	 * Request fields for the upload: onCreate fills defaults, the submit button sets status to the
	 * text, and uploadPost sends each field under its own form key.
	 */
	private OrderForm postBean = null;
	private PostHandler handler = null;
	/**
	 * Volatile because startSubmit sets it on the handler thread and the upload thread clears it
	 * once uploadPost returns.
	 */
	private volatile boolean isCommiting = false;

    /**
     * Returns true when there is no text and no image, so the caller can finish at once. Otherwise
     * it shows a confirm dialog and returns false; the dialog's OK button then finishes the
     * activity.
     */
    private boolean confirmDiscard() {
        // 内容为空，图片代理为空
        EditText edit = (EditText) findViewById(R.id.a_post_laomuji_recent_edit);
        if (TextUtils.isEmpty(edit.getText()) && selectedImageIds.size() <= 0) {
            return true;
        } else {
            //确定放弃？
            DialogUtils.showResTwoButtonDialog(this, R.string.str_tip, R.string.str_confirm_discard, R.string.str_ok_discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            }, R.string.str_cancel_confirm, null);
            return false;
        }
    }

    /**
     * Rebinds the eight fixed slots to selectedImageIds. For example, with 3 ids, slots 0 to 3 are
     * visible (three images plus an add slot at index 3), slots 4 to 7 are invisible, delete
     * buttons 0 to 2 are shown and 3 to 7 are gone. With 8 ids every slot shows an image and there
     * is no add slot.
     */
    private void refreshImageViews() {
		List<View> imgItems = new ArrayList<View>();
		List<ImageView> imgViews = new ArrayList<ImageView>();
		List<View> deleteViews = new ArrayList<View>();
		
		imgItems.add(findViewById(R.id.img_item1));
		imgItems.add(findViewById(R.id.img_item2));
		imgItems.add(findViewById(R.id.img_item3));
		imgItems.add(findViewById(R.id.img_item4));
		imgItems.add(findViewById(R.id.img_item5));
		imgItems.add(findViewById(R.id.img_item6));
		imgItems.add(findViewById(R.id.img_item7));
		imgItems.add(findViewById(R.id.img_item8));
		
		imgViews.add((ImageView)findViewById(R.id.img1));
		imgViews.add((ImageView)findViewById(R.id.img2));
		imgViews.add((ImageView)findViewById(R.id.img3));
		imgViews.add((ImageView)findViewById(R.id.img4));
		imgViews.add((ImageView)findViewById(R.id.img5));
		imgViews.add((ImageView)findViewById(R.id.img6));
		imgViews.add((ImageView)findViewById(R.id.img7));
		imgViews.add((ImageView)findViewById(R.id.img8));

		deleteViews.add(findViewById(R.id.img_delete_btn1));
		deleteViews.add(findViewById(R.id.img_delete_btn2));
		deleteViews.add(findViewById(R.id.img_delete_btn3));
		deleteViews.add(findViewById(R.id.img_delete_btn4));
		deleteViews.add(findViewById(R.id.img_delete_btn5));
		deleteViews.add(findViewById(R.id.img_delete_btn6));
		deleteViews.add(findViewById(R.id.img_delete_btn7));
		deleteViews.add(findViewById(R.id.img_delete_btn8));
		
		int imgIdsSize = selectedImageIds.size();
		int i;
		
		//显示元素
		for(i=0; (i<=imgIdsSize && i<8); i++) {
			imgItems.get(i).setVisibility(View.VISIBLE);
		}
		
		//隐藏多余元素
		for(i=imgIdsSize+1; i<8; i++) {
			imgItems.get(i).setVisibility(View.INVISIBLE);
		}
		
		//显示删除按钮
		for(i=0; (i<imgIdsSize && i<8); i++) {
			deleteViews.get(i).setVisibility(View.VISIBLE);
		}
		
		//隐藏删除按钮
		for(i=imgIdsSize; i<8; i++) {
			deleteViews.get(i).setVisibility(View.GONE);
		}

		//每图赋值
		for(i=0; (i<imgIdsSize && i<8); i++) {
            final ImageView imageView = imgViews.get(i);

            // Each image is copied into imageCache and then decoded off the UI thread. When no
            // stream opens, the slot keeps whatever image it already showed.
            InputStream is = ImageStreamLoader.openStream(this,
                    Integer.parseInt(selectedImageIds.get(i)));//get images
            if (is != null) {
                //验证图片
                String fPath = ImageUtils.cacheStream(imageCache,
                        selectedImageIds.get(i), is);
                LoadImageTask loadImageTask = new LoadImageTask(imageView);
                ImageLoadParams mImageLoadParams = new ImageLoadParams();
                mImageLoadParams.path = fPath;
                // On the first call from onCreate the views may not be laid out yet, so the size
                // can be 0. LoadImageTask then uses its unsized decode.
                mImageLoadParams.width = imageView.getWidth();
                mImageLoadParams.height = imageView.getHeight();
                loadImageTask.execute(mImageLoadParams);
            }
		}
		
		//默认图
		for(i=imgIdsSize; i<8; i++) {
			imgViews.get(i).setImageResource(R.drawable.predefined_img);
		}
		
		//每个img的点击事件
		for(i=0; (i<imgIdsSize && i<8); i++) {
			View imgitemView = imgItems.get(i);
			// The index goes in a tag because the loop variable i cannot be captured by the
			// anonymous listener.
			imgitemView.setTag(R.id.img_index, i);
			imgitemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    int currentPage = (Integer) v.getTag(R.id.img_index);
                    // Double-tap guard: the time of the last accepted click is stored on the view,
                    // and any click within 1000 ms of it is ignored.
                    Long batateTime = (Long) v
                            .getTag(R.id.bata_time);
                    if (batateTime == null
                            || (System.currentTimeMillis() - batateTime) > 1000) {
                        v.setTag(R.id.bata_time, System.currentTimeMillis());
                        Intent intent = new Intent();
                        intent.putExtra("ids", selectedImageIds);// ID
                        intent.putExtra("currentPage", currentPage);
                        intent.setClass(ActPostLaomuji.this,
                                ActGalleryLocalExplore.class);
                        startActivityForResult(intent, REQUEST_CODE_GALLERY);
                    }
				}
			});
		}
		
		//加图
		if(imgIdsSize < 8) {
			// Only the first free slot opens the album. Slots past it are invisible and keep any
			// listener from earlier calls.
			imgItems.get(imgIdsSize).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Long batateTime = (Long) v
                            .getTag(R.id.bata_time);
                    if (batateTime == null
                            || (System.currentTimeMillis() - batateTime) > 1000) {
                        v.setTag(R.id.bata_time, System.currentTimeMillis());
                        openAlbum();
                    }
                }
            });
		}
		
		//删除按钮
		for(i=0; i<deleteViews.size(); i++) {
			View deleteView = deleteViews.get(i);
			deleteView.setTag(R.id.img_index, i);
			deleteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
                    //确定删除?
                    DialogUtils.showResTwoButtonDialog(ActPostLaomuji.this,
							R.string.str_tip,
							R.string.str_confirm_delete,
							R.string.str_ok_confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface arg0, int arg1) {
                                    int position = (Integer) view.getTag(R.id.img_index);
                                    // remove(int) drops the entry at that slot position, not a
                                    // matching id string. The redraw then shifts the later images
                                    // one slot left.
                                    selectedImageIds.remove(position);
                                    refreshImageViews();
								}
							},
							R.string.str_cancel_confirm,
							null);
				}
			});
		}
	}
	
	private void gotoLogin() {
		Intent intent =new Intent();  
		intent.setClass(this, ActLogin.class);  
		startActivity(intent);  
	}
	
	public void openAlbum() {
		Intent intent = new Intent();
		intent.setClass(ActPostLaomuji.this, ActPhotoAlbum.class);
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returned ids are appended in order, skipping any already selected and stopping once
    	// eight are held. For example, with 6 selected and 4 new ids returned, only the first 2
    	// are added.
    	if(requestCode == REQUEST_CODE_ALBUM) {
    		if(resultCode == RESULT_OK) {
    			if(data != null && data.hasExtra("ids")) {
    				ArrayList<String> ids = data.getStringArrayListExtra("ids");
    				for(String id:ids) {
	    				if(selectedImageIds.size() >= 8) {
	    					break;
	    				}
	    				if(selectedImageIds.contains(id)) {
	    					continue;
	    				}
	    				selectedImageIds.add(id);
    				}
    				refreshImageViews();
    			}
    		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_laomuji);
        // The handler holds the activity only weakly, so a queued message does not keep a finished
        // activity in memory.
        handler = new PostHandler(this);
		imageCache = new ImageCache(this, AppConstants.CacheType.APP_CACHE);

        //接收对象赋默认值
        postBean = new OrderForm();
        // These defaults go out unchanged in uploadPost: amount as "tag", remark as "subTag",
        // createTime as "needPay" and issue as "extContent".
        postBean.amount = "5";
        postBean.remark = "0";
        postBean.status = "";
        postBean.createTime = "0";
        postBean.issue = "";
        postBean.items = new ArrayList<>();

        //返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Long batateTime = (Long) arg0
                        .getTag(R.id.bata_time);
                if (batateTime == null
                        || (System.currentTimeMillis() - batateTime) > 800) {
                    arg0.setTag(R.id.bata_time, System.currentTimeMillis());
                    if(confirmDiscard())
                        finish();
                }
            }
        });
        //发表预测规则说明
		findViewById(R.id.a_post_laomuji_rule_container).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                Long batateTime = (Long) arg0
                        .getTag(R.id.bata_time);
                if (batateTime == null
                        || (System.currentTimeMillis() - batateTime) > 800) {
                    arg0.setTag(R.id.bata_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActPostLaomuji.this, ActWebView.class);
                    intent.putExtra("title", getString(R.string.post_laomuji_rule_title));
                    // The rule page gets the current user id appended as the "upk" query
                    // parameter.
                    intent.putExtra("url", getString(R.string.post_laomuji_rule_url) + "?upk=" + UserSession.getUserId());
                    startActivity(intent);
                }
			}
		});

		// 页面参数
		final String title = getIntent().getStringExtra("title");// 标题

		// 标题
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(title);
		// 右边按钮
		Button rightButton = (Button) findViewById(R.id.btn_right);
		// 右边按钮（发表）
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.str_post_msg);
		// 右边按钮字体颜色
		ColorStateList msgStyle = null;
		// If the selector cannot be loaded, msgStyle stays null and the button falls back to a
		// single plain colour.
		try {
			msgStyle = getResources().getColorStateList(
                    R.color.selector_btn_text_white);
		} catch (Exception e) {
		}
		if (msgStyle != null) {
			rightButton.setTextColor(msgStyle);
		} else {
			rightButton.setTextColor(getResources().getColor(
                    R.color.text_cell_content_size));
		}

		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                Long batateTime = (Long) arg0
                        .getTag(R.id.bata_time);
                // When the user is logged out, the timestamp is not stored, so the next tap after
                // logging in is not blocked by the guard.
                if (batateTime == null
                        || (System.currentTimeMillis() - batateTime) > 1000) {
                    if (!UserSession.isLoggedIn()) {
						DialogUtils.showResTwoButtonDialog(ActPostLaomuji.this,
								R.string.str_tip, R.string.str_comfirm_login, R.string.str_ok_login,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
                                        gotoLogin();
									}
                                }, R.string.str_cancel_confirm, null);
                        return;
                    } else {
                        arg0.setTag(R.id.bata_time, System.currentTimeMillis());
                        EditText edit = (EditText)findViewById(R.id.a_post_laomuji_recent_edit);
                        String content = edit.getText().toString();
                        if(TextUtils.isEmpty(content)) {
                            //请输入预测内容
                            DialogUtils.showResOneButtonDialog(ActPostLaomuji.this, R.string.str_tip, R.string.post_trend_empty_msg,
                                    R.string.str_ok, null);
                            return;
                        }

                        // Text shorter than 6 characters is rejected with its own message,
                        // separate from the empty-text case.
                        if(content.length() < 6) {
                            //请输入更多预测内容，以提高中奖几率
                            DialogUtils.showResOneButtonDialog(ActPostLaomuji.this, R.string.str_tip, R.string.post_laomuji_lessmsg,
                                    R.string.str_ok, null);
                            return;
                        }

                        if(selectedImageIds.size() > 8) {
                            //最多只能上传8张图片
                            DialogUtils.showResOneButtonDialog(ActPostLaomuji.this, R.string.str_tip, R.string.post_img_count,
                                    R.string.str_ok, null);
                            return;
                        }

                        // Content goes into postBean.status, which uploadPost sends as "content".
                        // It is set only here, on a submit that passes validation.
                        postBean.status = content;
                        handler.sendEmptyMessage(EVENT_START_COMMIT);
                    }
                }
            }
		});

        // Draws the initial state: no images, with slot 0 as the add slot.
        refreshImageViews();
    }

	// 检测用户按了键盘的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same discard check as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(confirmDiscard()) {
                finish();
                return true;
            }
            else
                return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page analytics: a click event is recorded on pause and a load event on resume, both
		// under the same page tag.
		WebUtils.markClick(this, "fabiaoLaomuji-ActPostLaomuji");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "fabiaoLaomuji-ActPostLaomuji");
	}

	/**
	 * Message codes for PostHandler; each uploadPost outcome maps to one of them.
	 */
	private static final int EVENT_START_COMMIT = 92;
	private static final int EVENT_COMMIT_SUCCESSED = 93;
	private static final int EVENT_COMMIT_FAILED = 94;
	private static final int EVENT_NOLONGIN = 119;

	private static class PostHandler extends Handler {
		WeakReference<ActPostLaomuji> activityRef;

		PostHandler(ActPostLaomuji activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
            // Runs on the thread that built the handler in onCreate. Every dialog call here
            // therefore runs on that thread, even when the message came from the upload thread.
            final ActPostLaomuji activity = activityRef.get();
            switch (msg.what) {
                case EVENT_START_COMMIT:
                    activity.startSubmit(); //后台上传服务器
                    break;
                case EVENT_COMMIT_FAILED:
                    // A failure from the exception path carries no text, so the generic no-data
                    // string is shown instead.
                    String s = msg.obj != null ? (String) msg.obj : "";
                    if (TextUtils.isEmpty(s))
                        s = activity.getString(R.string.str_notice_nodata);
                    DialogUtils.showTextOneButtonDialog(activity, R.string.str_tip, s,
                            R.string.str_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case EVENT_COMMIT_SUCCESSED:
                    // On success the progress dialog closes and the activity finishes only when
                    // the user confirms.
                    DialogUtils.showResOneButtonDialog(activity,
                            R.string.str_tip,
                            R.string.str_notice_postlaomuji, R.string.str_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    activity.finish();
                                }
                            });
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case EVENT_NOLONGIN:
                    ProgressDialogUtil.dismissProgressDialog();
                    // The whole message, including the server's rspMsg in obj, is passed to
                    // UserSession.logoutWithDialog.
                    UserSession.logoutWithDialog(activity, msg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

	/**
	 * 发表 上传服务器
	 */
	protected void uploadPost() {
		try {

			Map<String, String> params = new HashMap<String, String>();

			params.put("upk", UserSession.getUserId());
			params.put("token", UserSession.getToken());
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("deviceType", "1");
			params.put("postVersion", "7.0.0");
			params.put("content", postBean.status);

			params.put("tag", postBean.amount);
			params.put("subTag", postBean.remark);

			params.put("extContent", postBean.issue);
			params.put("needPay", postBean.createTime);
            StringBuilder sb = new StringBuilder();
            sb.append(UserSession.getUserId()).append(Md5Util.buildTableString());
            // desTag is Md5Util.getStringMd5 of the user id followed by
            // Md5Util.buildTableString().
            params.put("desTag", Md5Util.getStringMd5(sb.toString()));

            ArrayList<File> imageFiles = new ArrayList<>();
            // An image whose stream cannot be opened is left out, so the request may carry fewer
            // files than selectedImageIds holds.
            for (String id : selectedImageIds) {
                InputStream is = ImageStreamLoader.openStream(this,
                        Integer.parseInt(id));//get images
                if (is != null) {
                    //验证图片
                    String fPath = ImageUtils.cacheStream(imageCache, id, is);
                    //bimtmap压缩
                    Bitmap mBitamp = ImageUtils.decodeBitmap(fPath,
                            false, 480, -1);
                    File tempPostImgFile = imageCache.getCacheFile(fPath);

                    FileOutputStream fos = new FileOutputStream(tempPostImgFile);
                    try {
                        mBitamp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Recycled once written, so its pixel memory is freed before the next image is
                    // decoded.
                    mBitamp.recycle();

                    imageFiles.add(tempPostImgFile);
                }
            }

	        String responce = HttpClient.postFiles(
											 ApiEndpoints.formPostUrl(), params,
											"imgFiles", imageFiles);
			JSONObject result = new JSONObject(responce);
			// A reply with no "state" is treated as "0", so it is shown as a failure.
			String rspCode = JsonUtil.getStringOrDefault(result,"state", "0");
			if ("-1".equals(rspCode)) {// 未登录
				String rspMsg = JsonUtil.getStringOrDefault(result,"rspMsg", getString(R.string.str_notice_unlogin));
				Message m = Message.obtain();
				m.what = EVENT_NOLONGIN;
				m.obj = rspMsg;
				handler.sendMessage(m);
			}else if ("0".equals(rspCode)) { // 请求失败
				String rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg", "");
				Message m = Message.obtain();
				m.what = EVENT_COMMIT_FAILED;
				m.obj = rspMsg;
				handler.sendMessage(m);
			} else if ("1".equals(rspCode)) { // 请求成功
				handler.sendEmptyMessage(EVENT_COMMIT_SUCCESSED);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(EVENT_COMMIT_FAILED);
		}
	}

	/**
	 * Called only from PostHandler. isCommiting makes a second tap during an upload return without
	 * starting another thread, and the flag is cleared only after uploadPost has sent its result
	 * message.
	 */
	public void startSubmit() {
		if (isCommiting) {
			return;
		}
		isCommiting = true;
		ProgressDialogUtil.showProgressDialog(ActPostLaomuji.this,
                R.string.str_have_nochance_tip,
                R.string.str_please_wait);

		new Thread() {
			@Override
			public void run() {
				uploadPost();
				isCommiting = false;
			}
		}.start();
	}

	/**
     * 异步加载图片
     */
    class LoadImageTask extends AsyncTask<ImageLoadParams, Void, Bitmap> {

        ImageView imageView;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(ImageLoadParams... params) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(params[0].path)) {
                ImageLoadParams mImgLoadParams = params[0];
                int width = mImgLoadParams.width;
                int height = mImgLoadParams.height;
                // With a known view size it decodes to that size. Otherwise it calls decodeBitmap
                // with true and 0 by 0.
                if (width > 0 && height > 0) {
                    bitmap = ImageUtils.decodeBitmap(mImgLoadParams.path,
                            false, width, height);
                } else {
                    bitmap = ImageUtils.decodeBitmap(
                            mImgLoadParams.path, true, 0, 0);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            } else {
                imageView
                        .setImageResource(R.drawable.default_img);
            }
        }

    }

    /**
     * Carries the arguments from refreshImageViews to LoadImageTask: the cached file path and the
     * view's size at the time of the call.
     */
    class ImageLoadParams {
        String path;
        int width;
        int height;
    }
}
