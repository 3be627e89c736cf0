/*
 * Passed to AppSdk.AppInitInterface; Success receives a message text.
 */
package com.zaltaro.common;

public interface AppInitListener {
	void Success(String msg);
}
