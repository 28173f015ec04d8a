package com.obbetia.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * JSON helper over fastjson. The parse methods return null for null, empty or invalid text.
 */
public class SkyJSONUtil {
	private static final SkyJSONUtil instance = new SkyJSONUtil();

	public static SkyJSONUtil getInstance() {
		return instance;
	}

	public String compile(Object object) {
		return JSON.toJSONString(object);
	}

	public <T> T parseObject(String text, Class<T> clazz) {
		try {
			return isEmpty(text) ? null : JSON.parseObject(text, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	public <T> T parseObject(String text, TypeReference<T> type) {
		try {
			return isEmpty(text) ? null : JSON.parseObject(text, type);
		} catch (Exception e) {
			return null;
		}
	}

	public <T> List<T> parseArray(String text, Class<T> clazz) {
		try {
			return isEmpty(text) ? null : JSON.parseArray(text, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
