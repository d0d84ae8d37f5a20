/*
 * Holds one image bucket's title and the photos grouped under it.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import java.util.ArrayList;

class GalleryFolderItem {
	String title = "";
	String displayName = "";
	ArrayList<GalleryItem> arrUri = new ArrayList<GalleryItem>();
	public void addItem(GalleryItem gi) {
		arrUri.add(gi);
	}
}
