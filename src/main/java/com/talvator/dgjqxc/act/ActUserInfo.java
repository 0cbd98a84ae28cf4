/*
 * Shows the signed-in user's profile from UserSession, opens a separate editor screen for each
 * field, and runs the avatar change flow. Tapping the head picture row opens a menu; an album pick
 * or camera shot goes to ActCropImage, and its result bitmap under the "data" extra is handed to
 * saveAvatar. saveAvatar uploads on a worker thread, which stores the returned user in the session
 * and reports back only through the handler. Message 2 from the handler reloads the avatar and
 * closes the progress dialog, while onResume redraws the text fields each time the page returns.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talvator.common.components.pickgallery.ActPhotoAlbum;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.FileUtil;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import com.talvator.common.net.HttpClient;

import org.json.JSONObject;

/**
 * 用户资料详情页面
 */
public class ActUserInfo extends BaseActvity {
    /**
     * Request codes that onActivityResult uses to tell results apart; both crop routes share
     * requestCrop, so their results are handled the same way.
     */
    private final int requestCamera = 2;
    private final int requestCrop = 3;
    private final int requestAlbum = 4;

    /**
     * The camera always writes to this one fixed name, so each shot overwrites the last and
     * onActivityResult can rebuild the file from the name alone.
     */
    private final String cameraFileName = "camera_avatar";

    /**
     * Set by takePhoto and deleted at the end of uploadAvatar.
     */
    private File photoFile;

    /**
     * Set to true on the UI thread before the worker starts and cleared by the worker once
     * uploadAvatar returns; while it is true, saveAvatar drops any new bitmap.
     */
    private boolean uploading;

    /**
     * Avatar source menu; the head picture row shows it, and the album, take-photo and cancel
     * buttons each hide it with a fade.
     */
    private View editMenuView;

    //更换头像 调用裁切图片
    private void cropImage(Uri uri) {
        // Builds a system crop request for a 250x250 square JPEG returned inline as a bitmap
        // (return-data), the same "data" extra that onActivityResult reads for requestCrop.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCrop);

    }

    //跳转裁剪界面
    private void cropImageById(int id) {

        // The id is the first album selection, already parsed to an int by onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this, ActCropImage.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, requestCrop);
    }

    //跳转裁剪界面
    private void cropImageByPath(String jpgPath) {

        // The path is the camera output file named by cameraFileName.
        Intent intent = new Intent();
        intent.setClass(this, ActCropImage.class);
        intent.putExtra("path", jpgPath);
        startActivityForResult(intent, requestCrop);
    }


    /**
     * Prefers ossHead and falls back to ossThumb, passing that entry's etag with the
     * ic_head_avatar placeholder; if neither has a url, the ImageView is left as it is.
     */
    private void loadHeadImage() {
        ImageView v = (ImageView) findViewById(R.id.iv_vavatar);
        ImageLoader imgLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);

