package com.obbetia.skyclientcenter.homepage;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skypai.R;
import com.obbetia.webSDK.webservice.resource.Media;

/**
 * Fills the detail text fields for one Media. The Media must be non-null before init runs.
 */
public class MDInfo {
	private Activity mContext;
	private Media mMedia;
	private View view;
	
	
	private TextView title;
	private TextView score;
	private TextView director;
	private TextView actor;
	private TextView area;
	private TextView description;
	
	public MDInfo(Activity mContext,Media media) {
		this.mContext = mContext;
		this.mMedia = media;
	}
	
	/**
	 * The view must contain all six ids. Title and score are set only when non-empty, so otherwise
	 * they keep the layout's text. The other four always get their label followed by the value or
	 * the "暂无" placeholder.
	 */
	public void init(View view){
		this.view = view;
		title = (TextView)view.findViewById(R.id.title);
		score = (TextView)view.findViewById(R.id.score);
		director = (TextView)view.findViewById(R.id.director);
		actor = (TextView)view.findViewById(R.id.actor);
		area = (TextView)view.findViewById(R.id.area);
		description = (TextView)view.findViewById(R.id.description);
		
		if(mMedia.title != null && !mMedia.title.equals("")){
			title.setText(mMedia.title);
		}
		if(mMedia.score != null && !mMedia.score.equals("")){
			// Appends the unit suffix, e.g. score "8.5" shows "8.5分".
			score.setText(new StringBuilder(String.valueOf(mMedia.score)).append("分").toString());
		}
		if(mMedia.director != null && mMedia.director.length() != 0){
			director.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.director))).append(mMedia.director).toString());
		}else {
			director.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.director))).append("暂无").toString());
		}
		if(mMedia.actor != null && mMedia.actor.length() != 0){
			actor.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.actor))).append(mMedia.actor).toString());
		}else {
			actor.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.actor))).append("暂无").toString());
		}
		if(mMedia.area != null && mMedia.area.length() != 0){
			area.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.area))).append(mMedia.area).toString());
		}else {
			area.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.area))).append("暂无").toString());
		}
		if(mMedia.description != null && mMedia.description.length() != 0){
			description.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.description))).append(mMedia.description).toString());
		}else {
			description.setText(new StringBuilder(String.valueOf(mContext.getResources().getString(R.string.description))).append("暂无").toString());
		}
		
	}
	
}
