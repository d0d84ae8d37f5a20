/*
 * A vertical LinearLayout that creates a child for every adapter position at once instead of
 * recycling rows while scrolling. Setting an adapter registers an observer whose change and
 * invalidation callbacks rebuild all children. A rebuild first detaches every child into a recycle
 * list, then passes those views back to the adapter as convert views.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.LinkedList;

public class SSGridViewOnScrollView extends LinearLayout implements SSGridViewInterface {

	int mColumnWidth = COLUMN_WIDTH_NOT_DEFINED;
	ListAdapter mAdapter = null;
	DataSetObserver mDataSetObserver = null;
	LinkedList<View> mRecycleViews = new LinkedList<View>();



	public SSGridViewOnScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public SSGridViewOnScrollView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);

		if (attrs == null)
			return;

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
	
	class GridDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			populateItems();
		}


		@Override
		public void onInvalidated() {
			super.onInvalidated();
			populateItems();
		}

	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		if (mAdapter != null) {
			// The observer is removed from the old adapter so it no longer triggers rebuilds here.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mDataSetObserver = new GridDataSetObserver();
		mAdapter.registerDataSetObserver(mDataSetObserver);

		populateItems();

		
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	@Override
	public void removeAllViews() {
		
		// Children removed here are kept in mRecycleViews for populateItems to reuse.
		for (int i=0, n = getChildCount(); i<n; ++i) {
			mRecycleViews.add(getChildAt(i));
		}
		super.removeAllViews();
	}


	protected void populateItems() {
		
		removeAllViews();

		if (mAdapter != null) {
			for (int i=0, n=mAdapter.getCount(); i<n; ++i) {
				// poll yields null once the recycle list is empty, so the adapter creates a new
				// view.
				View recycleView = mRecycleViews.poll();
				View itemView = mAdapter.getView(i, recycleView, this);
					addView(itemView);
					
			}
		}
	}

	@Override
	public View getGridView() {
		return this;
	}

}
