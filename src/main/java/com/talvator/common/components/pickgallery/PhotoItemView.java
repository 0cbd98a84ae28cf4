/*
 * A RelativeLayout cell that inflates view_photo_item into itself and lets callers set its
 * thumbnail and check icon. All constructors chain to the three-argument one, which looks up both
 * image views. It keeps no checked state, so the icon shows only what the last
 * setCheckIconSelected call asked for.
 */
package com.talvator.common.components.pickgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvator.dgjqxc.R;

public class PhotoItemView extends RelativeLayout {

    private Context context;
    private ImageView thumbnail, checkIcon;

    public PhotoItemView(Context context) {
        this(context, null);
    }

    public void setThumbnail(Bitmap bitmap) {
        if (null != thumbnail) {
            thumbnail.setImageBitmap(bitmap);
        }
    }

    /**
     * Uses the same btn_selected and btn_unselected drawables as ActPhotoPick's grid cells.
     */
    public void setCheckIconSelected(boolean selected) {
        checkIcon.setImageResource(selected ? R.drawable.btn_selected : R.drawable.btn_unselected);
    }

    public PhotoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_photo_item, this);
        thumbnail = (ImageView) findViewById(R.id.thumbnail_imageView);
        checkIcon = (ImageView) findViewById(R.id.check_imageView);
    }

}
