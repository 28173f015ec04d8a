/*
 * Backs a ListView of renderers with its own list, kept free of duplicates, and a selected row
 * index that is adjusted as rows are removed. Every change calls notifyDataSetChanged so the list
 * redraws.
 */
package com.obbetia.dlnacontrol;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skypai.R;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.RemoteDevice;

/** The renderers by friendly name, the selected row marked. */
public class DeviceListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<RemoteDevice> mData = new ArrayList<RemoteDevice>();
	/**
	 * Stored as a row index, so it must move whenever a row before it is removed.
	 */
	private int mSelectItem = -1;

	public DeviceListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** Adds a copy of the devices, each once. */
	public void addAll(ArrayList<RemoteDevice> devices) {
		// The passed list is copied before the loop, so the loop does not walk the caller's list
		// directly. Duplicates are judged by equals.
		if (devices != null)
			for (RemoteDevice device : new ArrayList<RemoteDevice>(devices))
				if (!mData.contains(device))
					mData.add(device);
		notifyDataSetChanged();
	}

	public void addDevice(RemoteDevice device) {
		// A device that is already listed changes nothing and triggers no redraw.
		if (!mData.contains(device)) {
			mData.add(device);
			notifyDataSetChanged();
		}
	}

	/** Removes the device; the selection follows its row, or is cleared with it. */
	public void removeDevice(RemoteDevice device) {
		int index = mData.indexOf(device);
		if (index < 0)
			return;
		mData.remove(index);
		// For example, with row 3 selected, removing row 1 moves the selection to row 2, and
		// removing row 5 leaves it at 3.
		if (index == mSelectItem)
			mSelectItem = -1;
		else if (index < mSelectItem)
			mSelectItem--;
		notifyDataSetChanged();
	}

	/**
	 * Returns the internal list itself, so changes made through it bypass notifyDataSetChanged.
	 */
	public List<RemoteDevice> getData() {
		return mData;
	}

	/** The selected row, -1 for none. */
	public int getSelectItem() {
		return mSelectItem;
	}

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and the colours are set every time so a reused row loses an earlier
		// selection's look.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.dlna_list_item, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.dlna_list_item_name);
		name.setText(mData.get(position).getDetails().getFriendlyName());
		boolean selected = position == mSelectItem;
		name.setTextColor(selected ? Color.WHITE : Color.BLACK);
		name.setBackgroundColor(selected ? Color.rgb(0x2a, 0x7a, 0xd5) : Color.TRANSPARENT);
		return convertView;
	}
}
