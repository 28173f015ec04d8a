/*
 * Keeps the node object given to the constructor in a private field.
 */
package com.obbetia.webservice.soap;

/**
 * Table view over a node returned by a SOAP call.
 */
public class SoapDataTable {
	private Object node;

	public SoapDataTable(Object node) {
		this.node = node;
	}
}
