package kr.co.sysavan.sspatcher;

import android.os.Environment;

import java.io.File;

/**
 * Paths under the external storage directory.
 */
public class FileHelper {
	private static FileHelper mInst = null;

	public static FileHelper inst() {
		if (mInst == null)
			mInst = new FileHelper();
		return mInst;
	}

	/**
	 * Creates the folder (and its parents) under external storage; true when it exists afterwards.
	 */
	public boolean createExternalPath(String relativeDir) {
		File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
		return dir.isDirectory() || dir.mkdirs();
	}

	public String convertToExternalFilePath(String relativeDir, String fileName) {
		return new File(new File(Environment.getExternalStorageDirectory(), relativeDir), fileName).getAbsolutePath();
	}
}
