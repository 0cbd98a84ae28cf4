/*
 * Shows one album's photos in a grid where the user ticks up to maxLimits of them, mirrors the
 * ticks in a one-row strip, and returns the chosen paths and ids. LoadPhotosTask first drops
 * photos whose stream cannot be opened, then builds the grid adapter on the album's own item list,
 * so photoAdapter stays null until loading ends. Each tap updates the item's selected flag along
 * with selectedPaths, selectedIds, selectedItems and selectedCount, which have to change together.
 * Both adapters share a cache of soft-referenced thumbnails keyed by photo id.
 */
package com.talvator.common.components.pickgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.photo.model.PhotoAlbum;
import app.photo.model.PhotoItem;

public class ActPhotoPick extends Activity {

    private PhotoAlbum album;
    private PhotoGridAdapter photoAdapter;
    SelectedPhotoAdapter selectedAdapter;
    private GridView photoGrid, selectedGrid;
    /**
     * Maps photo id to thumbnail; the soft references let the system reclaim bitmaps under memory
     * pressure, and the adapters then load them again. onCreate wraps the map as synchronized.
     */
    private Map<Integer, SoftReference<Bitmap>> thumbnailCache;
    /**
     * selectedCount is compared with maxLimits on each tap, and it also takes in items that are
     * already selected when loading ends.
     */
    private int selectedCount = 0, maxLimits = 8;
    private final int defaultMaxLimit = 8;
    private Button confirmButton;
    /**
     * Each addition appends to all three lists together, and each removal drops the matching value
     * from each; the confirm button returns the path and id lists.
     */
    private ArrayList<PhotoItem> selectedItems = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private ArrayList<String> selectedIds = new ArrayList<>();

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The position comes from the tag that PhotoGridAdapter.getView sets on each cell.
            int position = (Integer) v.getTag(R.id.order_tag1);
            PhotoItem item = album.getItems().get(position);
            if (item.isSelected()) {
                item.setSelected(false);
                // Removal is by value: the path string, the id as decimal text, and the item
                // itself.
                selectedPaths.remove(item.getPath());
                selectedIds.remove("" + item.getPhotoId());
                selectedItems.remove(item);
                selectedCount--;
            } else {
                // For example, with maxLimits 8 and eight photos ticked, a ninth tap shows the
                // limit toast and returns with nothing changed.
                if (selectedCount >= maxLimits) {
                    ToastUtil.showToastText(ActPhotoPick.this,
                            String.format(getString(R.string.acp_select_pic_number_limit), "" + maxLimits));
                    return;
                }
                item.setSelected(true);
                selectedIds.add("" + item.getPhotoId());
                selectedPaths.add(item.getPath());
                selectedItems.add(item);
                selectedCount++;
            }
            // Refreshes the count and strip from selectedItems, then redraws the grid so the
            // tapped cell's check icon follows isSelected.
            updateSelectionUi(item, item.isSelected());
            photoAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns null both when the id was never cached and when its soft reference has been cleared;
     * callers treat either case as a miss.
     */
    private Bitmap getCachedThumbnail(Integer key) {
        if (!thumbnailCache.containsKey(key)) {
            return null;
        }
        return thumbnailCache.get(key).get();
    }

