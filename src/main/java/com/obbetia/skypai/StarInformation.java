/*
 * Fetches a star's metadata text from a web service during construction and reduces it to one
 * fastjson object, which the getters read. The reply must begin with a fixed command prefix, and
 * its sixth ';'-separated field carries a JSON object whose binfo member holds the details. A
 * reply that fails these checks leaves a placeholder object with an empty namenow, so object is
 * set on every path that returns normally. Each getter returns 无 when its key is missing.
 */
package com.obbetia.skypai;

import com.alibaba.fastjson.JSONObject;
import com.obbetia.webservice.aitv.EXTAITV;

/**
 * 解析明星信息元数据
 *
 */
public class StarInformation {
	JSONObject object = null;
	/**
	 * The service host is read from the skypai.star.host system property when the instance is
	 * created, with a fixed default when the property is unset.
	 */
	EXTAITV ai = new EXTAITV("http://" + System.getProperty("skypai.star.host", "127.0.0.1") + "/webservices/webservice_ep.php");
	String starInfo = null;
	String info = null;
	String[] starStrings;
	
	public StarInformation(String starInfo) {
		this.starInfo = starInfo;
		info = ai.getStarInfo(starInfo);
		// The marker holds five ';' separators, so after the split below, index 5 is the field
		// that starts with the marker's trailing star= part and continues with the reply's data.
		int index = info.indexOf("@str:tx=请稍等;pa=@str:keyword%3D;ca=SKY_APP;ob=com.obbetia.androidstarviewer;op=open;star=");
		// Only a reply that starts exactly with the marker is parsed; an absent marker (-1) or one
		// found later in the text both fall back to the placeholder.
		if (index != 0) {
			object = JSONObject.parseObject("{\"namenow\":\"\"}");
			return;
		}
		// The sixth ';' field must exist; with fewer fields the next line throws. A field without
		// a '{' gives an empty object text, which falls back below.
		starStrings = info.split(";");
		int brace = starStrings[5].indexOf("{");
		// The JSON text runs only up to the next ';', because split cut the reply there.
		String binfoString = brace < 0 ? "" : starStrings[5].substring(brace);
		// No object, or a truncated one without a closing brace, is treated as no result.
		if (!binfoString.endsWith("}")) {
			object = JSONObject.parseObject("{\"namenow\":\"\"}");
			return;
		}
    	// The parsed object must carry a binfo key; its value is turned back into JSON text so an
    	// empty array can be told apart from a detail object.
    	String detailString = JSONObject.parseObject(binfoString).get("binfo").toString();
    	if (detailString.equals("[]")) {
    		object = JSONObject.parseObject("{\"namenow\":\"\"}");
    		return;
    	}
    	object = JSONObject.parseObject(detailString);
	}
	//以下各方法，可用来获取明星各方面的信息
	public String getNamenow() {
		// Example: with the placeholder object, getNamenow returns the empty string, while every
		// other getter finds no key and returns 无.
		return (object.get("namenow") == null || object.get("namenow").toString() == null) ? "无" : object.get("namenow").toString();
	}
	public String getNamebefore() {
		return (object.get("namebefore") == null || object.get("namebefore").toString() == null) ? "无" : object.get("namebefore").toString();
	}
	public String getNameenglish() {
		return (object.get("nameenglish") == null || object.get("nameenglish").toString() == null) ? "无" : object.get("nameenglish").toString();
	}
	public String getJob() {
		return (object.get("job") == null || object.get("job").toString() == null) ? "无" : object.get("job").toString();
	}
	public String getSex() {
		return (object.get("sex") == null || object.get("sex").toString() == null) ? "无" : object.get("sex").toString();
	}
	public String getCountry() {
		return (object.get("country") == null || object.get("country").toString() == null) ? "无" : object.get("country").toString();
	}
	public String getArea() {
		return (object.get("area") == null || object.get("area").toString() == null) ? "无" : object.get("area").toString();
	}
	public String getBirthday() {
		return (object.get("birthday") == null || object.get("birthday").toString() == null) ? "无" : object.get("birthday").toString();
	}
	public String getFaith() {
		return (object.get("faith") == null || object.get("faith").toString() == null) ? "无" : object.get("faith").toString();
	}
	public String getStar() {
		return (object.get("star") == null || object.get("star").toString() == null) ? "无" : object.get("star").toString();
	}
	public String getHometown() {
		return (object.get("hometown") == null || object.get("hometown").toString() == null) ? "无" : object.get("hometown").toString();
	}
	public String getHeight() {
		return (object.get("height") == null || object.get("height").toString() == null) ? "无" : object.get("height").toString();
	}
	public String getWeight() {
		return (object.get("weight") == null || object.get("weight").toString() == null) ? "无" : object.get("weight").toString();
	}
	public String getBlood() {
		return (object.get("blood") == null || object.get("blood").toString() == null) ? "无" : object.get("blood").toString();
	}
	public String getMeasurement() {
		return (object.get("measurement") == null || object.get("measurement").toString() == null) ? "无" : object.get("measurement").toString();
	}
	public String getSchool() {
		return (object.get("school") == null || object.get("school").toString() == null) ? "无" : object.get("school").toString();
	}
	/**
	 * Reads the key spelled favorate.
	 */
	public String getFavourite() {
		return (object.get("favorate") == null || object.get("favorate").toString() == null) ? "无" : object.get("favorate").toString();
	}
	public String getFamily() {
		return (object.get("family") == null || object.get("family").toString() == null) ? "无" : object.get("family").toString();
	}
}
