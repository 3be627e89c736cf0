/*
 * Starts a payment by sending order data as a GET request to a payment gateway, pulling a link out
 * of the reply and opening it with an ACTION_VIEW intent. It can later query that order's state.
 * pay stores the order fields on the shared singleton and runs the request on an AsyncTask. Its
 * onPostExecute extracts the link, and PullWX opens it and marks Pay as paying. queryResult reuses
 * the fields from the last pay, so pay must come first. It reads the state from the reply and
 * reports "success" or "failed" to the listener stored by pay.
 */
package com.zaltaro.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zaltaro.activity.PayActivity;
import com.zaltaro.bean.OrderInfo;
import com.zaltaro.bean.XqtPayInfo;
import com.zaltaro.http.PayResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XqtWXPay {

	private final static String TAG = "XqtWXPay";

	/**
	 * Created lazily on the first getInstance call and then reused, so fields set by pay stay
	 * available to a later queryResult.
	 */
	private static XqtWXPay instance = null;
	private Activity mActivity;
	private PayResultListener mListener;

	String consumerId;
	String mhtOrderName;
	String mhtOrderAmt;
	String mhtOrderNo;
	String notifyUrl;
	String sign;
	String querySign;

	public static XqtWXPay getInstance() {
		if (instance == null) {
			instance = new XqtWXPay();
		}
		return instance;
	}

	private XqtWXPay() {

	}

	public void pay(Activity activity, XqtPayInfo payInfo,
			PayResultListener listener) {
		OrderInfo orderInfo = payInfo.getOrderInfo();

		consumerId = payInfo.getConsumerId();
		mhtOrderName = orderInfo.getDesc();
		// The amount is multiplied by 100 and turned into a string for the orderAmount parameter.
		mhtOrderAmt = orderInfo.getAmount() * 100 + "";
		mhtOrderNo = payInfo.getOrderId();
		notifyUrl = payInfo.getNotifyUrl();

		sign = payInfo.getSign();
		querySign = payInfo.getQuerySign();

		mActivity = activity;
		mListener = listener;

		Log.d("WXPay", "paystring: " + "consumerId=" + payInfo.getConsumerId()
				+ ", mhtOrderName" + orderInfo.getDesc() + ", mhtOrderAmt="
				+ orderInfo.getAmount() + ", mhtOrderNo="
				+ payInfo.getOrderId() + ", notifyUrl="
				+ payInfo.getNotifyUrl() + ", sign=" + payInfo.getSign());
		// Only notifyUrl and the order name are URI-encoded; the other values, including the
		// caller-supplied sign, go in as given.
		String index_start = "http://www.zhifuka.net/gateway/weixin/wap-weixinpay.asp?"
				+ "customerid="
				+ consumerId
				+ "&sdcustomno="
				+ mhtOrderNo
				+ "&orderAmount="
				+ mhtOrderAmt
				+ "&cardno=41"
				+ "&noticeurl="
				+ Uri.encode(notifyUrl)
				+ "&backurl=www.sampleco.example"
				+ "&mark=Desc"
				+ "&remarks="
				+ Uri.encode(mhtOrderName)
				+ "&VSystem=2"
				+ "&zftype=2"
				+ "&sign=" + sign;
		// The request runs in doInBackground, off the calling thread; the reply is handled in
		// onPostExecute.
		GetPaystrAsyncTask asyncTask = new GetPaystrAsyncTask();
		asyncTask.execute(new String[] { index_start });
	}

	/**
	 * Opens the extracted link with whatever activity handles ACTION_VIEW, then sets the paying
	 * flag on the Pay singleton.
	 */
	private void PullWX(String pay_str) {
		Uri uri = Uri.parse(pay_str);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);
		Pay.getInstance().setPaying(true);
	}

	/**
	 * Builds the query from consumerId, mhtOrderNo and querySign as they were stored by the last
	 * pay call.
	 */
	public void queryResult() {
		String url = "http://www.zhifuka.net/gateway/zx_orderquery.asp?"
				+ "customerid=" + consumerId + "&sdcustomno=" + mhtOrderNo
				+ "&mark=Desc" + "&sign=" + querySign;

		QueryResultAsyncTask task = new QueryResultAsyncTask();
		task.execute(new String[] { url });
	}

	/**
	 * 
	 * @param url
	 *            向服务器请求
	 * @return 返回的信息
	 */
	public String ServerToClient(String url) {
		// An empty string is returned for a non-200 status or any exception, and both tasks treat
		// an empty result as "failed".
		String result = "";
		try {
			// 实例化URL
			URL mURL = new URL(url);
			// 建立http连接
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			// 设置请求方式
			conn.setRequestMethod("GET");
			// 如果返回值正常,数据在网络中是以流的形式得到服务端返回的数据
			if (conn.getResponseCode() == 200) {
				InputStream inSream = conn.getInputStream();
				// The reply body is decoded as GB2312.
				result = readData(inSream, "GB2312");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * @param inSream
	 *            获得的数据流
	 * @param char_set
	 *            数据流的编码格式
	 * @return 返回读取的数据
	 * @throws Exception
	 */
	public String readData(InputStream inSream, String char_set)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies the stream in 1024-byte chunks until read returns -1.
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}

		byte[] data = outStream.toByteArray();// 网页的二进制数据
		outStream.close();
		inSream.close();

		return new String(data, char_set);
	}

	class GetPaystrAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return ServerToClient(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "result=" + result);
			if (TextUtils.isEmpty(result)) {
				mListener.onResult("failed");
			} else {
				// From a reply containing `<item name="url" value="X" /></items></fill>`, the text
				// X between the two markers becomes the link to open.
				String index_start = "<item name=\"url\" value=\"";
				String index_end = "\" /></items></fill>";
				String pay_str;
				// A missing start marker fails here. A missing end marker makes indexOf return -1,
				// so substring throws, and that is caught below and also reported as "failed".
				if (result.indexOf(index_start) < 0) {
					mListener.onResult("failed");
					return;
				}
				try {
					pay_str = result.substring(
							result.indexOf(index_start) + index_start.length(),
							result.indexOf(index_end));
				} catch (Exception e) {
					mListener.onResult("failed");
					return;
				}
				Log.i(TAG, "pay_str=" + pay_str);
				PullWX(pay_str);
			}
		}

	}

	class QueryResultAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return ServerToClient(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "query result=" + result);
			if (TextUtils.isEmpty(result)) {
				mListener.onResult("failed");
			} else {
				// The state value sits between these markers; any substring exception is reported
				// as "failed" and the loading view is closed.
				String index_start = "<item name=\"state\" value=\"";
				String index_end = "\" /><item name=\"sd51no";
				String query_result;
				try {
					query_result = result.substring(
							result.indexOf(index_start) + index_start.length(),
							result.indexOf(index_end));
				} catch (Exception e) {
					mListener.onResult("failed");
					if (PayActivity.getInstance() != null) {
						PayActivity.closeLoading();
					}
					return;
				}
				Log.i(TAG, "query_result=" + query_result);
				// Only the state "1" counts as success. Every other outcome reports "failed", and
				// each branch closes the loading view when a PayActivity instance exists.
				if (TextUtils.isEmpty(query_result)) {
					mListener.onResult("failed");
					if (PayActivity.getInstance() != null) {
						PayActivity.closeLoading();
					}
				} else if (query_result.equals("1")) {
					mListener.onResult("success");
					if (PayActivity.getInstance() != null) {
						PayActivity.closeLoading();
					}
				} else {
					mListener.onResult("failed");
					if (PayActivity.getInstance() != null) {
						PayActivity.closeLoading();
					}
				}
			}
		}

	}

}
