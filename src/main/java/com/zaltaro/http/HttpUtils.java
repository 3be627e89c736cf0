/*
 * Returns a response body's stream unread, turning an IOException into an unchecked
 * IllegalStateException.
 */
package com.zaltaro.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class HttpUtils {

	public static InputStream getInputStreamResponse(HttpResponse response) {
		try {
			return response.getEntity().getContent();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
