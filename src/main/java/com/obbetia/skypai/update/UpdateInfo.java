/*
 * Plain holder for one update record, filled either from the server reply or from saved
 * preferences.
 */
package com.obbetia.skypai.update;

public class UpdateInfo {
	public String user_version;
	public int update_version;
	public String download_url;
	public String update_note;
}
