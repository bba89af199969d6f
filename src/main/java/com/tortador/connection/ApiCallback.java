/*
 * Receives a request's response text, and a notice when the request starts.
 */
package com.tortador.connection;

public interface ApiCallback {
	void onResult(String result);
	void onProgress();
}
