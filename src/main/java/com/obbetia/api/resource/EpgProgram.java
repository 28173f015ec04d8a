/*
 * Holds one program entry as public String fields. Six carry @ContidionField, so toCondition()
 * keeps only ch_id, ch_name, begintime, endtime, ch_img and ch_url, whose lowercased keys equal
 * the field names.
 */
package com.obbetia.api.resource;

import com.obbetia.api.BaseModel;
import com.obbetia.api.ContidionField;

public class EpgProgram extends BaseModel {
	public String pg_name;
	public String timelong;
	public String type;
	public String subtype;
	public String year;
	public String area;
	public String lang;
	public String img;
	@ContidionField
	public String ch_id;
	@ContidionField
	public String ch_name;
	public String director;
	public String actor;
	@ContidionField
	public String begintime;
	@ContidionField
	public String endtime;
	public String pg_id;
	@ContidionField
	public String ch_img;
	@ContidionField
	public String ch_url;
	public String description;
	
	public static String GetTypeID(){
		return "00061";
	}
}
