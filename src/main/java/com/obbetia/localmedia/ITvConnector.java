/*
 * Declares operations for searching for, connecting to and logging in to a remote endpoint, and
 * for sending it commands, mouse input and info queries. Implementations report back through the
 * nested ConnectionListener: search results with a count, additions, removals, connection changes,
 * received info and Wi-Fi state.
 */
package com.obbetia.localmedia;

import java.util.ArrayList;

public interface ITvConnector {
	
	public interface ConnectionListener {
		int WIFI_STATE_DISABLE = 0;
		int WIFI_STATE_ENABLE = 1;
		
		void onInterrunpted();
		void onSearchFinished(ArrayList<String> list, int usb_tv_count);
		void onAdd(String name);
		void onRemove(String name);
		void onReceiveInfo(String type, String cmd);
		void onWifiStateChanged(int state);
		
		void onConnected(String name);
		void onConnectFailed();
		void onDisConnected();
		
		/**
		 * The only listener method with a result, letting the implementation pull information from
		 * the listener.
		 */
		String onQueryInfo(String type);
	}
	
	void setListener(ConnectionListener listener);
	void check(String apName);
	void connect(String apName);
	boolean connectDefault();
	void login(String name, String psw);
	void disConnect();
	void switchTo(String sp);
	void executeCommand(String cmdType, String content);
	void changeSensor(String SprotocolName, String input);
	void controlMouse(String cmd, String param);
	void getInfo(String info_type);
	void start(int port);
	
	int getSpCount();
	ArrayList<String> getSpNames();
	boolean hasSp();
	boolean isConnected();
	boolean isValidNetwork();
	String getHome();
	String getConnected();
	void setConnected(boolean connected);
	void setNoConnected();
}
