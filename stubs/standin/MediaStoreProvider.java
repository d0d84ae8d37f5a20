/*
 * Rows are held only in memory, in scan order, and an image's id is its position in that list
 * counted from 1.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;

import it.sephiroth.android.library.imagezoom.utils.ExifUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media provider (authority "media"), which the host lacks. A
 * "scan_file" call (MediaScannerConnection, MediaStore.scanFile) adds an image row for the file,
 * with the turn that its EXIF orientation asks for; image queries answer from those rows, the
 * thumbnail table is empty, and an image's content Uri opens its file. Register it on the host with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
	private final List<Map<String, Object>> mImages = new ArrayList<Map<String, Object>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		File f = new File(arg);
		Map<String, Object> row = new HashMap<String, Object>();
		long id = mImages.size() + 1;
		row.put(Images.Media._ID, id);
		row.put(Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
		row.put(Images.Media.DATE_TAKEN, f.lastModified());
		row.put(Images.Media.SIZE, f.length());
		row.put(Images.Media.DISPLAY_NAME, f.getName());
		row.put(Images.Media.DATA, f.getAbsolutePath());
		row.put(Images.Media.ORIENTATION, ExifUtils.getExifOrientation(f.getAbsolutePath()));
		mImages.add(row);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	private Map<String, Object> find(Uri uri) {
		long id = ContentUris.parseId(uri);
		return id >= 1 && id <= mImages.size() ? mImages.get((int) id - 1) : null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		if (uri.getPath().contains("thumbnails"))
			return c;
		List<Map<String, Object>> rows = mImages;
		// Selection, selection arguments and sort order are ignored here, unlike the real
		// provider, which filters and sorts by them.
		if (!uri.equals(Images.Media.EXTERNAL_CONTENT_URI)) {
			rows = new ArrayList<Map<String, Object>>();
			if (find(uri) != null)
				rows.add(find(uri));
		}
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			c.addRow(values);
		}
		return c;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Map<String, Object> row = find(uri);
		if (row == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File((String) row.get(Images.Media.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * Insert, delete and update change nothing here, unlike the real provider.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
