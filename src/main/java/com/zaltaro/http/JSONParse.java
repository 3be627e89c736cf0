/*
 * Turns response bodies into result beans, returned as Object for the caller to cast. Most methods
 * read an integer RetCode, treat 0 as success, copy RetMsg, and read extra fields only on success.
 * The order methods and parseResult use a boolean Result with Msg instead. The WeChat methods
 * decide success by whether errcode is present, and parseSJMsg reads plain text. A missing
 * required key or a wrong type throws JSONException from org.json, and no method here catches it.
 */
package com.zaltaro.http;

import com.zaltaro.bean.AgentGetStateResult;
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.AppUserBindInfo;
import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.bean.BaseResp;
import com.zaltaro.bean.BindMsg;
import com.zaltaro.bean.GetOrderResp;
import com.zaltaro.bean.LoginConfigResp;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.bean.OrderInfo;
import com.zaltaro.bean.RegOrLoginResp;
import com.zaltaro.bean.SJMsg;
import com.zaltaro.bean.WXPayBaseResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {
	private static final String LOGTAG = "JSONParse";

	/**
	 * RetCode 0 sets result true; any other value, such as 1 or -1, sets it false, and RetMsg is
	 * kept either way.
	 */
	public static Object parseInit(String str) throws JSONException {
		AppMessage msg = new AppMessage();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		msg.setMsg(obj.getString("RetMsg"));
		return msg;
	}

	/**
	 * OpenID, Token and UserType are read only when RetCode is 0, so a failure body may omit them
	 * without throwing.
	 */
	public static Object parseLogin(String str) throws JSONException {
		LoginMsg msg = new LoginMsg();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		msg.setMsg(obj.getString("RetMsg"));
		if (code == 0) {
			msg.setUid(obj.getString("OpenID"));
			msg.setAccess_token(obj.getString("Token"));
			msg.setUserType(obj.getString("UserType"));
		}
		return msg;
	}

	/**
	 * Same shape as parseLogin, but UserType is fixed to "0" rather than read from the body.
	 */
	public static Object parseRegister(String str) throws JSONException {
		LoginMsg msg = new LoginMsg();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		msg.setMsg(obj.getString("RetMsg"));
		if (code == 0) {
			msg.setUid(obj.getString("OpenID"));
			msg.setAccess_token(obj.getString("Token"));
			msg.setUserType("0");
		}
		return msg;
	}

	/**
	 * On success it copies OpenID, UserName, Password and Token, and fixes UserType to "1".
	 */
	public static Object parseTestPlay(String str) throws JSONException {
		AppTestPlay msg = new AppTestPlay();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		msg.setMsg(obj.getString("RetMsg"));
		if (code == 0) {
			msg.setOpenId(obj.getString("OpenID"));
			msg.setUserName(obj.getString("UserName"));
			msg.setPassWord(obj.getString("Password"));
			msg.setToken(obj.getString("Token"));
			msg.setUserType("1");
		}
		return msg;
	}

	/**
	 * Reads a boolean Result and a Msg rather than RetCode and RetMsg.
	 */
	public static Object parseResult(String str) throws JSONException {

		AppMessage msg = new AppMessage();
		JSONObject obj = new JSONObject(str);
		boolean result = obj.getBoolean("Result");
		msg.setResult(result);
		msg.setMsg(obj.getString("Msg"));
		return msg;
	}

	/**
	 * 解析绑定返回的信息
	 */
	public static Object parseBindMsg(String str) throws JSONException {
		BindMsg msg = new BindMsg();
		JSONObject obj = new JSONObject(str);
		msg.setRetCode(obj.getInt("RetCode"));
		msg.setMsg(obj.getString("RetMsg"));
		// The result flag is derived from the stored RetCode, so the two always agree, and callers
		// can still read the raw code.
		msg.setResult(msg.getRetCode() == 0);

		return msg;
	}

	/**
	 * The body is plain text, not JSON: exactly "1" is success with the message "成功", and any
	 * other text, including an empty string, becomes the failure message.
	 */
	public static Object parseSJMsg(String str) throws JSONException {
		SJMsg msg = new SJMsg();
		if (str.equals("1")) {
			msg.setResult(true);
			msg.setMsg("成功");
		} else {
			msg.setResult(false);
			msg.setMsg(str);
		}

		return msg;
	}

	public static Object parseUserBindInfo(String str) throws JSONException {
		AppUserBindInfo bean = new AppUserBindInfo();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			bean.setResult(true);
		} else {
			bean.setResult(false);
		}
		bean.setMsg(obj.getString("RetMsg"));
		// The detail fields are required only on success; the Compellation key fills the name.
		if (bean.isResult()) {
			bean.setAuthMobileNo(obj.getString("AuthMobileNo"));
			bean.setBindQQ(obj.getString("BindQQ"));
			bean.setEMail(obj.getString("EMail"));
			bean.setIDCardNumber(obj.getString("IDCardNumber"));
			bean.setName(obj.getString("Compellation"));
		}

		return bean;
	}

	public static Object parseSimpleMsg(String str) throws JSONException {
		BaseResp msg = new BaseResp();

		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		// The raw RetCode is kept so callers can tell one failure code from another.
		msg.setRetCode(code);
		msg.setMsg(obj.getString("RetMsg"));

		return msg;
	}

	public static Object parseGetOrder(String str) throws JSONException {

		GetOrderResp appGetOrder = new GetOrderResp();

		JSONObject obj = new JSONObject(str);

		// Result and Msg are both required here; unlike parseGetOrder2, a missing Result throws.
		appGetOrder.setResult(obj.getBoolean("Result"));
		appGetOrder.setMsg(obj.getString("Msg"));

		if (appGetOrder.isResult()) {
			OrderInfo appOrderInfo = new OrderInfo();
			JSONObject dataObj = obj.getJSONObject("Data");
			appOrderInfo.setOrderId(dataObj.getString("OrderID"));
			// ConfigID arrives as text and is converted to an int; non-numeric text throws
			// NumberFormatException rather than JSONException.
			appOrderInfo.setPayMethod(Integer.parseInt(dataObj
					.getString("ConfigID")));
			appOrderInfo.setAmount(dataObj.getInt("amount"));
			appGetOrder.setOrderInfo(appOrderInfo);
		}

		return appGetOrder;
	}

	public static Object parseGetOrder2(String str) throws JSONException {

		GetOrderResp getOrderResp = new GetOrderResp();

		JSONObject obj = new JSONObject(str);

		// A missing Result leaves the bean's result as it was created, and that value decides
		// whether Data is read.
		if (obj.has("Result")) {
			getOrderResp.setResult(obj.getBoolean("Result"));
		}
		getOrderResp.setMsg(obj.getString("Msg"));

		if (getOrderResp.isResult()) {
			OrderInfo orderInfo = new OrderInfo();
			JSONObject dataObj = obj.getJSONObject("Data");

			// Each Data field is optional, and an absent key leaves the matching OrderInfo field
			// unset; Data itself is required once result is true.
			if (dataObj.has("OrderId")) {
				orderInfo.setOrderId(dataObj.getString("OrderId"));
			}

			if (dataObj.has("UnionTn")) {
				orderInfo.setUnionTn(dataObj.getString("UnionTn"));
			}

			if (dataObj.has("sign")) {
				orderInfo.setSign(dataObj.getString("sign"));
			}

			if (dataObj.has("notify_url")) {
				orderInfo.setNotifyUrl(dataObj.getString("notify_url"));
			}

			if (dataObj.has("orderInfo")) {
				orderInfo.setPayInfo(dataObj.getString("orderInfo"));
			}

			getOrderResp.setOrderInfo(orderInfo);
		}

		return getOrderResp;
	}

	public static Object parseGetWXPayOrder(String str) throws JSONException {

		WXPayBaseResp wxPayBaseResp = new WXPayBaseResp();

		JSONObject obj = new JSONObject(str);

		if (obj.has("Result")) {
			wxPayBaseResp.setResult(obj.getBoolean("Result"));
		}
		wxPayBaseResp.setMsg(obj.getString("Msg"));

		if (wxPayBaseResp.isResult()) {
			JSONObject dataObj = obj.getJSONObject("Data");
			// The whole Data object is kept for the caller, and paytype inside it is required.
			wxPayBaseResp.setDataObj(dataObj);

			wxPayBaseResp.setPayType(dataObj.getString("paytype"));
		}

		return wxPayBaseResp;
	}

	public static Object parseRegOrLogin(String str) throws JSONException {
		RegOrLoginResp msg = new RegOrLoginResp();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");

		msg.setMsg(obj.getString("RetMsg"));

		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		if (code == 0) {
			// OpenID is read with getInt and turned into text, so 12345 becomes "12345"; a
			// non-numeric value throws JSONException.
			msg.setUid(obj.getInt("OpenID") + "");
			msg.setAccess_token(obj.getString("Token"));
			msg.setUsername(obj.getString("userName"));
			msg.setPassword(obj.getString("password"));
			msg.setUserType("0");
		}
		return msg;
	}

	public static Object parseGetNicknameMsg(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);

		NicknameMsg msg = new NicknameMsg();
		int code = obj.getInt("RetCode");

		// The message is stored with setRetMsg here, not setMsg.
		msg.setRetMsg(obj.getString("RetMsg"));

		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}

		if (code == 0) {
			msg.setNickName(obj.getString("NickName"));
		}
		return msg;
	}

	public static Object parseChangeNickname(String str) throws JSONException {
		AppMessage msg = new AppMessage();
		JSONObject obj = new JSONObject(str);
		int code = obj.getInt("RetCode");
		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}
		msg.setMsg(obj.getString("RetMsg"));
		return msg;
	}

	public static Object parseUserPositive(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);

		BindMsg msg = new BindMsg();
		int code = obj.getInt("RetCode");
		msg.setMsg(obj.getString("RetMsg"));

		if (code == 0) {
			msg.setResult(true);
		} else {
			msg.setResult(false);
		}

		// On success, userName and password are copied into the BindMsg; on failure they are not
		// read.
		if (code == 0) {
			msg.setUserName(obj.getString("userName"));
			msg.setPassword(obj.getString("password"));
		}
		return msg;
	}

	public static Object parseWXTokenByCode(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);

		AppWXTokenByCode bean = new AppWXTokenByCode();
		// Success is decided by whether errcode is present; on success the five token fields are
		// required and unionid is optional.
		if (obj.has("errcode")) {
			bean.isSuccess = false;
			bean.errcode = obj.getString("errcode");
			bean.errmsg = obj.getString("errmsg");
		} else {
			bean.isSuccess = true;
			bean.access_token = obj.getString("access_token");
			bean.expires_in = obj.getString("expires_in");
			bean.refresh_token = obj.getString("refresh_token");
			bean.openid = obj.getString("openid");
			bean.scope = obj.getString("scope");
			if (obj.has("unionid")) {
				bean.unionid = obj.getString("unionid");
			}
		}
		return bean;
	}

	public static Object parseWXGetUserInfo(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);
		AppWXUserInfo bean = new AppWXUserInfo();
		if (obj.has("errcode")) {
			bean.isSuccess = false;
			bean.errcode = obj.getString("errcode");
			bean.errmsg = obj.getString("errmsg");
		} else {
			bean.isSuccess = true;
			bean.openid = obj.getString("openid");
			bean.nickname = obj.getString("nickname");

			// A sex value of 1 maps to "male"; every other value, including 0, maps to "female".
			int sexint = obj.getInt("sex");
			if (sexint == 1) {
				bean.sex = "male";
			} else {
				bean.sex = "female";
			}
			bean.province = obj.getString("province");
			bean.city = obj.getString("city");
			bean.country = obj.getString("country");
			bean.headimgurl = obj.getString("headimgurl");

			JSONArray jsonArray = obj.getJSONArray("privilege");

			bean.privilege = new ArrayList<String>();
			// Each privilege entry is cast to String, so a non-string element throws
			// ClassCastException.
			for (int i = 0; jsonArray.length() > i; i++) {
				bean.privilege.add((String) jsonArray.get(i));
			}
			if (obj.has("unionid")) {
				bean.unionid = obj.getString("unionid");
			}
		}
		return bean;
	}

	public static Object parseAgentGetState(String str) throws JSONException {

		JSONObject obj = new JSONObject(str);
		AgentGetStateResult result = new AgentGetStateResult();

		int code = obj.getInt("RetCode");

		result.setRetCode(code);
		result.setResult((code == 0));
		result.setRetMsg(obj.getString("RetMsg"));
		// isBind is read whatever RetCode is, so the key must be present even when the call fails.
		result.setBind(obj.getBoolean("isBind"));

		return result;
	}

	public static Object parseAgentBindUser(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);
		BaseResp result = new BaseResp();
		int code = obj.getInt("RetCode");

		result.setRetCode(code);
		result.setResult((code == 0));
		result.setMsg(obj.getString("RetMsg"));

		return result;
	}

	public static Object parseLoginConfig(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);

		LoginConfigResp result = new LoginConfigResp();

		// All eight keys are read before any setter and whatever RetCode is, so one missing key
		// throws and no bean is returned.
		int code = obj.getInt("RetCode");
		String msg = obj.getString("RetMsg");
		String Spreader = obj.getString("Spreader");
		String Version = obj.getString("Version");
		int WXState = obj.getInt("WXState");
		int SJState = obj.getInt("SJState");
		int ZHState = obj.getInt("ZHState");
		int YKState = obj.getInt("YKState");

		result.setResult((code == 0));
		result.setRetCode(code);
		result.setRetMsg(msg);
		result.setSpreader(Spreader);
		result.setVersion(Version);
		result.setWXState(WXState);
		result.setSJState(SJState);
		result.setYKState(YKState);
		result.setZHState(ZHState);

		return result;
	}

}
