/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): profiles, photos, likes and friend requests.
 */
package com.tortador.server;

public class ProfileMethods {
	private final FakeServer server;

	ProfileMethods(FakeServer server) {
		this.server = server;
	}
}
