package com.obbetia.webSDK.factory;

import com.obbetia.webSDK.utils.EntryPointEnum;

/**
 * Builds the catalogue service clients (Resource, Search) for one host, each over an entity class.
 */
public class WebComplexFactory {
	private final String host;

	private WebComplexFactory(String host) {
		this.host = host;
	}

	public static WebComplexFactory getInstance(String host) {
		return new WebComplexFactory(host);
	}

	public static WebComplexFactory getInstance(EntryPointEnum entryPoint) {
		return new WebComplexFactory(entryPoint.getHost());
	}

	public <T> T getClassInstance(Class<T> serviceClass, Class<?> entityClass) throws Exception {
		return serviceClass.getConstructor(String.class, Class.class).newInstance(host, entityClass);
	}
}
