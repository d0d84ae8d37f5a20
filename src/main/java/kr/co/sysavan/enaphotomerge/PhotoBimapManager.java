/*
 * A lazily created singleton that remembers which image Uri belongs to each numbered layout slot,
 * in a Hashtable keyed by slot index. Entries hold only a Uri. PhotoEditImageLayout reads the
 * entry for its own index to reload its photo.
 */
package kr.co.sysavan.enaphotomerge;

import android.app.Application;
import android.net.Uri;

import java.util.Hashtable;

public class PhotoBimapManager {
	class PhotoBitmapLayoutItem{
		Uri uri;
		public PhotoBitmapLayoutItem(Uri u){
			uri = u;
		}
	}
	Hashtable<Integer, PhotoBitmapLayoutItem> mBitmapTable = new Hashtable<Integer, PhotoBitmapLayoutItem>();
	private static PhotoBimapManager mInst = null;
	private Application mApp = null;
	public static PhotoBimapManager inst() {
		if (mInst == null)
			mInst = new PhotoBimapManager();
		return (mInst);
	}
	public void setApplication(Application ap) {
		mApp = ap;
	}
	public void clearAll(){
		mBitmapTable.clear();
	}
	public void clearBitmap(int k){
		mBitmapTable.remove(k);				
	}
	/**
	 * Storing again for the same index replaces the previous Uri.
	 */
	public void setBitmap(int k, Uri uri){
		mBitmapTable.put(k, new PhotoBitmapLayoutItem(uri));
	}
	/**
	 * Returns null for an index that was never set or has been cleared.
	 */
	public PhotoBitmapLayoutItem getBitmap(int k){
		return mBitmapTable.get(k);
	}
}
