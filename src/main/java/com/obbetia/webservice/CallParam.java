/*
 * Holds one named, untyped argument; both fields are public and mutable.
 */
package com.obbetia.webservice;

/**
 * 远程调用的一个参数：名称与值
 */
public class CallParam {
	public String name;
	public Object value;

	public CallParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
