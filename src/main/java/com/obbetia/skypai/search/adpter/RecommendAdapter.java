package com.obbetia.skypai.search.adpter;

import android.content.Context;

import java.util.List;

/**
 * The suggested titles shown while typing a search, one row each (the list is the caller's); rows as in
 * HistoryAdapter.
 */
public class RecommendAdapter extends HistoryAdapter {

	public RecommendAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
