package com.obbetia.skyclientcenter.logic;

/**
 * refreshData takes untyped varargs, so caller and implementer must agree on the count, order and
 * types of the values.
 */
public interface UICallBack {
	/**
	 * 刷新数据
	 * @param param 刷新数据
	 */
	public void refreshData(Object... param);
	
	public void register();
	
	public void unregister();
}
