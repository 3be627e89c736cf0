/*
 * Starts an in-game payment for an OrderInfo and reports the outcome to a PayResultListener. pay()
 * picks a route by payment method. Method 9 asks the server for a wallet order, and WXPay then
 * picks one of four wallet handlers by pay type. Method 8 goes straight to UnionPaySFT. Other
 * methods get an order from the server through makeOrder2 (above 2) or makeOrder (up to 2) and
 * then go to startPay. Each server listener turns its reply into a Message for a Handler made in
 * pay(). The listener and the progress dialog sit in static fields that all calls share.
 */
package com.zaltaro.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltaro.activity.PayActivity;
import com.zaltaro.bean.GetOrderResp;
import com.zaltaro.bean.HfbPayInfo;
import com.zaltaro.bean.OrderInfo;
import com.zaltaro.bean.WXPayBaseResp;
import com.zaltaro.bean.WeChatPayInfo;
import com.zaltaro.bean.WftPayInfo;
import com.zaltaro.bean.XqtPayInfo;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.CustomDialog;
import com.zaltaro.common.Utils;
import com.zaltaro.http.ApiAsyncTask;
import com.zaltaro.http.ApiRequestListener;
import com.zaltaro.http.ApiSdk;
import com.zaltaro.http.PayResultListener;

/**
 * 支付入口类
 */
public class Pay {
	public static final String PAY_RESULT_SUCCESS		= "success";
	public static final String PAY_RESULT_FAILED		= "failed";
	public static final String PAY_RESULT_CANCEL		= "cancel";
	public static final int			MSG_PAY_RESULT		= 0x1000;

	private static final int		CHANNEL_ID_LETU 	= 1;
	private static final int		CHANNEL_ID_SIKAI 	= 2;
	private static final int		CHANNEL_ID_ALIPAY 	= 3;
	private static final int		CHANNEL_ID_UNION 	= 4;
	private static final int		CHANNEL_ID_WECHAT 	= 5;
	private static final int		CHANNEL_ID_WXPAY	= 9;
	private static final int		CHANNEL_ID_UNION_SFT
														= 8;

	/**
	 * What codes for the Messages the request listeners post: -1 carries an error text in obj, and
	 * 0 carries the server reply or its OrderInfo.
	 */
	private static final int		FLAG_REQUEST_FAILED	= -1;
	private static final int		FLAG_GET_ORDER_SUCCESS
														= 0;

	private static final String	WXPAY_TYPE_WFT		= "wft";
	private static final String	WXPAY_TYPE_OFFICIAL	= "wx";
	private static final String	WXPAY_TYPE_HFB		= "hfb";
	private static final String WXPAY_TYPE_XQT		= "xqt";


	/**
	 * Shared by every call: mCallback is replaced by each pay() and read by the one-argument
	 * callback2Game and by callback2GameWechat; dialog is set by showProgress and cleared by
	 * disprogress.
	 */
	private static Pay				instance			= null;
	private static CustomDialog		dialog				= null;
	private static PayResultListener	mCallback;

	private static boolean			isWechatPaying;

	public boolean isPaying() {
		return isWechatPaying;
	}

	public void setPaying(boolean paying) {
		isWechatPaying = paying;
	}

	private Pay() {
	}

	public static Pay getInstance() {
		if (instance == null) {
			instance = new Pay();
		}

		return instance;
	}

	/**
	 * Requests a wallet order for the bill. A reply whose isResult() is true is posted with what 0
	 * and the whole WXPayBaseResp; any other reply is posted with what -1 and the server's
	 * message.
	 */
	private void getWXPayOrder(final OrderInfo orderInfo, final Handler handler) {
		ApiSdk.get().startGetWXPayOrder(orderInfo.getAmount(), orderInfo.getBillno(), orderInfo.getDesc(), orderInfo.getPayMethod(), new ApiRequestListener() {
			@Override
			public void onSuccess(Object getOrderResp) {
				WXPayBaseResp resp = (WXPayBaseResp) getOrderResp;
				Message msg = new Message();

				if (resp.isResult()) {
					msg.what = FLAG_GET_ORDER_SUCCESS;
					msg.obj  = resp;
				} else {
					msg.what = FLAG_REQUEST_FAILED;
					msg.obj  = resp.getMsg();
				}

				handler.sendMessage(msg);
			}

			@Override
			public void onError(int statusCode) {
				Message msg = new Message();
				msg.what = FLAG_REQUEST_FAILED;
				// Network errors carry the localized tips_bad_network text with the status code
				// appended, e.g. status 500 gives that text followed by "(500)".
				msg.obj  = Utils.getStringRes("tips_bad_network") + "(" + statusCode + ")";
				handler.sendMessage(msg);
			}
		});		
	}