        UserInfo2 u = UserSession.getCurrentUser();
        if (u.ossHead != null && !TextUtils.isEmpty(u.ossHead.url)) {
            imgLoader.display(u.ossHead.url, v, imgLoader.new DisplayOptions(R.drawable.ic_head_avatar,
                    0, 0, u.ossHead.etag));
        } else if (u.ossThumb != null && !TextUtils.isEmpty(u.ossThumb.url)) {
            imgLoader.display(u.ossThumb.url, v, imgLoader.new DisplayOptions(R.drawable.ic_head_avatar,
                    0, 0, u.ossThumb.etag));
        }
    }

    // 刷新用户信息
    private void refreshUserInfo() {
        // A sex2 of "2" shows 女, and any other value, including null, shows 男.
        UserInfo2 u = UserSession.getCurrentUser();
        ((TextView) findViewById(R.id.tv_nickname)).setText(u.name2);
        ((TextView) findViewById(R.id.tv_gendar)).setText("2".equals(u.sex2) ? "女" : "男");

        TextView tvQQ = (TextView) findViewById(R.id.tv_qqnumber);
        TextView tvWeixin = (TextView) findViewById(R.id.tv_weixin);
        TextView tvEmail = (TextView) findViewById(R.id.tv_email);
        // Empty fields show a placeholder prompt instead of the value; both branches set the same
        // gray color.
        if (TextUtils.isEmpty(u.qq)) {
            tvQQ.setText(getString(R.string.editable_profile));
            tvQQ.setTextColor(getResources().getColor(R.color.gray_7c7c7c));
        } else {
            tvQQ.setText(u.qq);
            tvQQ.setTextColor(getResources().getColor(R.color.gray_7c7c7c));
        }
        if (TextUtils.isEmpty(u.weixin)) {
            tvWeixin.setText(getString(R.string.editable_profile));
            tvWeixin.setTextColor(getResources().getColor(R.color.gray_7c7c7c));
        } else {
            tvWeixin.setText(u.weixin);
            tvWeixin.setTextColor(getResources().getColor(R.color.gray_7c7c7c));
        }

        // Email uses the editable string, while QQ and WeChat use editable_profile.
        if (TextUtils.isEmpty(u.email)) {
            tvEmail.setText(getString(R.string.editable));
            tvEmail.setTextColor(getResources().getColor(R.color.gray_7c7c7c));
        } else {
            tvEmail.setText(u.email);
            tvEmail.setTextColor(getResources().getColor(R.color.gray_7c7c7c));
        }

    }

    protected void editNickname() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditNickname.class);
        startActivity(intent);
    }

    protected void editGender() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditGender.class);
        startActivity(intent);
    }

    /**
     * QQ and WeChat share one editor screen, and the only thing that tells them apart is the title
     * string passed as the "title" extra.
     */
    protected void editQQWeixin(String title) {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditQQWeixin.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    protected void editEmail() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditEmail.class);
        startActivity(intent);
    }

    /**
     * 将裁剪图片存储到本地
     */
    private void saveAvatar(final Bitmap photo) {
        // A second call while an upload runs is ignored, and its bitmap is never uploaded. The
        // progress dialog shown here is dismissed later by handler message 2, 109 or 119.
        if (!uploading) {
            ProgressDialogUtil.showProgressDialog(this, R.string.hit, R.string.uploading);
            uploading = true;
            // File writing and the network post must stay off the main thread, so the worker
            // reports to the UI only through handler messages.
            new Thread() {
                public void run() {
                    uploadAvatar(photo);
                    uploading = false;
                }

                ;
            }.start();
        }
    }

    //上传
    private void uploadAvatar(Bitmap bitmap) {
        // Writes to "head" in the app's external camera directory, a different file from the
        // camera_avatar input.
        String dirName = getExternalFilesDir("camera") + "";
        FileUtil.ensureDirExists(dirName);
        File usAva = new File(dirName, "head");
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(usAva);
            boolean compressed;
            try {
                // PNG is lossless, so the quality value 100 has no effect. saved becomes true only
                // when compress returns true and the stream has been flushed and closed without an
                // exception.
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            saved = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled on every path, so the caller must not use it after this point.
        bitmap.recycle();
        // On a failed write, the partial file is deleted, message 109 toasts a generic error, and
        // message 2 reloads the old avatar and closes the dialog.
        if (!saved) {
            usAva.delete();
            Message failMsg = Message.obtain();
            failMsg.what = 109;
            failMsg.obj = getString(R.string.error_request);
            handler.sendMessage(failMsg);
            handler.sendEmptyMessage(2);
            return;
        }

        ArrayList<File> uploadFiles = new ArrayList<File>();
        uploadFiles.add(usAva);
        HashMap<String, File> paramsFiles = new HashMap<String, File>();
        // The server receives the image in the multipart field "avatarFile".
        paramsFiles.put("avatarFile", usAva);

        HashMap<String, String> params = new HashMap<String, String>();
        // Session credentials go with the file; desTag is the MD5 of the user id followed by
        // Md5Util.buildTableString().
        params.put("upk", UserSession.getUserId());
        params.put("deviceType", "1");
        params.put("deviceId", DeviceUtils.getDeviceId(this));
        params.put("token", UserSession.getToken());
        params.put("desTag", Md5Util.getStringMd5(UserSession.getUserId() + Md5Util.buildTableString()));

        boolean succ = false;
        UserInfo2 newUser = null;
        try {
            String url = ApiEndpoints.setAvatarUrl();
            String jsonStr = HttpClient.postFile(url, params, paramsFiles);
            JSONObject json = new JSONObject(jsonStr);

            // A state of "-1" means an invalid session and leads to logout, "0" shows rspMsg or a
            // default error, and "1" saves the returned user. Any other state leaves succ false,
            // so only message 2 follows; an exception shows a default error before message 2.
            String state = json.getString("state");
            // Message 119 passes rspMsg, or the session-invalid default, to the handler, which
            // logs out through a dialog.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
                        getString(R.string.erro_session_invalid));
                handler.sendMessage(msg);

            } else if ("0".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 109;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
                        getString(R.string.error_request));
                handler.sendMessage(msg);

            } else if ("1".equals(state)) {
                JSONObject userObj = json.getJSONObject("result");
                newUser = new UserInfo2(userObj);
                // loginType is copied from the current session user so that it survives replacing
                // the stored user with the server's version.
                newUser.loginType = UserSession.getCurrentUser().loginType;
                UserSession.saveCurrentUser(newUser);

                // Unread counts are stored as JSON only when msgTips is present. Each count that
                // is present is kept as its string form, and absent counts keep UnreadCount's
                // defaults.
                if (!userObj.isNull("msgTips")) {
                    JSONObject item = userObj.getJSONObject("msgTips");
                    UnreadCount count = new UnreadCount();
                    if (!item.isNull("systemCount")) {
                        count.systemCount = item.get("systemCount").toString();
                    }
                    if (!item.isNull("atMeCount")) {
                        count.atMeCount = item.get("atMeCount").toString();
                    }
                    UserSession.setUserMsgTips(count.toJson());
                }
                succ = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 109;
            msg.obj = getString(R.string.error_request);
            handler.sendMessage(msg);
        }

        // On success, the local PNG is copied to the head-cache file for the new ossHead url.
        if (succ && newUser != null && !TextUtils.isEmpty(newUser.ossHead.url)) {
            ImageCache cache = new ImageCache(this, AppConstants.CacheType.HEAD_CACHE);
            File dstFile = cache.getCacheFile(newUser.ossHead.url);

            FileUtil.copyFile(usAva, dstFile);
        }

        // Both temporary files are removed on every path that reaches here, so the next camera
        // capture starts from a fresh file.
        usAva.delete();
        try {
            if (photoFile != null) {
                photoFile.delete();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Message 2 is always queued last, after any 109 or 119, so the dialog closes and the
        // avatar reloads whatever the outcome.
        handler.sendEmptyMessage(2);
    }

    public void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");//"android.media.action.IMAGE_CAPTURE"
        // If external storage is not mounted, no output URI is supplied and the camera still
        // opens; onActivityResult checks the mount again and shows a no-SD-card toast.
        if (FileUtil.isExternalStorageMounted()) {

            String dirName = getExternalFilesDir("camera") + "";
            FileUtil.ensureDirExists(dirName);
            photoFile = new File(dirName, cameraFileName);

            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        photoFile);
            } else {
                uri = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, requestCamera);
    }

    /**
     * 进入相册
     */
    public void pickFromAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, ActPhotoAlbum.class);
        // maxLimits 1 limits the album to a single pick, and only the first entry of the returned
        // "ids" list is used.
        intent.putExtra("maxLimits", 1);
        startActivityForResult(intent, requestAlbum);
    }

    protected void openAddressList() {
        Intent intent = new Intent();
        intent.setClass(this, ActAddressList.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing here, but super is still called for every result.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestAlbum) {
                if (data != null && data.hasExtra("ids")) {

                    ArrayList<String> ids = data.getStringArrayListExtra("ids");
                    if (ids != null && ids.size() > 0) {
                        // The id arrives as a string; Integer.parseInt throws
                        // NumberFormatException if it is not numeric.
                        cropImageById(Integer.parseInt(ids.get(0)));
                    }
                }

            } else if (requestCode == requestCamera) {
                if (FileUtil.isExternalStorageMounted()) {
                    // photoFile can be null here, for example if the activity was recreated while
                    // the camera was open, so it is rebuilt from the same fixed name.
                    if (photoFile == null) {
                        photoFile = new File(getExternalFilesDir("camera") + "", cameraFileName);
                    }
                    cropImageByPath(photoFile.getPath());

                } else {
                    ToastUtil.showToastResId(this, R.string.tip_handler_noSDcard);
                }

            } else if (requestCode == requestCrop) {
                if (data != null) {
                    // Both crop routes deliver the cropped image as a Bitmap parcelable under
                    // "data".
                    Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                    saveAvatar(photo);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_userinfo);
        TextView titleView = (TextView) findViewById(R.id.activity_title);
        // RESULT_OK is set at creation, so the caller gets OK however this page finishes.
        setResult(RESULT_OK);
        titleView.setText(R.string.profile);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editMenuView = findViewById(R.id.ll_edit_picture);
        // Tapping the head picture row fades in the source menu; each menu button fades it out
        // before acting.
        findViewById(R.id.lLay_video_console_head_picture).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMenuView.setVisibility(View.VISIBLE);
                editMenuView.setAnimation(AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_in));
            }
        });

        findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMenuView.setAnimation(AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_out));
                editMenuView.setVisibility(View.GONE);
                pickFromAlbum();
            }
        });

        findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMenuView.setAnimation(AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_out));
                editMenuView.setVisibility(View.GONE);
                takePhoto();
            }
        });

        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMenuView.setAnimation(AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_out));
                editMenuView.setVisibility(View.GONE);
            }
        });

        // The reset-password button is shown and wired only when the session's loginType is 2;
        // otherwise it is hidden.
        if (2 == UserSession.getCurrentUser().loginType) {
            findViewById(R.id.tv_resetpass_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_resetpass_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActUserInfo.this, ActResetPass.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.tv_resetpass_btn).setVisibility(View.GONE);
        }

        findViewById(R.id.lLay_nick_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row debounces taps with its last click time stored in a view tag. For
                // example, a tap at 0 ms opens the editor, a tap at 800 ms is ignored, and a tap
                // at 1200 ms opens it again.
                Long lastClickTime = (Long) v.getTag(R.id.lastClickTime);
                if (null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    v.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    editNickname();
                }
            }
        });
        findViewById(R.id.lLay_gendar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.lastClickTime);
                if (null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    v.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    editGender();
                }
            }
        });
        findViewById(R.id.lLay_qq_number).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.lastClickTime);
                if (null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    v.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    editQQWeixin(getString(R.string.editable_qq_number));
                }
            }
        });
        findViewById(R.id.lLay_weixin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.lastClickTime);
                if (null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    v.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    editQQWeixin(getString(R.string.editable_weixin));
                }
            }
        });
        findViewById(R.id.lLay_email).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.lastClickTime);
                if (null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    v.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    editEmail();
                }
            }
        });

        // The first avatar load is posted 500 ms after creation as message 2, the same message
        // that follows each upload.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it is not left attached if the page closes while an
        // upload is still running.
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page key on pause; onResume reports the same key with markLoad.
        WebUtils.markClick(this, "userinfo-ActUserInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "userinfo-ActUserInfo");
        // Text fields are redrawn on every resume so that changes made in the editor screens show
        // on return; the avatar is reloaded only through message 2.
        refreshUserInfo();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this activity, so
     * messages sent from the upload thread are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 头像上传结束，刷新头像
                case 2:
                    loadHeadImage();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;

                // Message 119 closes the dialog and hands the message, with its rspMsg text in
                // obj, to the session logout dialog.
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(ActUserInfo.this, msg);
                    break;

                // Message 109 closes the dialog and toasts the String carried in msg.obj.
                case 109:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(ActUserInfo.this, (String) msg.obj);
                    break;
            }
        }
    };
}
