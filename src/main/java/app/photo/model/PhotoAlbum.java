/*
 * Serializable model of a named album that holds a label, an int bitmap value and a list of
 * PhotoItem entries. The list starts empty and is shared by reference: getItems returns the stored
 * list and setItems keeps the caller's list, so changes made on either side show through.
 */
package app.photo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;//name
	private String label;
	
	private int bitmap;
	private List<PhotoItem> items = new ArrayList<PhotoItem>();

	public PhotoAlbum() {
	}

	public List<PhotoItem> getItems() {
		return items;
	}

	

	public int getBitmap() {
		return bitmap;
	}

	
	public String getLabel() {
		return label;
	}

	

	public String getName() {
		return name;
	}

	

	public void setItems(List<PhotoItem> bitList) {
		this.items = bitList;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	
	public void setLabel(String count) {
		this.label = count;
	}

	

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Prints label under the key count and items under bitList, with each element shown
		// through PhotoItem.toString.
		return "PhotoAlbum [name=" + name + ", count=" + label
				+ ", bitmap=" + bitmap + ", bitList=" + items +"]";
	}

	/**
	 * Leaves items as the empty list created at the field, so albums built here never hold a null
	 * list.
	 */
	public PhotoAlbum( String name,String label,
			int bitmap) {
		this.name = name;
		this.label = label;
		this.bitmap = bitmap;
	}

}
