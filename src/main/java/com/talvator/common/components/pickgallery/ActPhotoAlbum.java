/*
 * Lists the device's image albums and hands the chosen one to ActPhotoPick, then passes back
 * whatever that screen selects. LoadAlbumsTask runs loadAlbums off the main thread, and loadAlbums
 * groups MediaStore images by bucket id into PhotoAlbum objects. The adapter and itemClickListener
 * are attached only when loading ends, so albums is set before any tap reads it. A tap starts
 * ActPhotoPick for a result with the album and the selection limit. onActivityResult then either
 * forwards the picked paths and ids to this screen's caller or closes this screen as well.
 */
package com.talvator.common.components.pickgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.pickgallery.adapter.PhotoAlbumAdapter;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.photo.model.PhotoAlbum;
import app.photo.model.PhotoItem;

public class ActPhotoAlbum extends Activity {

    /**
     * Column order matters because loadAlbums reads values by index: 1 is the file path, 3 the
     * image id, 4 the bucket id and 5 the bucket name.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    /**
     * No direction is given, so SQL's ascending default applies; because loadAlbums overwrites the
     * cover on every row and prepends items, each album ends with its last row as cover and its
     * items in reverse row order.
     */
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN;
    private final int defaultMaxLimit = 8;
    /**
     * Selection limit forwarded to ActPhotoPick; onCreate replaces it with the caller's maxLimits
     * extra, or with defaultMaxLimit when that extra is absent.
     */
    private int maxLimits = 8;
    private List<PhotoAlbum> albums;
    private ListView albumListView;
    /**
     * Request code 1 marks ActPhotoPick replies in onActivityResult.
     */
    private int pickRequestCode = Integer.parseInt("1");
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ActPhotoAlbum.this, ActPhotoPick.class);
            intent.putExtra("maxLimits", maxLimits);
            // The album travels as a Serializable extra, so PhotoAlbum and its items must stay
            // serializable.
            intent.putExtra("album", (Serializable) albums.get(position));
            startActivityForResult(intent, pickRequestCode);
        }
    };

    /**
     * Runs on LoadAlbumsTask's background thread, with a map from bucket id to album collecting
     * the rows of each folder; for example, rows A1, B1, A2 in buckets A and B give objects [B,
     * A], where A has label "2", cover A2 and items [A2, A1].
     */
    private List<PhotoAlbum> loadAlbums() {
        List<PhotoAlbum> objects = new ArrayList<>();
        Cursor mCameraCursor = MediaStore.Images.Media.query(this.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, SORT_ORDER);
        Map<String, PhotoAlbum> tmpPhotoAlbum = new HashMap<>();
        while (mCameraCursor.moveToNext()) {
            String path = mCameraCursor.getString(1);                                    // 图片路径
            String photoId = mCameraCursor.getString(3);
            String bucket = mCameraCursor.getString(4);           // 桶Id
            String bucketName = mCameraCursor.getString(5);                               // 桶名

            // 此处解决分相册问题
            if (!tmpPhotoAlbum.containsKey(bucket)) {
                PhotoAlbum album = new PhotoAlbum();
                album.setName(bucketName);
                album.setBitmap(Integer.parseInt(photoId));
                album.setLabel("1");
                album.getItems().add(0, new PhotoItem(Integer.valueOf(photoId), path));

                tmpPhotoAlbum.put(bucket, album);
                objects.add(0, album);
            } else {
                PhotoAlbum album = tmpPhotoAlbum.get(bucket);
                // The label carries the photo count as text and is parsed, incremented and stored
                // back on each further row.
                int label = Integer.parseInt(album.getLabel());
                album.setLabel(String.valueOf(label + 1));
                // Each later row replaces the cover id, so the bucket's last row in sort order
                // becomes the cover.
                album.setBitmap(Integer.parseInt(photoId));
                album.getItems().add(0, new PhotoItem(Integer.valueOf(photoId), path));
            }
        }
        mCameraCursor.close();
        return objects;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickRequestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                // Only extras present in the reply are copied; without "result" the caller still
                // gets RESULT_OK, with an empty intent.
                if (data.hasExtra("result")) {
                    intent.putStringArrayListExtra("result", data.getStringArrayListExtra("result"));
                    intent.putStringArrayListExtra("ids", data.getStringArrayListExtra("ids"));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            // ActPhotoPick's cancel button returns this code, so this screen closes too, without
            // setting a result; other codes, such as RESULT_CANCELED from its back button, leave
            // the album list open.
            if (resultCode == AppConstants.DEFAULT_LEVEL) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_album);

        maxLimits = getIntent().getIntExtra("maxLimits", defaultMaxLimit);
        findViewById(R.id.h_tv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.h_tv_title)).setText(R.string.acp_select_pic_title);
        Button rightTextView = (Button) findViewById(R.id.h_tv_finish);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.cancel);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        albumListView = (ListView) findViewById(R.id.album_ListView);
        // Loading starts only after albumListView is found, because onPostExecute sets its
        // adapter.
        LoadAlbumsTask task = new LoadAlbumsTask();
        task.execute();
    }

    class LoadAlbumsTask extends AsyncTask<Void, Void, List<PhotoAlbum>> {

        @Override
        protected List<PhotoAlbum> doInBackground(Void... params) {
            return loadAlbums();
        }

        @Override
        protected void onPostExecute(List<PhotoAlbum> result) {
            ProgressDialogUtil.dismissProgressDialog();
            if (result != null) {
                albums = result;
                albumListView.setAdapter(new PhotoAlbumAdapter(albums, ActPhotoAlbum.this));
                albumListView.setOnItemClickListener(itemClickListener);
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog shown here is dismissed in onPostExecute once the albums are in.
            ProgressDialogUtil.showProgressDialog(ActPhotoAlbum.this, R.string.dialog_title, R.string.dialog_message);
        }
    }

}
