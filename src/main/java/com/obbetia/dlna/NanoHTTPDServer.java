/*
 * Wraps NanoHTTPD so that construction already opens the socket, and every request goes to
 * DlnaRequestHandler.
 */
package com.obbetia.dlna;

import android.util.Log;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/** The phone's media server: listens on all interfaces from construction on, answers through the handler. */
public class NanoHTTPDServer extends NanoHTTPD {

	private final DlnaRequestHandler handler;

	/** Binds the port and starts serving; throws when the port cannot be had. */
	public NanoHTTPDServer(int port, DlnaRequestHandler handler) throws IOException {
		super(port);
		this.handler = handler;
		// Daemon threads, so the listener does not keep the process alive on its own.
		super.start(SOCKET_READ_TIMEOUT, true);
	}

	/** Serves again after stop(); does nothing while serving. */
	@Override
	public void start() {
		if (isAlive())
			return;
		try {
			// A failure to bind again is only logged; callers can tell only through isAlive().
			super.start(SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			Log.e("NanoHTTPDServer", "cannot listen on " + getListeningPort(), e);
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		return handler.serve(session);
	}
}
