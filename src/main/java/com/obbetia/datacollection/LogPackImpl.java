/*
 * Batches log lines for one business name and sends them to the log server over a plain socket.
 * The constructor starts a background lookup of the server's host and port through LogServer,
 * whose result lands in static fields shared by every instance. Each log call adds a line to the
 * LogPackByte; when the count reaches the limit the pack is copied, reset with a new sequence
 * number, and the copy is encoded and written on a new thread.
 */
package com.obbetia.datacollection;

import android.util.Log;

import com.obbetia.skypai.SkyPaiApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 日志打包类。
 * 每条日志为各字段依次用字段分隔符连接，最后加上当前时间和结束符。
 */

public class LogPackImpl {
	
	public static final String SVC_TYPE = "100";
	
	private static String SERVER_IP = "logserver.example";
	private static int SERVER_PORT = 50026;
	/**
	 * Static, so once any instance's lookup succeeds, later instances skip it; until then submit
	 * uses the default host and port.
	 */
	private static boolean hasGet = false;
	
	private LogPackByte logPack;
	private LogPackByte.LogContent logContent;
	
	private int logCountLimit = 1;
	
	// 字段分隔符
	private static final char FIELD_SEPARATOR = (char) 0x05;
	// result后的字段分隔符
	private static final char FIELD_END = (char) 0x0A;
	
	public LogPackImpl(String name) {
		initLogPack(name);
		// Several instances created before a lookup finishes can each start their own lookup.
		if (!hasGet) {
			setIpAndPort();
		}
	}
	
	private void setIpAndPort() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Expects "host:port"; a non-numeric port makes parseInt throw, which ends this
				// thread and keeps the defaults.
				String ip_port = LogServer.getInstace().getServer(new LogServerParams(SVC_TYPE, SkyPaiApplication.phoneUuid));
				if (ip_port != null) {
					String[] result = ip_port.split(":");
					if (result != null && result.length >= 2) {
						int port = Integer.parseInt(result[1]);
						if (result[0] != null && !result[0].equals("") && port > 0) {
							SERVER_IP = result[0];
							SERVER_PORT = port;			
							hasGet = true;
						}
					}
				}
			}
		}).start();		
	}
    
    private void initLogPack(String name) {
        logPack = new LogPackByte();
        logPack.client.name = name;
        clearLogPack();
    }

    private void clearLogPack() {
        // Each new batch takes the next number from the sequence shared by all LogPackByte
        // instances.
        this.logPack.client.uiSeq = this.logPack.getSeq();
        this.logPack.client.multiLogPack.logList.clear();
    }
    
    public void setLogLimit(int limit) {
    	// Accepts 1 to 99 and ignores anything else; the default of 1 sends every line in its own
    	// packet.
    	if (limit > 0 && limit < 100)
    		this.logCountLimit = limit;
    }
    
    /**
     * Joins the fields, each followed by 0x05, then appends the current milliseconds and 0x0A, so
     * {"a","b"} becomes "a", 0x05, "b", 0x05, the time, 0x0A. A null array is dropped.
     */
    public void log(String[] strings) {
    	if (strings == null)
    		return;
    	StringBuffer log = new StringBuffer();
    	for(int i = 0; i < strings.length; i ++){
    		log.append(strings[i]);
    		log.append(FIELD_SEPARATOR);
    	}
    	log.append(String.valueOf(System.currentTimeMillis()));
    	log.append(FIELD_END);
    	Log.i("collector", "---Log = " + log.toString());
    	log(log.toString());
    }

    /**
     * 添加 Log, 缓存的 Log 数目达到 logCountLimit 时提交
     */
    public void log(String log) {
    	logContent = logPack.new LogContent();
        this.logContent.setContent(log);
        logPack.client.multiLogPack.logList.add(this.logContent); 

        // The copy keeps the old sequence number and entries, and clearing afterwards gives the
        // next batch a fresh list, so the sending thread sees a fixed list.
        if (this.logPack.client.multiLogPack.logList.size() >= logCountLimit) {
            // 复制 logPack 实体后再重置，避免提交过程中其内容(List)被修改。
            final LogPackByte copy = new LogPackByte(logPack);
            clearLogPack();
            new Thread(new Runnable() {
			
                @Override
                public void run() {
                    submit(copy);
                }
            }).start();
        } 
    }

    /**
     * 提交Log到服务器
     */
    private void submit(LogPackByte logPackCopy) {
    	// Connects, encodes and writes one packet; an IOException is only logged, so the batch is
    	// lost, and the socket is closed in every case.
    	Socket socket = null;
    	try {
    		Log.i("collector", "--submit-start---ip = " + SERVER_IP + "--port = " + SERVER_PORT);
    		socket = new Socket(SERVER_IP, SERVER_PORT);
			LogPackByte.printLogList(logPackCopy);
			byte[] bytes = logPackCopy.client.encode();
			OutputStream out = socket.getOutputStream();
			out.write(bytes);
			out.flush();
			Log.i("collector", "--------------submit---ok");
			out.close();
    	} catch (IOException e) {
    		Log.e("collector", "--------------submit---exception");
			e.printStackTrace();
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
    }

}
