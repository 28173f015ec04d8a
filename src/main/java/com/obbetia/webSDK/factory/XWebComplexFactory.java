package com.obbetia.webSDK.factory;

/**
 * Builds the user service clients (CollectionService, HistoryService) for one host.
 */
public class XWebComplexFactory {
	private final String host;

	private XWebComplexFactory(String host) {
		this.host = host;
	}

	public static XWebComplexFactory getInstance(String host) {
		return new XWebComplexFactory(host);
	}

	public <T> T getClassInstance(Class<T> serviceClass) {
		try {
			return serviceClass.getConstructor(String.class).newInstance(host);
		} catch (Exception e) {
			throw new IllegalArgumentException("no service " + serviceClass.getName(), e);
		}
	}
}
