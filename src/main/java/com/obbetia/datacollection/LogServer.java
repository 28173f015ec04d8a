/*
 * Asks the log server's HTTP endpoint which host and port to send logs to. getServer form-encodes
 * the fields of a LogServerParams into a POST, runs it with a new DefaultHttpClient, and returns
 * the response body only on status 200. The single instance is created on first use, and
 * LogPackImpl calls it from a background thread and parses the result as "host:port".
 */
package com.obbetia.datacollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LogServer {

	private static LogServer instance = null;
	private static final String uri = "http://logserver.example:50026";

	private LogServer() {
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static LogServer getInstace() {
		if (instance == null) {
			instance = new LogServer();
		}
		return instance;
	}

	public String getServer(LogServerParams logServerParams) {
		// 定义HttpPost对象
		HttpPost httpRequest = new HttpPost(uri);
		// 设置post的参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String cmd = String.valueOf(logServerParams.getCmd());
		params.add(new BasicNameValuePair("cmd", cmd));
		// The token is built before the seqno parameter because getToken reads the counter and
		// getSeqno then advances it, so both carry the same number; swapping the lines would make
		// them differ by one.
		params.add(new BasicNameValuePair("token", logServerParams.getToken()));
		params.add(new BasicNameValuePair("svctype", logServerParams.getSvctype()));
		params.add(new BasicNameValuePair("seqno", String.valueOf(logServerParams.getSeqno())));
		params.add(new BasicNameValuePair("deviceid", logServerParams.getDeviceid()));
		params.add(new BasicNameValuePair("ver", logServerParams.getVer()));
		// 设置http post参数
		HttpResponse httpResponse = null;
		String result = null;
		try {
			// Any failure, including a non-200 status, leaves result null; exceptions are caught
			// and passed to Logger.i, whose body is empty.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 取得HttpResponse
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 若状态码为200 OK
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出返回字符串 
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			Logger.i("server, ClientProtocolException = " + e.getMessage());
		} catch (IOException e) {
			Logger.i("server, IOException = " + e.getMessage());
		} catch (Exception e) {
			Logger.i("server, Exception = " + e.getMessage());
		}
		Logger.i("server, result = " + result);
		return result;
	}

	/**
	 * Sample lookup with a service type and a device id, printing whatever the server returns or
	 * null.
	 */
	public static void main(String[] args) {
		LogServerParams param = new LogServerParams("100","1234567890abcdef");
		String server = LogServer.getInstace().getServer(param);
		System.out.println(server);
	}
}
