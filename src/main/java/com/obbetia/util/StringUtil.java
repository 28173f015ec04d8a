/*
 * Holds shared string constants and small helpers for validity checks, lenient number parsing and
 * trimming a caller-chosen character set. The four find helpers are thin wrappers over findOf,
 * fixing the direction and match mode, and trim combines the two "not of" searches.
 */
package com.obbetia.util;

@SuppressWarnings(value = { "all" })
public final class StringUtil {
	public final static String MIDIA_TITTLE = "midia_tittle";
	public final static String MIDIA_ICON = "midia_icon";
	public final static String MIDIA_SUMMARY = "midia_summary";
	public final static String LOCAL_RESOURCE_PAGE_CHANGE = "com.localresource.page.change";
	public final static String PLUGIN_UPDATE_ACTION = "com.obbetia.skyclientcenter.action.PLUGIN_UPDATE";
	public final static String MR_DEVICE_FOUND = "com.obbetia.skyclientcenter.action.MR_DEVICE_FOUND";
	public final static String SKY_DEVICE_FOUND = "com.obbetia.skyclientcenter.action.SKY_DEVICE_FOUND";
	public final static String DEVICE_CONNECT_CHANGE = "com.obbetia.skyclientcenter.action.DEVICE_CONNECT_CHANGE";
	public static final String GET_SECOND_SCREEN_INFOR_ACTION = "com.obbetia.skyclientcenter.action.GET_SECOND_SCREEN_INFOR";
    public static final String SECOND_SCREEN_INFOR_CHANGED_ACTION = "com.obbetia.skyclientcenter.action.SECOND_SCREEN_INFOR_CHANGED";
	public final static String CIRCLR_NEWMSG_NUM = "newMsgNum";
	public final static String PLAYER_CONTROLLER_CHANGED_ACTION = "com.obbetia.skyclientcenter.action.PLAYER_CONTROLLER_CHANGED";
	public final static String PLAYER_CONTROLLER_VISIBLE = "player_controller_visible";
	public final static String DESC_ORDER = " id DESC";
	public final static String ADD_OR_CANCEL_CIRCLE_ACTION = "intent.action.CIRCLE_NUM_CHANGE";
	public final static String CIRCLR_UPDATE_NEWMSG_OVER_ACTION = "intent.action.CIRCLE_UPDATE_NEWMSG_OVER";
	public final static String CIRCLR_UPDATE_OVER_ACTION = "intent.action.CIRCLE_UPDATE_OVER";
	public final static String ADD_OR_CANCEL_ATTENTION_ACTION = "intent.action.ATTENTION_NUM_CHANGE";
	public final static String ATTENTION_UPDATE_OVER_ACTION = "intent.action.ATTENTION_UPDATE_OVER";
	public final static String FAVORITE_UPDATE_OVER_ACTION = "intent.action.FAVORITE_UPDATE_OVER";
	public final static String ACCOUNT_CHANGE_ACTION = "intent.action.ACCOUNT_CHANGE";
	public final static String RESERVE_UPDATE_OVER_ACTION = "intent.action.RESERVE_UPDATE_OVER";
	public final static String RESERVE_WAKE_UP_ACTION = "intent.action.RESERVE_WAKE_UP";
	public final static String HOME_UPDATE_START_ACTION = "intent.action.HOME_UPDATE_START";
	public final static String HOME_UPDATE_END_ACTION = "intent.action.HOME_UPDATE_END";
	
	
	/**
	 * 有效性判断
	 * 
	 * @param inString
	 * @return
	 */
	public final static boolean hasData(String inString) {
		// Whitespace-only strings count as data here.
		if (inString == null || inString.length() <= 0)
			return false;
		return true;
	}

	/**
	 * 获取数字数值
	 * 
	 * @param strText
	 * @return
	 */
	public final static int toInteger(String strText) {
		try {
			// A null, non-numeric or out-of-range text such as "3000000000" is logged and yields
			// 0, so 0 is also the error value.
			return Integer.parseInt(strText);
		} catch (Exception ex) {
			Debug.warning(ex); // 错误记录
			return 0;
		}
	}

