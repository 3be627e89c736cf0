/*
 * Callback pair reporting success or failure, each with a message string.
 */
package com.zaltaro.common;

public interface ShareListener {
	void onSuccess(String msg);

	void onFail(String msg);
}