    private void updateSelectionUi(PhotoItem item, boolean selected) {
        // The label shows the selectedItems size in parentheses; three ticks give (3).
        int currentCount = selectedItems.size();
        if (selected) {
            confirmButton.setText("确定" + "(" + currentCount + ")");
        } else {
            confirmButton.setText("确定" + "(" + currentCount + ")");
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Each selected photo gets 60 dp of strip width and a 40 dp column; at density 2.0 with
        // three picked, the strip is 360 px wide with 80 px columns, and the spacing is a raw 10
        // px.
        int gridWidth = (int) (60 * currentCount * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        selectedGrid.setLayoutParams(params);
        selectedGrid.setColumnWidth((int) (40 * density));
        selectedGrid.setHorizontalSpacing(10);
        selectedGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per selected photo keeps the strip in a single row.
        selectedGrid.setNumColumns(currentCount);

        selectedAdapter.notifyDataSetChanged();
    }

    private void cacheThumbnail(Integer key, Bitmap value) {
        thumbnailCache.put(key, new SoftReference<>(value));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_pick);

        thumbnailCache = Collections.synchronizedMap(new HashMap<Integer, SoftReference<Bitmap>>());
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        // The album extra is required, because the title reads its name and LoadPhotosTask reads
        // its items.
        album = (PhotoAlbum) getIntent().getExtras().get("album");
        maxLimits = getIntent().getIntExtra("maxLimits", defaultMaxLimit);
        findViewById(R.id.h_tv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back returns RESULT_CANCELED, which leaves ActPhotoAlbum open; the cancel button
                // below returns AppConstants.DEFAULT_LEVEL, which makes ActPhotoAlbum close as
                // well.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((TextView) findViewById(R.id.h_tv_title)).setText(album.getName());
        Button rightTextView = (Button) findViewById(R.id.h_tv_finish);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.cancel);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(AppConstants.DEFAULT_LEVEL);
                finish();
            }
        });

        photoGrid = (GridView) findViewById(R.id.photo_gridView);
        selectedGrid = (GridView) findViewById(R.id.selected_photo_gridView);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the lists as they stand, so with no ticks both are empty.
                intent.putStringArrayListExtra("result", selectedPaths);
                intent.putStringArrayListExtra("ids", selectedIds);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped strip photo full size, passing its path and id.
                String path = selectedAdapter.getItem(position).getPath();
                Intent intent = new Intent(ActPhotoPick.this, ActShowBigPic.class);
                intent.putExtra("path", path);
                intent.putExtra("id", selectedAdapter.getItem(position).getPhotoId());
                startActivity(intent);
            }
        });
        // Created before loading starts so the strip adapter exists before any tap reaches
        // updateSelectionUi.
        selectedAdapter = new SelectedPhotoAdapter(this, this.selectedItems);
        selectedGrid.setAdapter(selectedAdapter);
        LoadPhotosTask task = new LoadPhotosTask();
        task.execute();

    }

    /**
     * Backs the main grid with the album's own item list, so removals and selected flags made
     * elsewhere show on the next refresh.
     */
    class PhotoGridAdapter extends BaseAdapter {

        private Context context;
        private List<PhotoItem> items;

        public PhotoGridAdapter(Context context, List<PhotoItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PhotoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells are reused, and the image, check icon and tag are all reset below so
            // no stale state remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActPhotoPick.this).inflate(R.layout.view_photo_item, parent, false);
            }

            ImageView photoView = (ImageView) convertView.findViewById(R.id.thumbnail_imageView);
            ImageView mCheckView = (ImageView) convertView.findViewById(R.id.check_imageView);

            // On a miss the MediaStore micro thumbnail is fetched synchronously on the UI thread
            // and cached, even when it comes back null.
            Bitmap bitmap = getCachedThumbnail(items.get(position).getPhotoId());
            if (bitmap == null) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        items.get(position).getPhotoId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                cacheThumbnail(items.get(position).getPhotoId(), bitmap);
            }
            photoView.setImageBitmap(bitmap);
            mCheckView.setImageResource(items.get(position).isSelected() ? R.drawable.btn_selected : R.drawable.btn_unselected);

            // Every cell shares itemClickListener, which finds its photo through this position
            // tag.
            convertView.setTag(R.id.order_tag1, position);
            convertView.setOnClickListener(itemClickListener);

            return convertView;
        }

    }

    /*
     * 显示已选择列表的Grid控件
     */
    class SelectedPhotoAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PhotoItem> items;

        /**
         * Holds the activity's selectedItems list itself, so changes made by itemClickListener
         * appear after notifyDataSetChanged.
         */
        public SelectedPhotoAdapter(Context context, ArrayList<PhotoItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PhotoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(ActPhotoPick.this).inflate(R.layout.view_photo_item, parent, false);
            }

            ImageView photoView = (ImageView) convertView.findViewById(R.id.thumbnail_imageView);

            // Uses the same cache as the grid, so a photo ticked there is usually already cached.
            Bitmap bitmap = getCachedThumbnail(items.get(position).getPhotoId());
            if (bitmap == null) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        items.get(position).getPhotoId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                cacheThumbnail(items.get(position).getPhotoId(), bitmap);
            }
            photoView.setImageBitmap(bitmap);

            return convertView;
        }

    }

    /**
     * Runs before any adapter is attached to photoGrid, so trimming the album's list here does not
     * overlap a grid read.
     */
    class LoadPhotosTask extends AsyncTask<Void, Void, PhotoAlbum> {

        @Override
        protected PhotoAlbum doInBackground(Void... params) {
            // Walks backward so removing index idx leaves the indexes still to visit unchanged;
            // with five items, dropping index 3 leaves index 2 pointing at the same photo.
            for (int idx = album.getItems().size() - 1; idx >= 0; idx--) {
                PhotoItem item = album.getItems().get(idx);
                // The stream is opened only to check that the photo is readable, and an unreadable
                // photo is removed from the album.
                InputStream is = ImageStreamLoader.openStream(ActPhotoPick.this, item.getPhotoId());
                if (is == null) {
                    album.getItems().remove(idx);
                } else {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // The stream was only opened to check that the photo is readable.
                    }
                }
            }

            return album;
        }

        @Override
        protected void onPostExecute(PhotoAlbum result) {
            ProgressDialogUtil.dismissProgressDialog();
            // Items that arrive already selected are added to selectedCount so the limit counts
            // them.
            for (int ik = 0; ik < album.getItems().size(); ik++) {
                PhotoItem nItem = album.getItems().get(ik);
                if (nItem.isSelected()) {
                    selectedCount++;
                }
            }
            // Uses album, which is the same object as result.
            photoAdapter = new PhotoGridAdapter(ActPhotoPick.this, album.getItems());
            photoGrid.setAdapter(photoAdapter);
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(ActPhotoPick.this, R.string.dialog_title, R.string.dialog_message);
        }
    }

}