	/**
	 * 获取数字数值
	 * 
	 * @param strText
	 * @return
	 */
	public final static long toLong(String strText) {
		try {
			return Long.parseLong(strText);
		} catch (Exception ex) {
			Debug.warning(ex); // 错误记录
			return 0;
		}
	}

	/**
	 * 首位置查找
	 * 
	 * @param strText
	 * @param strChars
	 * @param begin
	 * @param end
	 * @param addPos
	 * @param eq
	 * @return
	 */
	public final static int findOf(String strText, String strChars, int begin, int end, int addPos, boolean eq) {
		// A step of 0 would never advance, so it is rejected up front.
		if (addPos == 0)
			return -1;
		int charCount = strChars.length(); // 字符个数
		char strc, charc; // 字符
		// Walks from begin to end inclusive, forward when addPos is positive and backward when
		// negative; begin and end must be valid indices. An empty strText passes end -1 forward
		// (or begin -1 backward), so the loop never runs and -1 is returned.
		for (int n = begin; addPos > 0 ? end >= n : n >= end; n += addPos) {
			strc = strText.charAt(n); // 获取字符
			// An empty strChars makes the inner loop run zero times, so both modes return -1.
			int noEqualCount = 0; // 不相等个数
			for (int i = 0; i < charCount; i++) {
				charc = strChars.charAt(i);
				if (eq) {
					if (strc == charc)
						return n;
				} else {
					// In not-equal mode a position matches only when its char differs from every
					// char in strChars. Example: findFirstNotOf("  ab", " ") skips indices 0 and
					// 1, then at index 2 'a' gives one mismatch out of one and returns 2.
					if (strc != charc) // 不相等
						noEqualCount++;
					if (noEqualCount == charCount) // 找到了
						return n;
				}
			}
		}
		return -1;
	}

	/**
	 * 首位置相等查找
	 * 
	 * @param strText
	 * @param strChars
	 * @return
	 */
	public final static int findFirstOf(String strText, String strChars) {
		// Index of the first char that appears in strChars, or -1.
		return findOf(strText, strChars, 0, strText.length() - 1, 1, true);
	}

	/**
	 * 首位置不相等查找
	 * 
	 * @param strText
	 * @param strChars
	 * @return
	 */
	public final static int findFirstNotOf(String strText, String strChars) {
		return findOf(strText, strChars, 0, strText.length() - 1, 1, false);
	}

	/**
	 * 尾位置相等查找
	 * 
	 * @param strText
	 * @param strChars
	 * @return
	 */
	public final static int findLastOf(String strText, String strChars) {
		// Scans backward from the last index to 0.
		return findOf(strText, strChars, strText.length() - 1, 0, -1, true);
	}

	/**
	 * 尾位置不相等查找
	 * 
	 * @param strText
	 * @param strChars
	 * @return
	 */
	public final static int findLastNotOf(String strText, String strChars) {
		return findOf(strText, strChars, strText.length() - 1, 0, -1, false);
	}

	/**
	 * 字符修理
	 * 
	 * @param strText
	 * @param strSpaces
	 * @return
	 */
	public final static String trim(String strText, String strSpaces) {
		int firstPos = StringUtil.findFirstNotOf(strText, strSpaces);
		// No position: the text is all trim chars, or the trim set is empty and finds none.
		String trimString = strSpaces.length() > 0 ? "" : strText;
		if (firstPos >= 0) {
			trimString = strText.substring(firstPos, strText.length());
			// The search runs on the already cut string, so lastPos is relative to it. Its first
			// char is not a trim char, so lastPos is always at least 0 here. Example:
			// trim("--ab-c--", "-") cuts to "ab-c--", finds lastPos 3, and returns "ab-c".
			int lastPos = StringUtil.findLastNotOf(trimString, strSpaces);
			if (lastPos >= 0) {
				trimString = trimString.substring(0, lastPos + 1);
			}
		}
		return trimString;
	}

}
