/*
 * Runs one HTTP API call and reports the outcome to an ApiRequestListener. run() builds a request
 * for the action index and executes it on the client made in the constructor, then hands the
 * outcome to onPostExecute. A parsed response goes to onSuccess. A status other than 200, or the
 * TIMEOUT_ERROR code returned for any exception, goes to onError, and so does BUSSINESS_ERROR when
 * the outcome is null. The finally block shuts down the client's connection manager, so each
 * instance serves a single run.
 */
package com.zaltaro.http;

import android.util.Pair;

import com.zaltaro.common.AppConfig;
import com.zaltaro.common.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpApiTask extends ApiAsyncTask {
	private static final String LOGTAG = "HttpApiTask";
	/**
	 * Index into WebApi.API_URLS and API_URLS_TEST; it also chooses the request builder and is
	 * passed on to the response parser.
	 */
	private int action;

	private ApiRequestListener listener;
	/**
	 * Set only by the second constructor together with appKey; doInBackground reads it for actions
	 * outside the signed list.
	 */
	private HashMap<String, Object> parameter;
	/**
	 * Set only by the first constructor together with normalParam; doInBackground passes them to
	 * getRequest_new for the signed actions.
	 */
	private ArrayList<Pair<String, String>> signParam;
	private HashMap<String, String> normalParam;
	private String appKey;

	/**
	 * Codes passed to onError; TIMEOUT_ERROR (0) is returned for any exception during the call,
	 * not only timeouts.
	 */
	public static final int TIMEOUT_ERROR = 0;
	public static final int BUSSINESS_ERROR = 1;

	private HttpClient client;// 发送http请求
	Object result = null;// 获取响应的数据信息

	/**
	 * Kept as fields so the finally block can abort the request and drain its entity after an
	 * early return or an exception.
	 */
	HttpResponse response = null;
	HttpUriRequest request = null;

	public HttpApiTask(int action, ApiRequestListener listener,
					   ArrayList<Pair<String, String>> signParam, HashMap<String, String> normalParam) {
		this.action = action;
		this.listener = listener;
		this.signParam = signParam;
		this.normalParam = normalParam;

		// 设置连接超时和 Socket 超时，单位都是毫秒
		setHttpClient();
	}

	public HttpApiTask(int action, ApiRequestListener listener,
					   HashMap<String, Object> param, String appKey) {
		this.action = action;
		this.listener = listener;
		this.parameter = param;
		this.appKey = appKey;

		setHttpClient();
	}

	@Override
	public void run() {
		// The listener callbacks run on whichever thread calls run().
		onPostExecute(doInBackground());
	}

	private Object doInBackground() {
		String url = WebApi.API_URLS[action];
		// Test mode reads the same index from the test table, so both arrays need an entry for
		// every action used.
		if (AppConfig.getInstance().isTest()) {
			url = WebApi.API_URLS_TEST[action];
		}
		BuildConfig.Log.v(LOGTAG, "url:" + url);
		try {
			// 这些接口使用签名参数构造请求
			if (action == 5 || action == 4
					|| action == 3 || action == 7
					|| action == 1 || action == 2
					|| action == 20
					|| action == 21
					|| action == 22) {
				request = ApiRequestFactory.getRequest_new(url, action,
						signParam, normalParam);
			} else {
				request = ApiRequestFactory.getRequest(url, action, parameter,
						appKey);
			}
			response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();

			// A non-200 status is returned as a boxed Integer; for example, 404 fails handleResult
			// in onPostExecute and becomes onError(404).
			if (HttpStatus.SC_OK != code) {
				BuildConfig.Log.e(LOGTAG, "http code error:" + code);
				request.abort();
				return code;
			}
			// If handleResponse returns null, onPostExecute reports BUSSINESS_ERROR.
			result = ApiResponseFactory.handleResponse(action, response);
			return result;
		} catch (Exception e) {
			BuildConfig.Log.e(LOGTAG, "TIMEOUT_ERROR");
			e.printStackTrace();
			return TIMEOUT_ERROR;
		} finally {
			// Runs on every path, including after the early return for a bad status.
			if (request != null) {
				request.abort();
			}
			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						entity.consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * 响应API请求
	 */
	private void onPostExecute(Object result) {
		ApiRequestListener listener = this.listener;
		// 如果监听器不为空
		if (listener != null) {
			if (result == null) {
				listener.onError(HttpApiTask.BUSSINESS_ERROR);
			} else {
				// Any Integer result, whether a status from doInBackground or a value from
				// handleResponse, passes to onSuccess only when it is 200.
				if (result instanceof Integer) {
					int errcode = ((Integer) result).intValue();
					if (!handleResult(errcode)) {
						System.out.println("error code: " + errcode);
						listener.onError(errcode);
						return;
					}
				}
				listener.onSuccess(result);
			}
		}
	}

	private boolean handleResult(int errcode) {
		if (errcode == 200) {
			BuildConfig.Log.v(LOGTAG, "http code ok:" + errcode);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		BuildConfig.Log.v(LOGTAG, "onCancelled");
		// Clearing listener stops callbacks only if onPostExecute has not yet copied it into its
		// local variable.
		client.getConnectionManager().shutdown();
		listener = null;
	}

	/**
	 * 配置HttpClient属性
	 */
	private void setHttpClient() {
		// SchemeRegistry is state-less and thread-safe。
		// 注册了 https 的 443 端口
		SchemeRegistry registry = new SchemeRegistry();
		// Scheme(String name, SocketFactory factory, int port)
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Plain http on port 80 is registered alongside https on port 443.
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		HttpParams params = new BasicHttpParams();
		// The connect and socket timeouts are each 3000 ms; if either one trips, the exception
		// becomes TIMEOUT_ERROR.
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		// 连接超时
		params.setParameter("http.connection.timeout", 3000);
		// Socket 超时
		params.setParameter("http.socket.timeout", 3000);

		// The manager gets its own empty parameters, so the protocol version and timeouts take
		// effect only through the client's params.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				new BasicHttpParams(), registry);

		client = new DefaultHttpClient(manager, params);
	}

}
