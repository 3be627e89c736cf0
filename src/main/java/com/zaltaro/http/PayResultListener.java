/*
 * Callback that receives a payment outcome as a single string.
 */
package com.zaltaro.http;

public interface PayResultListener {
	public void onResult(String result);
}
