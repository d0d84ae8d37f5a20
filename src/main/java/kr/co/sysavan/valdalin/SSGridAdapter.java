/*
 * Wraps a per-item BaseAdapter so a list view shows it as a grid: each list row is a horizontal
 * LinearLayout holding up to getItemCountInRow() item views from the wrapped adapter. The column
 * count comes from the parent's width less the side margins and from the item width, which is set
 * explicitly or read from the parent's column width. Item views removed from rows go into a pool
 * and are handed back to the wrapped adapter as convert views. Observers on this adapter get the
 * wrapped adapter's events through one internal observer.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.LinkedList;

public class SSGridAdapter extends BaseAdapter {
	
	// 메인 아답터의 Observe 처리를 여기서 처리함.
	
	public LinkedList<View> mViewPool = null;
	public Context mContext = null;
	public SSGridViewInterface mParentView = null;
	public BaseAdapter mAdapter = null;
	
	/**
	 * ITEM_WIDTH_SET_BY_GRIDVIEW makes getItemWidth ask the parent for its column width.
	 */
	public int mItemWidth = ITEM_WIDTH_SET_BY_GRIDVIEW;
	
	public int mItemGravity = Gravity.CENTER;
	public int mItemMarginLeft = 0;
	public int mItemMarginRight = 0;
	public int mItemMarginUp = 0;
	public int mItemMarginDown = 0;
	/**
	 * SPACEX_AUTO spreads the leftover width evenly; any other value is a fixed pixel gap between
	 * items.
	 */
	public int mSpaceX = SPACEX_AUTO;
	
	public HashSet<DataSetObserver> mViewerObservers = new HashSet<DataSetObserver>();
	
	
	
	/**
	 * The only observer placed on the wrapped adapter; it relays each event to every observer in
	 * mViewerObservers.
	 */
	public DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			for (DataSetObserver obser : mViewerObservers) {
				obser.onChanged();
			}
		}
		
		@Override
		public void onInvalidated() {
			for (DataSetObserver obser : mViewerObservers) {
				obser.onInvalidated();
			}
		}
	};
	
	public static final int ITEM_WIDTH_SET_BY_GRIDVIEW = -1;
	public static final int SPACEX_AUTO = -1;
	
	
	
	
	public SSGridAdapter(Context context, SSGridViewInterface parentView, BaseAdapter dataAdapter) {
		this(context, parentView, dataAdapter, null);
	}
	
	public SSGridAdapter(Context context, SSGridViewInterface parentView, BaseAdapter dataAdapter, LinkedList<View> convertViewPool) {
		mContext = context;
		mParentView = parentView;
		mAdapter = dataAdapter;
		mViewPool = (convertViewPool != null) ? convertViewPool : new LinkedList<View>();
		
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The wrapped adapter is hooked only for the first observer, so mObserver is registered
		// once.
		if (mViewerObservers.size() == 0) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mViewerObservers.add(observer);
		
		super.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mViewerObservers.remove(observer);
		// Unhooks when the last observer leaves, so the wrapped adapter keeps no reference to this
		// adapter while nobody listens.
		if (mViewerObservers.size() == 0) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		
		super.unregisterDataSetObserver(observer);
	}
	
	
	public View getParentGridView() {
		return mParentView.getGridView();
	}
	
	public void setItemWidth(int itemWidth) {
		mItemWidth = itemWidth;
	}
	
	/** itemWidth 가 지정되지 않으면, 부모GridView의 columnWidth 값을 읽어서 반환.  columnWidth 가 지정되어 있지 않은 경우는 Exception 발생시킴. */
	public int getItemWidth() {
		int ret = mItemWidth;
		if (mItemWidth == ITEM_WIDTH_SET_BY_GRIDVIEW) {
			ret = mParentView.getColumnWidth();
			if (ret == SSGridViewInterface.COLUMN_WIDTH_NOT_DEFINED) {
				throw new IllegalStateException("Column width not defined");
			}
		}
		
		return ret;
	}
	
	/** 아이템의 정렬..  디폴트는 Gravity.CENTER */
	public void setGravity(int gravity) {
		mItemGravity = gravity;
	}
	
	/** 마진 지정 */
	public void setMargin(int left, int right, int up, int down) {
		mItemMarginLeft = left;
		mItemMarginRight = right;
		mItemMarginUp = up;
		mItemMarginDown = down;
	}

	/** return left margin */
	public int getMarginLeft() {
		return mItemMarginLeft;
	}
	
	/** return right margin */
	public int getMarginRight() {
		return mItemMarginRight;
	}
	
	/** return up margin */
	public int getMarginUp() {
		return mItemMarginUp;
	}
	
	/** return down margin */
	public int getMarginDown() {
		return mItemMarginDown;
	}
	
	/** 아이템 간 x-spacing. 디폴트는 SPACEX_AUTO 로 자동계산됨. */
	public void setSpaceX(int spacePx) {
		mSpaceX = spacePx;
	}
	
	
	public int getWidth() {
		// Usable row width: the parent width less the left and right margins, which getView
		// applies as row padding.
		return getParentGridView().getWidth() - mItemMarginLeft - mItemMarginRight;
	}
	
	
	public int getItemCountInRow() {
		// Example: width 500, item 100, spacing 20 gives (500+20)/(100+20)=4 columns; auto spacing
		// gives 500/100=5. At least 1 is returned.
		return (mSpaceX==SPACEX_AUTO)? Math.max(1, (getWidth()) / (getItemWidth()) ) : Math.max(1, (getWidth() + mSpaceX) / (getItemWidth() + mSpaceX) );
		
	}
	
	
	
	
	@Override
	public int getCount() {
		int cntInRow = getItemCountInRow();
		// Ceiling division: 10 items in 4 columns give (10+3)/4=3 rows; 0 items give 0 rows.
		return ((mAdapter.getCount() + cntInRow - 1) / cntInRow);
	}
	
	@Override
	public boolean isEnabled(int position) {
		
		// 행 단위 선택은 막아둠.
		return false;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			convertView = ll;
		}
		
		LinearLayout ll = (LinearLayout)convertView; 
		ll.setGravity(mItemGravity);
		ll.setPadding(mItemMarginLeft, mItemMarginUp, mItemMarginRight, mItemMarginDown);
		

		// Items from a recycled row go back into the pool before the row is refilled.
		for (int i=0; i<ll.getChildCount(); ++i) 
			mViewPool.add(ll.getChildAt(i));
		ll.removeAllViews();

		
		// TODO : 싱크 이슈 - 그리드 스크롤 도중에, 데이타셋이 반토막났을때는??? 
		int cntInRow = getItemCountInRow();
		// The last row may be short: with 10 items, 4 columns and position 2, min(4, 10-8)=2
		// items.
		for (int i=0, cnti = Math.min(cntInRow, mAdapter.getCount()-position*cntInRow); i < cnti; ++i) {
			// poll returns null when the pool is empty, so the wrapped adapter then creates a new
			// view.
			View item = mViewPool.poll();
			item = mAdapter.getView(position*cntInRow+i, item, ll);
			ll.addView(item);
			
			
			
			// addView replaces params the row does not accept with LinearLayout.LayoutParams,
			// which this cast relies on.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();


			if (mSpaceX == SPACEX_AUTO) {

				// TODO : 싱크 이슈 - 스크롤도중에 간격이 틀릴수 있나?
				if (cntInRow > 1) {
					
					// Leftover width per item is split into left and right margins: width 500,
					// item 110 and 4 columns give (500-440)/4=15, so 7 left and 8 right. With one
					// column the item gets weight 1 instead and takes the row's spare width.
					int space = Math.max(0, getWidth()-getItemWidth()*cntInRow);
					space /= cntInRow;


					lp.weight = 0.0f;
					lp.leftMargin = space / 2;
					lp.rightMargin = space - lp.leftMargin;
				}
				else
					lp.weight = 1.0f;
			} // spx-x
			else {

				// With fixed spacing the gap is only a right margin and is 0 after the last item,
				// so the row ends flush.
				lp.weight = 0.0f;
				if (i == cnti-1)
					lp.rightMargin = 0;
				else
					lp.rightMargin = mSpaceX;
			}
			
			
		}
		return convertView;
	}

	
}
