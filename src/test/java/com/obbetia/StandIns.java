package com.obbetia;

import com.obbetia.standin.server.ContentServer;
import com.obbetia.standin.server.LogCollector;

import java.io.IOException;
import java.net.BindException;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Host wiring for tests: the stand-in servers on the fixed ports the code names (content on 80 for the live
 * portal and the update host, the log server on 50026), started once and left running for the JVM. A port held
 * by another process is waited for.
 */
public final class StandIns {
	private static boolean content, log;

	private StandIns() {
	}

	public static synchronized void contentOn80() throws Exception {
		content = own(content, 80, () -> ContentServer.start(80));
	}

	public static synchronized void logServer() throws Exception {
		log = own(log, 50026, () -> {
			LogCollector.start(50026);
			return 50026;
		});
	}

	private static boolean own(boolean started, int port, Callable<Integer> start) throws Exception {
		if (started && listening(port))
			return true;
		for (int i = 0;; i++)
			try {
				start.call();
				return true;
			} catch (BindException busy) {
				if (i == 300)
					throw busy;
				Thread.sleep(100);
			}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