	public void pay(Activity activity, final OrderInfo orderInfo, final PayResultListener callback) {

		// Stored before any request so that the static callback2Game(String) and
		// callback2GameWechat report to this call's listener; a later pay() replaces it.
		mCallback = callback;
		Log.i("Pay", orderInfo.toString());
		// Opens PayActivity only if none exists; WXPay hands PayActivity.getInstance() to the
		// wallet handlers.
		if (PayActivity.getInstance() == null) {
			activity.startActivity(new Intent(activity, PayActivity.class));
		}

		if (orderInfo.getPayMethod() == CHANNEL_ID_WXPAY) {
			// The Handler is created with no Looper argument, so it binds to the calling thread's
			// Looper. pay() must therefore run on a thread that has one, and the message handling
			// below runs on that thread.
			getWXPayOrder(orderInfo, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case FLAG_GET_ORDER_SUCCESS :
						WXPayBaseResp wxPayResp = (WXPayBaseResp) msg.obj;
						Pay.this.WXPay(wxPayResp, orderInfo, callback);
						break;
					// On failure the progress dialog is dismissed, the error text is toasted and
					// the listener gets PAY_RESULT_FAILED.
					case FLAG_REQUEST_FAILED :
						String errMsg = (String) msg.obj;
						Pay.this.disprogress();
						AppConfig.showMyToast(errMsg);
						callback2Game(PAY_RESULT_FAILED, errMsg, callback);
						break;
					default :
						break;
					}
				}
			});
		} else {
			// Example routing: payMethod 8 builds parameters and opens UnionPaySFT with no server
			// order. 3 through 7, and any other value above 2 except 9, go through makeOrder2. 1,
			// 2 and anything lower go through makeOrder.
			if (orderInfo.getPayMethod()>2) {
				if (orderInfo.getPayMethod()==CHANNEL_ID_UNION_SFT) { //固定8 银联的
				//银行卡支付
					StringBuilder sb = new StringBuilder();
					// Query string handed to UnionPaySFT, e.g. token T, bill B and amount 10 give
					// access_token=T&Billno=B&amount=10&systemType=android&payMethod=8.
					sb.append("access_token=").append(AppConfig.getInstance().getAccess_token());
					sb.append("&Billno=").append(orderInfo.getBillno());
					sb.append("&amount=").append(orderInfo.getAmount());
					sb.append("&systemType=android");
					sb.append("&payMethod="+orderInfo.getPayMethod());
					// Must be set before pay(): UnionPaySFT.onCreate opens the pay page only while
					// this flag is true, and its onDestroy clears the flag again.
					UnionPaySFT.setToPay(true);
					// The bill number fills the order-id slot and the built query string fills the
					// pay-parameter slot.
					UnionPaySFT.pay(activity, orderInfo.getBillno(), sb.toString(), callback);
				}else {
					makeOrder2(activity, orderInfo, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							switch (msg.what) {
								case FLAG_GET_ORDER_SUCCESS :
									OrderInfo tmpOrderInfo = (OrderInfo) msg.obj;
									// Copies the server's order id, union tn, pay info and sign
									// into the caller's OrderInfo, which startPay then reads; all
									// other fields keep the caller's values.
									orderInfo.setOrderId(tmpOrderInfo.getOrderId());
									orderInfo.setUnionTn(tmpOrderInfo.getUnionTn());
									orderInfo.setPayInfo(tmpOrderInfo.getPayInfo());
									orderInfo.setSign(tmpOrderInfo.getSign());
									Pay.this.startPay(activity, orderInfo, callback);
									break;
								case FLAG_REQUEST_FAILED :
									String errMsg = (String) msg.obj;
									Pay.this.disprogress();
									AppConfig.showMyToast(errMsg);
									callback2Game(PAY_RESULT_FAILED, errMsg, callback);
									break;
								default :
									break;
							}
						}
					});
				}
			} else {

			makeOrder(activity, orderInfo, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
					case FLAG_GET_ORDER_SUCCESS :
						OrderInfo tmpOrderInfo = (OrderInfo) msg.obj;
						// This route copies only the order id and union tn; pay info and sign stay
						// as the caller set them.
						orderInfo.setOrderId(tmpOrderInfo.getOrderId());
						orderInfo.setUnionTn(tmpOrderInfo.getUnionTn());
						Pay.this.startPay(activity, orderInfo, callback);
						break;
					case FLAG_REQUEST_FAILED :
						String errMsg = (String) msg.obj;
						Pay.this.disprogress();
						AppConfig.showMyToast(errMsg);
						callback2Game(PAY_RESULT_FAILED, errMsg, callback);
						break;
					default :
						break;
					}
				}
			});
		}
		}

	}
	
	/**
	 * Chooses a handler by the reply's pay type: hfb, xqt, wx or wft. Each builds its own info
	 * bean around the order and calls setData on the reply's data object. If setData returns
	 * false, or the type is none of the four, the listener gets PAY_RESULT_FAILED. A null type
	 * also lands there, since equals is called on the constant.
	 */
	private void WXPay(WXPayBaseResp wxPayResp, OrderInfo orderInfo, PayResultListener callback) {

		if (WXPAY_TYPE_HFB.equals(wxPayResp.getPayType())) {
			HfbPayInfo payInfo = new HfbPayInfo();
			payInfo.setOrderInfo(orderInfo);

			if (payInfo.setData(wxPayResp.getDataObj())) {
				HfbWXPay.getInstance().pay(PayActivity.getInstance(), payInfo, callback);
			} else {
				callback.onResult(PAY_RESULT_FAILED);
			}
		} else	if (WXPAY_TYPE_XQT.equals(wxPayResp.getPayType())) {
			XqtPayInfo payInfo = new XqtPayInfo();
			payInfo.setOrderInfo(orderInfo);

			if (payInfo.setData(wxPayResp.getDataObj())) {
				XqtWXPay.getInstance().pay(PayActivity.getInstance(), payInfo, callback);
			} else {
				callback.onResult(PAY_RESULT_FAILED);
			}
		} else if (WXPAY_TYPE_OFFICIAL.equals(wxPayResp.getPayType())) {
			WeChatPayInfo payInfo = new WeChatPayInfo();
			payInfo.setOrderInfo(orderInfo);

			if (payInfo.setData(wxPayResp.getDataObj())) {
				// WeChatPay.pay is given no listener; callback2GameWechat, which reports to the
				// stored mCallback, clears WeChatPay's paying flag.
				WeChatPay.getInstance().pay(PayActivity.getInstance(), payInfo);
			} else {
				callback.onResult(PAY_RESULT_FAILED);
			}
		} else if (WXPAY_TYPE_WFT.equals(wxPayResp.getPayType())) {
			WftPayInfo payInfo = new WftPayInfo();
			payInfo.setOrderInfo(orderInfo);

			if (payInfo.setData(wxPayResp.getDataObj())) {
				WftWXPay.getInstance().pay(PayActivity.getInstance(), payInfo, callback);
			} else {
				callback.onResult(PAY_RESULT_FAILED);
			}
		} else {
			callback.onResult(PAY_RESULT_FAILED);
		}
	}
		

	/**
	 * Acts only on methods 8 and 3; for any other method this switch starts no payment.
	 */
	private void startPay(Activity activity, OrderInfo orderInfo, PayResultListener callback) {

		switch (orderInfo.getPayMethod()) {

		case CHANNEL_ID_UNION_SFT: // 银行卡支付

			UnionPaySFT.setToPay(true);
			// Passes the server's order id and union tn, whereas the direct route in pay() passes
			// the bill number and a built query string.
			UnionPaySFT.pay(activity, orderInfo.getOrderId(), orderInfo.getUnionTn(), callback);

			break;

		case CHANNEL_ID_ALIPAY: // 支付宝支付
			// Uses the bill number with the pay info and sign copied in by the makeOrder2 handler,
			// the only route in pay() that brings method 3 here.
			Alipay.getInstance().pay(activity, orderInfo.getBillno(), orderInfo.getPayInfo(), orderInfo.getSign(), callback);
			break;
		}
	}

	/**
	 * Requests an order with amount, kind id, shop id, method name, description and method.
	 * Replies are posted as in getWXPayOrder, except that a success carries the reply's OrderInfo.
	 */
	private void makeOrder(Activity activity, final OrderInfo orderInfo, final Handler handler) {
		ApiSdk.get().startGetOrder(orderInfo.getAmount(), orderInfo.getKindID(), orderInfo.getShopID(), orderInfo.getPayMethodName(), orderInfo.getDesc(), orderInfo.getPayMethod(), new ApiRequestListener() {
			@Override
			public void onSuccess(Object getOrderResp) {
				GetOrderResp orderResp = (GetOrderResp) getOrderResp;
				Message msg = new Message();

				if (orderResp.isResult()) {
					msg.what = FLAG_GET_ORDER_SUCCESS;
					msg.obj  = orderResp.getOrderInfo();
				} else {
					msg.what = FLAG_REQUEST_FAILED;
					msg.obj  = orderResp.getMsg();
				}

				handler.sendMessage(msg);
			}

			@Override
			public void onError(int statusCode) {
				Message msg = new Message();
				msg.what = FLAG_REQUEST_FAILED;
				msg.obj  = Utils.getStringRes("tips_bad_network") + "(" + statusCode + ")";
				handler.sendMessage(msg);
			}
		});		
	}

	/**
	 * Posts replies the same way as makeOrder, but the request sends the bill number instead of
	 * kind id, shop id and method name.
	 */
	private void makeOrder2(Activity activity, final OrderInfo orderInfo, final Handler handler) {
		ApiSdk.get().startGetOrder2(orderInfo.getAmount(), orderInfo.getBillno(), orderInfo.getDesc(), orderInfo.getPayMethod(), new ApiRequestListener() {
			@Override
			public void onSuccess(Object getOrderResp) {
				GetOrderResp orderResp = (GetOrderResp) getOrderResp;
				Message msg = new Message();

				if (orderResp.isResult()) {
					msg.what = FLAG_GET_ORDER_SUCCESS;
					msg.obj  = orderResp.getOrderInfo();
				} else {
					msg.what = FLAG_REQUEST_FAILED;
					msg.obj  = orderResp.getMsg();
				}

				handler.sendMessage(msg);
			}

			@Override
			public void onError(int statusCode) {
				Message msg = new Message();
				msg.what = FLAG_REQUEST_FAILED;
				msg.obj  = Utils.getStringRes("tips_bad_network") + "(" + statusCode + ")";
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Reports to the given listener first, then closes PayActivity's loading view.
	 */
	public static void  callback2Game(String result, String orderID, PayResultListener callback) {
		callback.onResult(result);

		PayActivity.closeLoading();
	}
	
	/**
	 * Reports to the listener stored by the latest pay(); mCallback is null until pay() has run
	 * once.
	 */
	public static void  callback2Game(String result) {
		mCallback.onResult(result);
		
		PayActivity.closeLoading();
	}
	
	/**
	 * Clears WeChatPay's paying flag in every case. It then reports and closes loading only while
	 * a PayActivity instance exists; with none, the result reaches no listener.
	 */
	public static void callback2GameWechat(String result) {
		WeChatPay.getInstance().setPaying(false);
		
		if (PayActivity.getInstance() != null) {
			mCallback.onResult(result);
			PayActivity.closeLoading();
		}
	}

	/**
	 * Resolves the MyDialog style by name in the app's package and keeps the dialog in the static
	 * field so that disprogress can close it.
	 */
	public CustomDialog showProgress(Activity activity, String msg, boolean cancelable,	final ApiAsyncTask task)
	{
		dialog = new CustomDialog(activity, Utils.getResourceIdByName(activity.getPackageName(), "style", "MyDialog"), msg, task);
		dialog.setCancelable(cancelable);
		dialog.show();

		return dialog;
	}

	/**
	 * Dismisses the dialog only if it is showing, but always clears the field, so a repeated call
	 * does nothing.
	 */
	public void disprogress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
