/*
 * A RelativeLayout cell that inflates view_checkablephoto_item into itself and exposes a thumbnail
 * and a check icon through the Checkable interface. Every constructor chains to the three-argument
 * one, which looks up both image views, so setChecked and toggle can be used once construction
 * ends. The checked flag lives here, and the icon only mirrors it.
 */
package com.talvator.common.components.pickgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvator.dgjqxc.R;

public class CheckablePhotoView extends RelativeLayout implements Checkable {

    private boolean checked;
    private Context context;
    private ImageView thumbnail, checkIcon;

    public CheckablePhotoView(Context context) {
        this(context, null);
    }

    /**
     * Ignored when the inflated layout has no thumbnail view.
     */
    public void setThumbnail(Bitmap bitmap) {
        if (null != thumbnail) {
            thumbnail.setImageBitmap(bitmap);
        }
    }

    public void setThumbnailBackground(int resId) {
        if (null != thumbnail) {
            thumbnail.setBackgroundResource(resId);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setChecked(boolean checked) {
        // The flag is set first so isChecked agrees with the drawable chosen below.
        this.checked = checked;
        checkIcon.setImageDrawable(checked ? getResources().getDrawable(R.drawable.checkbox_bg_selected) : getResources().getDrawable(
                R.drawable.checkbox_bg_unselected));
    }

    @Override
    public void toggle() {
        // Flips the flag through setChecked so the icon updates too.
        this.setChecked(!checked);
    }


    public CheckablePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckablePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_checkablephoto_item, this);
        thumbnail = (ImageView) findViewById(R.id.thumbnail_imageView);
        checkIcon = (ImageView) findViewById(R.id.check_imageView);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

}
