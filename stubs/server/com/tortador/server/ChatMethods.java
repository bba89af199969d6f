/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): chat messages and chats.
 */
package com.tortador.server;

public class ChatMethods {
	private final FakeServer server;

	ChatMethods(FakeServer server) {
		this.server = server;
	}
}
