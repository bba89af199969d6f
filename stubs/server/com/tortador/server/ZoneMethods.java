/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): zone profiles, offers, people, tubes and friends lists.
 */
package com.tortador.server;

public class ZoneMethods {
	private final FakeServer server;

	ZoneMethods(FakeServer server) {
		this.server = server;
	}
}
