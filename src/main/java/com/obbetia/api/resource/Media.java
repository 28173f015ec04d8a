/*
 * Holds one media item as public fields. Five are marked @ContidionField, so toCondition() emits
 * only the keys categoryid, title, director, actor and subtype. The static GetTypeID is what
 * Resource looks up by reflection to tag its remote calls.
 */
package com.obbetia.api.resource;

import com.obbetia.api.BaseModel;
import com.obbetia.api.ContidionField;

import java.util.Date;

public class Media extends BaseModel {
	
	/**
	 * The explicit name replaces the key entirely; without it the key would be category_id.
	 */
	@ContidionField(name="categoryid")
	public String Category_ID;
	public String Category;
	public String ID;
	@ContidionField
	public String Title;
	public String List_title;
	public String Description;
	@ContidionField
	public String Director;
	@ContidionField
	public String Actor;
	public String Year;
	public String focus;
	public String Url;
	public String Thumb;
	public Date Created_Date;
	public String HDUrl;
	public String SDUrl;
	public String Price;
	public String Level;
	public int Size;
	@ContidionField
	public String SubType;
	public String TimeLong;
	public String PlayUrl;
	public int Segment;
	public int Index;
	public String endSegment;
	public String maxSegment;
	public String Details;
	public String is_new;
	public String From;
	public String url_id;
	public String source;
	public String score;
	
	public String play_action;
	public String startPlayTime;
	public String endPlayTime;
	
	public static String GetTypeID(){
		return "0001";
	}
	
	public static String GetQIYIType()
	{
		return "iqiyi";
		
	}
}
