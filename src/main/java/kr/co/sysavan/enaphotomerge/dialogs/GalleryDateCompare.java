package kr.co.sysavan.enaphotomerge.dialogs;

import java.util.Comparator;

/**
 * Sorts newest first by reversed numeric comparison of date. Null dates go last, and a null item or
 * any exception gives 1.
 */
class GalleryDateCompare implements Comparator<GalleryItem> {
	@Override
	public int compare(GalleryItem lhs, GalleryItem rhs) {
		boolean ok = false;
		int ret = 0;
		try {
			if (lhs != null && rhs != null) {
				if (lhs.date != null && rhs.date != null) {
					ret = -Long.valueOf(lhs.date).compareTo(Long.valueOf(rhs.date));
				} else if (lhs.date == null && rhs.date == null) {
					ret = 0;
				} else if (lhs.date == null) {
					ret = 1;
				} else if (rhs.date == null) {
					ret = -1;
				}
				ok = true;
			}
		} catch (Exception e) {
		}
		if (!ok) ret = 1;
		return ret;
	}
}
