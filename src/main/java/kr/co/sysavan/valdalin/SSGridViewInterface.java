/*
 * Contract for the grid hosts; a column width of 0 means none was set.
 */
package kr.co.sysavan.valdalin;

import android.view.View;
import android.widget.ListAdapter;

public interface SSGridViewInterface {
	public static final int COLUMN_WIDTH_NOT_DEFINED = 0;

	public int getColumnWidth();

	public void setAdapter(ListAdapter adapter);

	public ListAdapter getAdapter();
	
	public View getGridView();

}
