/*
 * Holds one process-wide ITvConnector wrapper, and each interface method forwards unchanged to the
 * wrapped connector. The first getInstance call of either overload creates the shared instance and
 * fixes its connector for the life of the process. Later calls return that same object, whatever
 * they pass. If the first call is the overload without a connector, the field stays null, so
 * callers that need a real connector must make the two-argument call before any other.
 */
package com.obbetia.localmedia;

import android.content.Context;

import java.util.ArrayList;

public class TvConnectorProxy implements ITvConnector{
	/**
	 * Set only by the two-argument constructor and has no setter, so it cannot be replaced once
	 * the shared instance exists.
	 */
	private ITvConnector connector = null;
	private static TvConnectorProxy connectorProxy = null;
	private TvConnectorProxy(Context context){
	}
	private TvConnectorProxy(Context context, ITvConnector connector){
		this.connector = connector;
	}
	/**
	 * Suited for lookups after the two-argument overload has created the instance; the context
	 * argument is never stored.
	 */
	public static TvConnectorProxy getInstance(Context context){
		TvConnectorProxy proxy;
		if(connectorProxy == null){
			proxy = new TvConnectorProxy(context);
			connectorProxy = proxy;
		}
		else{
			proxy = connectorProxy;
		}
		return proxy;
	}
	/**
	 * Creates the shared instance with the given connector on the first call. When a shared
	 * instance already exists it is returned and the given connector is ignored.
	 */
	public static TvConnectorProxy getInstance(Context context, ITvConnector connector){
		TvConnectorProxy proxy;
		if(connectorProxy == null){
			proxy = new TvConnectorProxy(context, connector);
			connectorProxy = proxy;
		}
		else{
			proxy = connectorProxy;
		}
		return proxy;
	}
	@Override
	public void start(int msec) {
		// Like every override below, this adds no null check or extra logic: behaviour, threading
		// and errors are whatever the wrapped connector provides.
		connector.start(msec);
	}
	@Override
	public String getConnected() {
		return connector.getConnected();
	}
	@Override
	public ArrayList<String> getSpNames() {
		return connector.getSpNames();
	}
	@Override
	public int getSpCount() {
		return connector.getSpCount();
	}
	@Override
	public String getHome() {
		return connector.getHome();
	}
	@Override
	public boolean isConnected() {
		return connector.isConnected();
	}
	@Override
	public boolean hasSp() {
		return connector.hasSp();
	}
	@Override
	public boolean isValidNetwork() {
		return connector.isValidNetwork();
	}
	@Override
	public void setListener(ITvConnector.ConnectionListener connectionListener) {
		connector.setListener(connectionListener);
	}
	@Override
	public void connect(String ssid) {
		connector.connect(ssid);		
	}
	@Override
	public boolean connectDefault() {
		return connector.connectDefault();
	}
	@Override
	public void switchTo(String name) {
		connector.switchTo(name);
	}
	@Override
	public void disConnect() {
		connector.disConnect();
	}
	@Override
	public void executeCommand(String spname, String command) {
		connector.executeCommand(spname, command);
	}
	@Override
	public void changeSensor(String spname, String sensor) {
		connector.changeSensor(spname, sensor);
	}
	@Override
	public void controlMouse(String spname, String disCommand) {
		connector.controlMouse(spname, disCommand);
	}
	@Override
	public void check(String apName) {
		connector.check(apName);
	}
	@Override
	public void getInfo(String spname) {
		connector.getInfo(spname);
	}
	@Override
	public void login(String spname, String loginCommand) {
		connector.login(spname, loginCommand);
	}
	@Override
	public void setConnected(boolean connected) {
		connector.setConnected(connected);
	}
	@Override
	public void setNoConnected() {
		connector.setNoConnected();
	}
	
}
