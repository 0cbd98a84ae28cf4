/*
 * Shows one photo full screen and closes on the first touch. With an id extra, it copies the
 * MediaStore stream into the app cache under that id and decodes the cached file. Without one, it
 * decodes the path extra directly, with the same decode arguments in both cases.
 */
package com.talvator.common.components.pickgallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;

import java.io.InputStream;

public class ActShowBigPic extends Activity {

    ImageView imageView;
    String path;
    int photoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bigpic);

        imageView = (ImageView) findViewById(R.id.big_photo_imageView);
        path = getIntent().getStringExtra("path");
        photoId = getIntent().getIntExtra("id", -1);
        // -1 is the default for a missing id extra, so it selects the path branch.
        if (photoId != -1) {
            InputStream is = ImageStreamLoader.openStream(this, photoId);
            // If the stream cannot be opened, the view stays empty.
            if (is != null) {
                String realPath = ImageUtils.cacheStream(new ImageCache(this, AppConstants.CacheType.APP_CACHE), photoId + "", is);
                Bitmap bitmap = ImageUtils.decodeBitmap(realPath, false, 640, -1);
                imageView.setImageBitmap(bitmap);
            }
        } else {
            Bitmap bitmap = ImageUtils.decodeBitmap(path, false, 640, -1);
            imageView.setImageBitmap(bitmap);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finishes on touch down, while the super call still supplies the return value.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            finish();
        return super.onTouchEvent(event);
    }

}
