/*
 * Fills the rows of an album list from a list of PhotoAlbum. Each row gets a thumbnail, the album
 * name, and a count text built from the album's label. Rows are recycled through convertView.
 */
package com.talvator.common.components.pickgallery.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.dgjqxc.R;

import java.util.List;

import app.photo.model.PhotoAlbum;

/**
 * Rows of the album list: the cover photo's thumbnail, the album name and its photo count.
 */
public class PhotoAlbumAdapter extends BaseAdapter {
    private final List<PhotoAlbum> albums;
    private final Context context;

    public PhotoAlbumAdapter(List<PhotoAlbum> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public PhotoAlbum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets all three fields set again below, so it shows no earlier album's
        // data.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_album_item, parent, false);
        }
        // getThumbnail takes a MediaStore image id, which getBitmap() supplies. It fetches the
        // small MICRO_KIND thumbnail synchronously on the thread calling getView. getLabel() fills
        // the count string's format argument.
        PhotoAlbum album = albums.get(position);
        ((ImageView) convertView.findViewById(R.id.album_cover)).setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
                context.getContentResolver(), album.getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
        ((TextView) convertView.findViewById(R.id.album_name)).setText(album.getName());
        ((TextView) convertView.findViewById(R.id.album_count)).setText(context.getString(R.string.acp_album_count, album.getLabel()));
        return convertView;
    }
}
