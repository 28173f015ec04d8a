package com.obbetia.skypai.search.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.skypai.R;

import java.util.List;

/**
 * The search history words, one row each (the list is the caller's, changed in place).
 */
public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;

	public HistoryAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_list_item)).setText(mList.get(position));
		return convertView;
	}
}
