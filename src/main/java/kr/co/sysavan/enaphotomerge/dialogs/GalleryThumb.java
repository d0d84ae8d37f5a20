/*
 * Links a MediaStore thumbnail row to its image id and path.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

class GalleryThumb {
	String id = "";
	String imgId = "";
	String imgPath = "";
}
