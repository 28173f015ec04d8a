/*
 * Gives each tracked business one static LogPackImpl, named after its BusinessEnum constant and
 * built when the class is first used. Each public method puts its arguments into a String array in
 * a fixed order, converting ints with String.valueOf. It then hands the array to that business's
 * logger, which appends a timestamp and, at the default limit of 1, sends a packet at once on its
 * own thread. The array order is the field order in the sent line, so changing it changes the
 * record the server receives.
 */
package com.obbetia.datacollection;

/**
 * 所有需要收集的数据请以static且不重复的方式在此处定义。
 * 
 * 具体的收集方法在此处添加，注意参数的顺序 具体的业务代码位置需要文档化
 */

public class LogSubmitUtil {

	/**
	 * Constructing these six loggers together can start several server lookups before any of them
	 * has finished.
	 */
	private static LogPackImpl BJSoftwareUseInfo = new LogPackImpl(
			BusinessEnum.BJSoftwareUseInfo.toString());
	private static LogPackImpl BJHit = new LogPackImpl(
			BusinessEnum.BJHit.toString());
	private static LogPackImpl BJOnlineSearch = new LogPackImpl(
			BusinessEnum.BJOnlineSearch.toString());
	private static LogPackImpl BJSearchResult = new LogPackImpl(
			BusinessEnum.BJSearchResult.toString());
	private static LogPackImpl BJIPTV = new LogPackImpl(
			BusinessEnum.BJIPTV.toString());
	private static LogPackImpl BJRsPush = new LogPackImpl(
			BusinessEnum.BJRsPush.toString());

	/**
	 * 业务：软件运行信息
	 */
	public static void BJSoftwareUseInfo(String phoneUuid, int phoneType,
			String phoneName, String customVersion, String connectDevice,
			String softVersion, String area) {

		// Seven fields in this order, then the timestamp added by LogPackImpl.
		String[] paramArray = { phoneUuid, String.valueOf(phoneType),
				phoneName, customVersion, connectDevice, softVersion, area };
		BJSoftwareUseInfo.log(paramArray);

	}

	/**
	 * 业务：点击触发
	 */
	public static void BJHit(String phoneUuid, int module,
			String part1, String part2, int count) {

		// module and count are sent as decimal text.
		String[] paramArray = { phoneUuid, String.valueOf(module),
				part1, part2, String.valueOf(count) };
		BJHit.log(paramArray);

	}

	/**
	 * 业务：在线搜索上报
	 */
	public static void BJOnlineSearch(String phoneUuid, String hotKey,
			int isEmpty, String tip) {

		// isEmpty is passed through as an int flag in text form.
		String[] paramArray = { phoneUuid, hotKey,
				String.valueOf(isEmpty), tip };
		BJOnlineSearch.log(paramArray);
		
	}

	/**
	 * 业务：搜索结果统计
	 */
	public static void BJSearchResult(String phoneUuid, String hotKey,
			String rsName, String rsWebsite, String rsUrl) {

		// All five fields are strings and go out unchanged; a null field becomes the text "null".
		String[] paramArray = { phoneUuid, hotKey,
				rsName, rsWebsite, rsUrl };
		BJSearchResult.log(paramArray);
		
	}

	/**
	 * 业务：IPTV点播
	 */
	public static void BJIPTV(String phoneUuid, String channelName, int isSuccess) {

		// isSuccess is sent as decimal text after the channel name.
		String[] paramArray = { phoneUuid, channelName, String.valueOf(isSuccess) };
		BJIPTV.log(paramArray);

	}

	/**
	 * 业务：资源推送
	 */
	public static void BJRsPush(String phoneUuid, String rsName,
			String rsWebsite, String rsUrl, int isSuccess) {
		
		// Same resource fields as BJSearchResult but without hotKey, ending with the isSuccess
		// flag.
		String[] paramArray = { phoneUuid, rsName, rsWebsite, rsUrl, String.valueOf(isSuccess) };
		BJRsPush.log(paramArray);

	}

}
