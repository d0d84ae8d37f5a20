/*
 * Flattens several sections into one adapter list, each section being one header row from a shared
 * ArrayAdapter followed by the rows of its own item adapter. Each position lookup walks the
 * sections in order, subtracting each section's size (items plus one header) until the position
 * falls inside one. setHeaderListAdapter must be called before addSection or notifyDataSetChanged,
 * as both use the header adapter directly.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SSSectionedGridAdapter extends BaseAdapter {
	public static final int TYPE_SECTION_HEADER = 0;
	public static final int TYPE_GRIDVIEW = 1;
	ArrayList<BaseAdapter> mItemAdapters = new ArrayList<BaseAdapter>();
	ArrayAdapter<Object> mHeaders = null;

	public SSSectionedGridAdapter(Context context) {
	}

	public void setHeaderListAdapter(ArrayAdapter<Object> headerAdapter) {
		mHeaders = headerAdapter;
	}
	
	/**
	 * Header i and item adapter i are added together, so header index matches section index; the
	 * resource id is stored as a boxed Integer.
	 */
	public void addSection(int headerResID, BaseAdapter adapter) {
		mHeaders.add(headerResID);
		mItemAdapters.add(adapter);
	}
	
	public void addSection(Object item, BaseAdapter adapter) {
		mHeaders.add(item);
		mItemAdapters.add(adapter);
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Each section adds its item count plus one header: sections of 3 and 0 items give 4 + 1 = 5.
	 */
	public int getCount() {
		int total = 0;
		for (int i = 0; i < mItemAdapters.size(); i++) {
			BaseAdapter adapter = mItemAdapters.get(i);
			total += adapter.getCount() + 1;
		}
		return total;
	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Trace with sections of 3 and 2 items: position 4 is not below 4, drops to 0 in the second
	 * section, and is that section's header; positions past the end return -1.
	 */
	public int getItemViewType(int position) {
		for (int i = 0; i < mItemAdapters.size(); i++) {
			BaseAdapter adapter = mItemAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER; 
			if (position < size)
				return TYPE_GRIDVIEW;
			position -= size;
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Headers are never enabled; an item row defers to its section adapter at position minus the
	 * header row.
	 */
	public boolean isEnabled(int position) {
		if (getItemViewType(position) != TYPE_SECTION_HEADER) {
			for (int i = 0; i < mItemAdapters.size(); i++) {
				BaseAdapter adapter =mItemAdapters.get(i);
				int size = adapter.getCount() + 1;
				if (position < size)
					return adapter.isEnabled(position - 1);
				position -= size;
			}
			return true;
		}
		return false;
	}

	/**
	 * Header rows come from the header adapter by section index, item rows from the section
	 * adapter shifted by one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < mItemAdapters.size(); i++) {
			BaseAdapter adapter =mItemAdapters.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return mHeaders.getView(i, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
	

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Forwards the change to every section adapter and the header adapter before notifying this
	 * adapter's own observers.
	 */
	public void notifyDataSetChanged() {
		for (int i = 0; i < mItemAdapters.size(); i++) {
			BaseAdapter adapter =mItemAdapters.get(i);
			adapter.notifyDataSetChanged();
		}
		mHeaders.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
}
