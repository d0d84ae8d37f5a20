/*
 * Appends each given line to ssweblog.txt at the external storage root through one lazily made
 * instance. getStringTime gives a US-locale time stamp that callers can put in a line.
 */
package kr.co.sysavan.sspatcher;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Event log: each line is appended to a log file in external storage.
 */
public class SSWebLog {
	private static SSWebLog mInst = null;

	public static SSWebLog inst() {
		if (mInst == null)
			mInst = new SSWebLog();
		return mInst;
	}

	public static String getStringTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * synchronized keeps lines from different threads whole. The file is reopened in append mode
	 * on each call and closed in finally. A failure is only logged, and the line is dropped.
	 */
	public synchronized void addLog(String line) {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "ssweblog.txt"), true), "UTF-8");
			try {
				w.write(line + "\n");
			} finally {
				w.close();
			}
		} catch (Exception e) {
			SSLog.e("SSWebLog", "addLog", e);
		}
	}
}
