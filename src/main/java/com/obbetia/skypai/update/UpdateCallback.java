/*
 * Listener that the update service calls with fetched version data, or with null when a newer
 * version is already stored.
 */
package com.obbetia.skypai.update;

public interface  UpdateCallback {
	public void NewVersionNotify(UpdateInfo info);
}
