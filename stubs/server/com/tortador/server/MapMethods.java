/*
 * Part of the stand-in for the app's HTTP server (see FakeServer): the map: zones, seals and coins.
 */
package com.tortador.server;

public class MapMethods {
	private final FakeServer server;

	MapMethods(FakeServer server) {
		this.server = server;
	}
}
