/*
 * A ListView that hosts the grid adapters: it reads an optional columnWidth attribute, removes row
 * dividers and accepts only SSGridAdapter or SSSectionedGridAdapter. Before each layout pass it
 * notifies the adapter of a change, so rows are recomputed for the current width.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SSGridView extends ListView implements SSGridViewInterface {

	int mColumnWidth = COLUMN_WIDTH_NOT_DEFINED;

	public SSGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	public SSGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public SSGridView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		setDividerHeight(0);

		if (attrs == null)
			return;

		// columnWidth is read only when present; otherwise mColumnWidth stays
		// COLUMN_WIDTH_NOT_DEFINED. 50 px is the fallback if the value does not resolve.
		for(int i = 0 ; i < attrs.getAttributeCount() ; i++) {
			if( attrs.getAttributeName(i).equalsIgnoreCase("columnWidth") ) {
				TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
				mColumnWidth = a.getDimensionPixelOffset(0, 50);
				a.recycle();
				break;
			}
		}		
	}

	@Override
	public int getColumnWidth() {
		return mColumnWidth;
	}

	@Override
	protected void layoutChildren() {
		// 그리드뷰 Inject 루틴. 레이아웃 때마다 아답터를 갱신함.
		
		ListAdapter adapter=getAdapter();

		// The row count depends on the view width, so this refresh picks up resizes.
		if (adapter != null)
			((BaseAdapter)adapter).notifyDataSetChanged();
		
		super.layoutChildren();
		
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof SSGridAdapter || adapter instanceof SSSectionedGridAdapter)
			super.setAdapter(adapter);
		else
			throw new IllegalStateException("Only SSGridAdapter or SSSectionedGridAdapter possible");
	}

	@Override
	public View getGridView() {
		return this;
	}

}
