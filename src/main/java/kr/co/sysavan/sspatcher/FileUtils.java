package kr.co.sysavan.sspatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {
	/**
	 * Writes the text as UTF-8, replacing the file. Returns false on any failure.
	 */
	public static boolean writeTextToFile(File file, String text) {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				w.write(text == null ? "" : text);
			} finally {
				w.close();
			}
			return true;
		} catch (Exception e) {
			SSLog.e("FileUtils", "writeTextToFile " + file, e);
			return false;
		}
	}
}
