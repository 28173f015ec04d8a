package com.obbetia.webSDK.webservice.resource;

/**
 * 分类（专题）：id 为十进制数字串，big_logo 为海报图片地址
 */
public class Category {
	public String id;
	public String category_name;
	public String big_logo;
}
