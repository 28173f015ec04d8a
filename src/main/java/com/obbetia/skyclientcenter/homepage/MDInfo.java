/*
 * Fills a detail view with a media item's title, score, director, actor, area and description. The
 * constructor only stores the activity and the media, and init must be called with a view that
 * contains the six text views. The title and score are set only when they are non-empty, so
 * otherwise the layout's own text stays. The other four fields always get their resource label,
 * followed by the value or a "暂无" placeholder when it is null or empty.
 */
package com.obbetia.skyclientcenter.homepage;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skypai.R;
import com.obbetia.webSDK.webservice.resource.Media;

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
			// The score is shown with a "分" suffix, e.g. "8.5" becomes "8.5分".
			score.setText(mMedia.score + "分");
		}
		// Here the emptiness test uses length, which for a String has the same effect as the
		// equals("") check above.
		if(mMedia.director != null && mMedia.director.length() != 0){
			director.setText(mContext.getResources().getString(R.string.director) + mMedia.director);
		}else {
			director.setText(mContext.getResources().getString(R.string.director) + "暂无");
		}
		if(mMedia.actor != null && mMedia.actor.length() != 0){
			actor.setText(mContext.getResources().getString(R.string.actor) + mMedia.actor);
		}else {
			actor.setText(mContext.getResources().getString(R.string.actor) + "暂无");
		}
		if(mMedia.area != null && mMedia.area.length() != 0){
			area.setText(mContext.getResources().getString(R.string.area) + mMedia.area);
		}else {
			area.setText(mContext.getResources().getString(R.string.area) + "暂无");
		}
		if(mMedia.description != null && mMedia.description.length() != 0){
			description.setText(mContext.getResources().getString(R.string.description) + mMedia.description);
		}else {
			description.setText(mContext.getResources().getString(R.string.description) + "暂无");
		}
		
	}
	
}
