/*
 * Builds the request parameters for the client's login, registration, account binding,
 * payment-order, nickname and configuration calls, then hands each set to WebApi and returns the
 * ApiAsyncTask it starts. Results reach the caller through the supplied ApiRequestListener.
 * Callers reach it through the single instance from get(). Each method reads AppConfig at call
 * time for the app id, app key, source, spreader or access token, so those values must be set
 * before the calls that use them. There are two request styles: ordered Pair lists go to
 * startThreadRequest_new, optionally with a map of extra post fields, and HashMaps go to
 * startThreadRequest together with a key.
 */
package com.zaltaro.http;

import android.os.Build;
import android.util.Pair;

import com.zaltaro.common.AppConfig;
import com.zaltaro.common.LocationUtil;
import com.zaltaro.common.SIMCardInfo;
import com.zaltaro.common.SecurityUtils;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ApiSdk {
	
	DeviceInfo deviceInfo;
	
	/**
	 * Key handed to startThreadRequest by startSJOpen and startSJReg in place of the AppConfig app
	 * key that the other map-based calls pass.
	 */
	public final static String SJ_APPKEY = "SJ_APPKEY_PLACEHOLDER";
	
	/**
	 * Private, so the only instance is the one handed out by get().
	 */
	private ApiSdk() {
		
	}
	
	private static ApiSdk instance;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ApiSdk get(){
		if (instance == null) instance= new ApiSdk();
		return instance;
	}
	
	/**
	 * Account login. Three app fields, a nonce and the credentials go into the ordered list, and
	 * the spreader goes into the caller's extra map.
	 */
	public ApiAsyncTask startLogin(String partner,String userName,String Password,HashMap<String, String> extraPostParams,ApiRequestListener listener ){
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
	
		SecureRandom random = new SecureRandom();
		// A 130-bit random value in hex has up to 33 digits. It falls below 16 digits only when
		// the value is under 2^60, a chance of about 2^-70, and substring(0, 16) would then throw.
		String RandNum = new BigInteger(130, random).toString(16);
		
		params.add(Pair.create("AppId",""+AppConfig.getInstance().getAppId()));
		params.add(Pair.create("AppKey",""+AppConfig.getInstance().getAppKey()));
		// The nonce is the first 16 hex digits of that value.
		params.add(Pair.create("RandNum",RandNum.substring(0, 16)));
		
		// The ""+ prefix turns a null argument into the text "null" instead of passing null on.
		params.add(Pair.create("UserName",""+userName));
		// The password is sent as given. startBindAccount and startRegisterWithUser send its MD5
		// instead.
		params.add(Pair.create("Password",""+Password));
		params.add(Pair.create("Partner",""+partner));
	    params.add(Pair.create("Source",""+AppConfig.getInstance().getSource()));
        // This writes into the caller's map, so extraPostParams must be non-null. Any "spreader"
        // entry the caller put there is replaced.
        extraPostParams.put("spreader",""+AppConfig.getInstance().getSpreader());
		return WebApi.startThreadRequest_new(5, listener,params,extraPostParams);
	}
	
	/**
	 * Login variant that also sends a profile. nickname and headImgUrl join the ordered list, and
	 * sex goes into the extra map. Both overloads use request code 5.
	 */
	public ApiAsyncTask startLogin(String partner,String userName,String Password,String nickname,String headImgUrl,String sex,HashMap<String, String> extraPostParams,ApiRequestListener listener ){
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
	
		SecureRandom random = new SecureRandom();
		String RandNum = new BigInteger(130, random).toString(16);
		
		params.add(Pair.create("AppId",""+AppConfig.getInstance().getAppId()));
		params.add(Pair.create("AppKey",""+AppConfig.getInstance().getAppKey()));
		params.add(Pair.create("RandNum",RandNum.substring(0, 16)));
		
		params.add(Pair.create("UserName",""+userName));
		params.add(Pair.create("Password",""+Password));
		params.add(Pair.create("Partner",""+partner));
	    params.add(Pair.create("Source",""+AppConfig.getInstance().getSource()));
	    params.add(Pair.create("nickname",""+nickname));
	    params.add(Pair.create("headImgUrl",""+headImgUrl));
        extraPostParams.put("spreader",""+AppConfig.getInstance().getSpreader());
        // sex is stored without the ""+ prefix, so a null sex stays null in the map.
        extraPostParams.put("sex",sex);
		return WebApi.startThreadRequest_new(5, listener,params,extraPostParams);
	}
	
	/**
	 * Binds a username and password to the session held by the AppConfig access token. No extra
	 * post map is sent.
	 */
	public ApiAsyncTask startBindAccount(String username,String password,String Nickname,ApiRequestListener listener){
		SecureRandom random = new SecureRandom();
		String RandNum = new BigInteger(130, random).toString(16);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		
		// Token is added without ""+, so a null token stays null rather than becoming "null".
		params.add(Pair.create("Token",AppConfig.getInstance().getAccess_token()));
		params.add(Pair.create("RandNum",""+RandNum.substring(0, 16)));
		params.add(Pair.create("UserName",""+username));
		// Only the MD5 of the password is sent.
		params.add(Pair.create("Password",""+SecurityUtils.getMD5Str(password)));
		params.add(Pair.create("Nickname",""+Nickname));
		return WebApi.startThreadRequest_new(7, listener,params,null);
	}
	
	/**
	 * Phone-number login or registration using an SMS code. The request is signed with an MD5 over
	 * the app fields, the nonce, the phone data and the brands tag.
	 */
	public ApiAsyncTask startPhoneLoginRegister(String mobileNo,String phoneVerifyCode,HashMap<String, String> extraPostParams,ApiRequestListener listener){
		String AppId = ""+AppConfig.getInstance().getAppId();
		String AppKey = ""+AppConfig.getInstance().getAppKey();
		
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16).substring(0, 16);
		String source = AppConfig.getInstance().getSource();
        String spreader = AppConfig.getInstance().getSpreader();
        
        // Short device model tag, replaced by the local city name when one is known
        String brands = Build.MODEL.split(" ")[0];
        // Example: a model of "SM G9600" splits into "SM" and "G9600" and gives "SM_G9600". Only
        // the first two words are ever joined.
        if (Build.MODEL.split(" ").length > 1){
        	brands += "_"+Build.MODEL.split(" ")[1];
        } 
        // Example: "Galaxy Note10" gives "Galaxy_Note10", which is 13 characters, so it falls back
        // to "Galaxy". A first word over 10 characters is cut to its first 10.
        if (brands.length() > 10){
        	brands = Build.MODEL.split(" ")[0];
        	if (brands.length() > 10)brands = brands.substring(0, 10);
        }
        if (LocationUtil.getLocalCity()  != null && !LocationUtil.getLocalCity().equals("")){
        	brands = LocationUtil.getLocalCity();
        	// The city name loses its last character and is then capped at 5 characters, so
        	// "Beijing" becomes "Beijin" and then "Beiji". A one-character city becomes "".
        	brands = brands.substring(0,(brands.length() - 1));
        	if (brands.length() > 5)brands = brands.substring(0, 5); 
        }

        // The order of concatenation is fixed, and the receiver must join the fields in the same
        // order to match the sign. AppKey is part of the hash but is not one of the sent
        // parameters.
        String Sign = SecurityUtils.getMD5Str(""+AppId+AppKey+RandNum+mobileNo+phoneVerifyCode+source+spreader+brands);
        
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(Pair.create("appID",AppId));
		params.add(Pair.create("randNum",RandNum));
		params.add(Pair.create("mobileNo",mobileNo));
		params.add(Pair.create("code",phoneVerifyCode));
	    params.add(Pair.create("source",source));
		params.add(Pair.create("spreader",spreader));
		params.add(Pair.create("brands",brands));
        // IsNew is always sent as "1".
        params.add(Pair.create("IsNew","1"));
		
		params.add(Pair.create("sign",Sign));
		
		return WebApi.startThreadRequest_new(20, listener,params,extraPostParams);
	}
	
	/**
	 * Guest play request. It uses the same nonce and brands tag as startPhoneLoginRegister but no
	 * phone fields.
	 */
	public ApiAsyncTask startTestPlay(ApiRequestListener listener){
		String AppId = ""+AppConfig.getInstance().getAppId();
		String AppKey = ""+AppConfig.getInstance().getAppKey();
		
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16).substring(0, 16);
		String source = AppConfig.getInstance().getSource();
		String spreader = AppConfig.getInstance().getSpreader();
		// Short device model tag, replaced by the local city name when one is known
		String brands = Build.MODEL.split(" ")[0];
        if (Build.MODEL.split(" ").length > 1){
        	brands += "_"+Build.MODEL.split(" ")[1];
        } 
        if (brands.length() > 10){
        	brands = Build.MODEL.split(" ")[0];
        	if (brands.length() > 10)brands = brands.substring(0, 10);
        }
        brands.replaceAll(" ", "_");
        String Sign;
        if (LocationUtil.getLocalCity()  != null && !LocationUtil.getLocalCity().equals("")){
        	brands = LocationUtil.getLocalCity();
        	brands = brands.substring(0,(brands.length() - 1));
        	if (brands.length() > 5)brands = brands.substring(0, 5); 
        }
	    // Here spreader comes before source in the signed string, the reverse of
	    // startPhoneLoginRegister. Changing either order changes the sign.
	    Sign = SecurityUtils.getMD5Str(""+AppId+AppKey+RandNum+spreader+source+brands);
        
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(Pair.create("appID",AppId));
		params.add(Pair.create("randNum",RandNum));
		params.add(Pair.create("source",source));
		params.add(Pair.create("spreader",spreader));
		params.add(Pair.create("brands",brands));
		params.add(Pair.create("sign",Sign));
		
		return WebApi.startThreadRequest_new(4, listener,params,null);
		
	}
	
	/**
	 * Requests an SMS code for mobileNo. The sign covers app id, app key, nonce, number and
	 * spreader, in that order, and the app key itself is not sent.
	 */
	public ApiAsyncTask startRegSmsCode(String mobileNo,ApiRequestListener listener){
		String AppId = ""+AppConfig.getInstance().getAppId();
		String AppKey = ""+AppConfig.getInstance().getAppKey();
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16).substring(0, 16);
        String spreader = AppConfig.getInstance().getSpreader();        

        String Sign = SecurityUtils.getMD5Str(""+AppId+AppKey+RandNum+mobileNo+spreader);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(Pair.create("appID",AppId));
		params.add(Pair.create("randNum",RandNum));
		params.add(Pair.create("mobileNo",mobileNo));
		params.add(Pair.create("spreader",spreader));
		params.add(Pair.create("sign",Sign));
		return WebApi.startThreadRequest_new(21, listener,params,null);
	}

	/**
	 * Map-style request keyed with SJ_APPKEY. It carries the configured voucher message and a
	 * timestamp.
	 */
	public ApiAsyncTask startSJOpen(ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgbody", AppConfig.getInstance().getOpenVoucherashx());
		// Seconds since the epoch, from integer division of milliseconds. For example, 12345678 ms
		// gives "12345".
		params.put("timeZ", ""+new Date().getTime()/1000);
		return WebApi.startThreadRequest(8, listener,params, SJ_APPKEY);
	}
	
	public ApiAsyncTask startSJReg(String userType,String account,String nickname,ApiRequestListener listener){
		// The stored voucher text is URL-decoded, the three fields are appended with commas, and
		// the whole string is encoded again. For example, "a%2Cb" plus "1", "acc" and "nick"
		// becomes "a%2Cb%2C1%2Cacc%2Cnick". A comma inside account or nickname adds an extra
		// field. The one-argument encode and decode use the platform default charset.
		String msgbody = URLEncoder.encode(URLDecoder.decode(AppConfig.getInstance().getOpenVoucherashx())+","+userType+","+account+","+nickname);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgbody", msgbody);
		params.put("timeZ", ""+new Date().getTime()/1000);
		
		return WebApi.startThreadRequest(9, listener,params, SJ_APPKEY);
	}
	
	/**
	 * Token-only query keyed with the AppConfig app key, like the other map-based calls below
	 * except the two SJ ones.
	 */
	public ApiAsyncTask startGetUserBindInfo(ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Token", AppConfig.getInstance().getAccess_token());
		return WebApi.startThreadRequest(10, listener,params, AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Sends the token and the given mobile number under request code 15.
	 */
	public ApiAsyncTask startLKAuthenDownMessage(String MobileNo,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Token", AppConfig.getInstance().getAccess_token());
		params.put("MobileNo", MobileNo);
		return WebApi.startThreadRequest(15, listener,params, AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Map-based bind that adds phone verification. Unlike the list-based overload, the password
	 * goes out unhashed, and keys such as "token" and "password" are lowercase.
	 */
	public ApiAsyncTask startBindAccount(String mobileNo,String phoneVerifyCode,String username,String password,String Nickname,ApiRequestListener listener){
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16).substring(0, 16);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", AppConfig.getInstance().getAccess_token());
		params.put("mobileNo", mobileNo);
		params.put("phoneVerifyCode", phoneVerifyCode);
		params.put("randNum", RandNum);
		params.put("UserName", username);
		params.put("password", password);
		params.put("nickName", Nickname);
		return WebApi.startThreadRequest(12, listener,params, AppConfig.getInstance().getAppKey());
	}
   
	/**
	 * Binds a phone number to the current token using its verification code and a fresh 16-digit
	 * nonce.
	 */
	public ApiAsyncTask startBindPhone(String mobileNo,String phoneVerifyCode,ApiRequestListener listener){
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16).substring(0, 16);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", AppConfig.getInstance().getAccess_token());
		params.put("mobileNo", mobileNo);
		params.put("phoneVerifyCode", phoneVerifyCode);
		params.put("randNum", RandNum);
		return WebApi.startThreadRequest(24, listener,params, AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Sends the token and the QQ value as given.
	 */
	public ApiAsyncTask startBindQQ(String QQ,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Token", AppConfig.getInstance().getAccess_token());
		params.put("QQ", QQ);
		return WebApi.startThreadRequest(14, listener,params, AppConfig.getInstance().getAppKey());
	}

	/**
	 * Creates a payment order and attaches SIM details read through SIMCardInfo from
	 * AppConfig.appContext.
	 */
	public ApiAsyncTask startGetOrder(int amount,int KindId,String ShopId,String ChannalName,String orderDes,int VoucherConfigID,ApiRequestListener listener){
		SIMCardInfo 	sim = new SIMCardInfo(AppConfig.appContext);
		String iccid = sim.getICCID();
		String phone = sim.getNativePhoneNumberNo86();
		String ProvidersName = sim.getProvidersName();
		int Type = 0;
		// Maps the carrier name to a type code: "Mobile" is 1, "Unicom" is 2, "Telecom" is 3, and
		// any other name is 0.
		if (ProvidersName.equals("Mobile")){
			Type = 1;
		}else
		if (ProvidersName.equals("Unicom")){
			Type = 2;
		}else
		if (ProvidersName.equals("Telecom")){
			Type = 3;
		}else{
			Type = 0;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", AppConfig.getInstance().getAccess_token());
		params.put("amount", ""+amount);
		params.put("ICCID", ""+iccid);
		params.put("Phone", ""+phone);
		params.put("type", ""+Type);
		params.put("KindID", ""+KindId);
		params.put("ShopID", ""+ShopId);
		params.put("ChannalName", ""+ChannalName);
		params.put("orderDesc", ""+orderDes);
		params.put("VoucherConfigID", ""+VoucherConfigID);
		// VoucherConfigID 5 sends the same map under request code 18, and every other value uses
		// 17.
		if (VoucherConfigID == 5){
			return WebApi.startThreadRequest(18, listener,params, AppConfig.getInstance().getAppKey());
		}else{
			return WebApi.startThreadRequest(17, listener,params, AppConfig.getInstance().getAppKey());
		}
	}

	/**
	 * Order request with a caller-supplied bill number. orderDes fills Desc, subject and body.
	 * Only Desc gets the ""+ prefix, so a null description gives "null" there but null in the
	 * other two.
	 */
	public ApiAsyncTask startGetOrder2(int amount,String billNo,String orderDes,int payMethod,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", AppConfig.getInstance().getAccess_token());
		params.put("Amount", ""+amount);
		params.put("Billno", billNo);
		params.put("Desc", ""+orderDes);
		params.put("subject", orderDes);
		params.put("body", orderDes);
		params.put("PayMethod", ""+payMethod);
		
		return WebApi.startThreadRequest(19, listener,params, AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Sends amount, bill number, description and pay method under request code 29.
	 */
	public ApiAsyncTask startGetNewPayOrder(int amount,String billno,String desc,int payMethod,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", AppConfig.getInstance().getAccess_token());
		params.put("Amount", ""+amount);
		params.put("Billno", billno);
		params.put("Desc", ""+desc);
		params.put("PayMethod", ""+payMethod);
		
		return WebApi.startThreadRequest(29, listener,params, AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Builds the same fields and uses the same request code 29 as startGetNewPayOrder.
	 */
	public ApiAsyncTask startGetWXPayOrder(int amount,String billno,String desc,int payMethod,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", AppConfig.getInstance().getAccess_token());
		params.put("Amount", ""+amount);
		params.put("Billno", billno);
		params.put("Desc", ""+desc);
		params.put("PayMethod", ""+payMethod);
		
		return WebApi.startThreadRequest(29, listener,params, AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * List-based request signed with the MD5 of app id, app key and nonce, in that order. The app
	 * key is not sent itself.
	 */
	public ApiAsyncTask startGetNickname(ApiRequestListener listener){
		String RandNum = new BigInteger(130, new SecureRandom()).toString(16).substring(0, 16);
		String AppId= ""+AppConfig.getInstance().getAppId();
		String appKey =""+AppConfig.getInstance().getAppKey();
		String sign = SecurityUtils.getMD5Str(""+AppId+appKey+RandNum);
		
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(Pair.create("AppId",AppId));
		params.add(Pair.create("randNum",RandNum));
		params.add(Pair.create("sign",sign));
		return WebApi.startThreadRequest_new(22, listener,params,null);
	}
	
	/**
	 * Sends the current token with the new nickname. appKey is read once and used as the request
	 * key.
	 */
	public ApiAsyncTask startChangeNickName(String newNickName,ApiRequestListener listener){
		String appKey =""+AppConfig.getInstance().getAppKey();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", AppConfig.getInstance().getAccess_token());
		params.put("newNickName", newNickName);
		return WebApi.startThreadRequest(23, listener,params,appKey);
	}
	
	/**
	 * The four values are put in the map unchanged, null included, and sent under request code 25.
	 */
	public ApiAsyncTask startWXGetTokenByCode(String appId,String secret,String code,String grant_type,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appid", appId);
		params.put("secret", secret);
		params.put("code", code);
		params.put("grant_type", grant_type);
		return WebApi.startThreadRequest(25, listener,params,AppConfig.getInstance().getAppKey());
	}
	/**
	 * Sends the given access_token and openid, not the AppConfig token.
	 */
	public ApiAsyncTask startWXGetUserInfo(String access_token,String openid,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", access_token);
		params.put("openid", openid);
		return WebApi.startThreadRequest(26, listener,params,AppConfig.getInstance().getAppKey());
	}

	
	/**
	 * Account registration. Login-style fields go into the ordered list, and the profile and
	 * identity fields go into an extra map built here, so no caller map is changed.
	 */
	public ApiAsyncTask startRegisterWithUser(String username,String password,String Nickname,String IDCardNumber,String Compellation,ApiRequestListener listener){
		
		SecureRandom random = new SecureRandom();
		String RandNum = new BigInteger(130, random).toString(16);
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		
		params.add(Pair.create("AppId",""+AppConfig.getInstance().getAppId()));
		params.add(Pair.create("AppKey",""+AppConfig.getInstance().getAppKey()));
		params.add(Pair.create("RandNum",""+RandNum.substring(0, 16)));
		params.add(Pair.create("UserName",""+username));
		// As in startBindAccount, only the MD5 of the password is sent.
		params.add(Pair.create("Password",""+SecurityUtils.getMD5Str(password)));
		params.add(Pair.create("Spreader",""+AppConfig.getInstance().getSpreader()));
		params.add(Pair.create("Source",""+AppConfig.getInstance().getSource()));
		// SystemType is always the literal "android".
		params.add(Pair.create("SystemType","android"));
		HashMap<String, String> extraPostParams = new HashMap<String, String>();
		extraPostParams.put("Nickname",""+Nickname);
		extraPostParams.put("IDCardNumber",""+IDCardNumber);
		extraPostParams.put("Compellation",""+Compellation);
		return WebApi.startThreadRequest_new(3, listener,params,extraPostParams);
	}
	
	/**
	 * Uses the access_token passed in, not the AppConfig token, along with KindID.
	 */
	public ApiAsyncTask startPayAgentGetstate(String access_token,String KindID,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", access_token);
		params.put("KindID", KindID);
		
		return WebApi.startThreadRequest(27, listener,params,AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Same fields as startPayAgentGetstate plus AgentUserID, sent under request code 28.
	 */
	public ApiAsyncTask startPayAgentBindUser(String access_token,String KindID,String agentUserId,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", access_token);
		params.put("KindID", KindID);
		params.put("AgentUserID", agentUserId);
				
		return WebApi.startThreadRequest(28, listener,params,AppConfig.getInstance().getAppKey());
	}
	
	/**
	 * Sends the given spreader and version rather than the AppConfig spreader.
	 */
	public ApiAsyncTask startLoginConfig(String spreader,String version,ApiRequestListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("spreader", spreader);
		params.put("version", version);
		
		return WebApi.startThreadRequest(30, listener,params,AppConfig.getInstance().getAppKey());
	}
	
}
