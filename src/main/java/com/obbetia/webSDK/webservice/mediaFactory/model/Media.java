/*
 * Holds one media record with a fixed type id. Fields tagged ContidionField are annotated
 * separately from the plain descriptive, segment, price, source and image fields. getImage returns
 * the URL of the first image whose type, style and size all match the given filters.
 */
package com.obbetia.webSDK.webservice.mediaFactory.model;

import com.obbetia.api.BaseModel;
import com.obbetia.api.ContidionField;

import java.util.List;

public class Media extends BaseModel {
	public static String getTypeID() {
		return "0001";
	}

	@ContidionField
	public String title;

	@ContidionField
	public String year;
	@ContidionField
	public String area;
	@ContidionField
	public String actor;
	@ContidionField
	public String category_id;
	@ContidionField
	public String director;
	@ContidionField
	public String classfication;

	public String score; // 评分
	public String id;
	public String category_name;

	public int segment;
	public int total_segment;
	public int collection;
	public int current_segment;
	
	public String segment_title;
	public String producer;// 制作人
	public String script_writer;// 编剧
	public String anchorperson;
	public String product_company;
	public String publish_company;
	public String description;
	public String release_date;
	public Price prices;
	public String is3d;
	public String alias;
	public List<VideoUrl> sources;
	public List<ImageUrl> images;

	public String getImage(String type, String style, String size) {
		try {
			if (images == null || images.size() <= 0)
				return null;

			// A missing filter becomes the concatenated string forms of every enum value, so any
			// known value matches it.
			if (type == null || type.equals(""))
			{
				type = "";
				for (ImageUrl.img_type p : ImageUrl.img_type.values()) {
					type += p;
				}
			}
			if (style == null || style.equals(""))
			{
				style = "";
				for (ImageUrl.img_style p : ImageUrl.img_style.values()) {
					style += p;
				}
			}
			if (size == null || size.equals(""))
			{
				size = "";
				for (ImageUrl.img_size p : ImageUrl.img_size.values()) {
					size += p;
				}
			}
			
			// Matching uses contains, so a filter matches any value that is a substring of it, and
			// several values can be passed concatenated. Returns null when no image matches, on an
			// empty list, or after any exception.
			for (ImageUrl p : images) {
				// Images with a null url field still match and return null.
				if (p != null && p.type != null && p.style != null && p.size != null) {
					if (type.contains(p.type) && style.contains(p.style) && size.contains(p.size))
						return p.url;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
