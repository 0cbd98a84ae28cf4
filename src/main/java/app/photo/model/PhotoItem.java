/*
 * Serializable entry for one photo, made of an int id, a selection flag and a path. The (id,
 * selected) constructor leaves path null, while the (id, path) constructor always starts
 * unselected.
 */
package app.photo.model;

import java.io.Serializable;

public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 8682674788506891598L;

	private int photoId;
	private boolean selected;
	private String path;

	public PhotoItem(int photoId, boolean selected) {
		this.photoId = photoId;
		this.selected = selected;
	}
	
	public PhotoItem( int photoId, String path) {
		this.photoId = photoId;
		this.selected = false;
		this.path = path;
	}
	
	

	public String getPath() {
		return path;
	}

	public int getPhotoId() {
		return photoId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public void setSelected(boolean modifier) {
		this.selected = modifier;
	}

	@Override
	public String toString() {
		// Path is omitted, so two items that differ only in path print the same text.
		return "PhotoItem [photoID=" + photoId + ", select=" + selected + "]";
	}

}
