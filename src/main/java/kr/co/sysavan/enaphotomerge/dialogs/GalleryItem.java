/*
 * One image row from MediaStore, with its date taken as text.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

class GalleryItem {
	String id = "";
	String imgPath = "";
	long size = 0;
	String date = "";
	String displayName = "";
}
