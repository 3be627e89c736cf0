/*
 * onSuccess receives a result object, onError a numeric status code.
 */
package com.zaltaro.http;

public interface ApiRequestListener {
	void onSuccess(Object obj);

	void onError(int statusCode);
}
