/*
 * Receives the asset name of the emoticon a user tapped.
 */
package com.tortador.emoticons;

public interface EmoticonListener {
	void onEmoticonSelected(String emoticon);
}
