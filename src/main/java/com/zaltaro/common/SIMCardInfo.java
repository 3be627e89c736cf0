/*
 * Reads SIM data through TelephonyManager: the IMSI and ICCID are fetched once in the constructor,
 * while the phone number is read fresh on each call. The IMSI's leading digits are matched against
 * fixed prefix groups to pick one of the MOBILE, UNICOM or TELECOM names, and getOperatorBySlot
 * does the same with an operator code fetched by reflection for a given SIM slot.
 */
package com.zaltaro.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * @describe 获取SIM卡的信息
 * 
 */
public class SIMCardInfo {
	
	public static final String MOBILE = "Mobile";
	
	public static final String UNICOM = "Unicom";
	
	public static final String TELECOM = "Telecom";
	
	private TelephonyManager telephonyManager;

	private String IMSI = "";

	private String ICCID = "";

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// IMSI stays null if getSubscriberId returns null; only ICCID is replaced with an empty
		// string.
		IMSI = telephonyManager.getSubscriberId();
		ICCID = telephonyManager.getSimSerialNumber();
		if (ICCID == null) {
			ICCID = "";
		}
	}

	public String getImsi() {
		System.out.println("IMSI=" + IMSI);
		return IMSI;
	}

	public String getNativePhoneNumber() {
		String NativePhoneNumber = telephonyManager.getLine1Number();
		if (NativePhoneNumber == null) {
			NativePhoneNumber = "";
		}
		return NativePhoneNumber;
	}

	public String getICCID() {
		return ICCID;
	}

	/**
	 * Strips a leading "+86", e.g. "+86123" becomes "123"; numbers without that prefix are
	 * returned as they are, and null becomes an empty string.
	 */
	public String getNativePhoneNumberNo86() {
		String NativePhoneNumber = telephonyManager.getLine1Number();
		if (NativePhoneNumber == null) {
			NativePhoneNumber = "";
		} else {
			if (NativePhoneNumber.startsWith("+86")) {
				NativePhoneNumber = NativePhoneNumber.substring(3);
			}
		}
		return NativePhoneNumber;
	}

	// 获取运营商
	public String getProvidersName() {
		String ProvidersName = "";
		System.out.println("IMSI:   " + IMSI);
		// Prefixes are checked in order; a null IMSI or one matching no group yields an empty
		// string.
		if (IMSI == null) {
			ProvidersName = "";
		} else if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
			ProvidersName = MOBILE;
		} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
			ProvidersName = UNICOM;
		} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
			ProvidersName = TELECOM;
		}
		return ProvidersName;
	}

	// 获取运营商
	public String getProvidersNameZh() {
		String ProvidersName = "";
		// Unlike getProvidersName, a null IMSI gives "未知运营商", while an IMSI matching no group
		// still gives an empty string.
		if (IMSI == null) {
			ProvidersName = "未知运营商";
		} else if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
			ProvidersName = "移动";
		} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
			ProvidersName = "联通";
		} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
			ProvidersName = "电信";
		}
		return ProvidersName;
	}
	
	/**
	 * Calls getSimOperatorGemini by reflection. If the method is absent, the exception is caught
	 * and null is returned. A null result from the call, or an operator that is in none of the
	 * lists, also yields null.
	 */
	public   String getOperatorBySlot(Context context, int slotID) { 
        String inf = null; 
        // This local TelephonyManager comes from the passed context, not the one held by the
        // instance.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
            try {
            	 Class<?> mLoadClass = Class .forName("android.telephony.TelephonyManager" ); 
                 Class[] parameter = new Class[1] ; 
                 parameter[0] = int .class ; 
                 Method getSimStateGemini = mLoadClass.getMethod("getSimOperatorGemini" , parameter); 
                 
                Object[] obParameter = new Object[1] ; 
                // slotID is boxed to Integer for invoke, which unboxes it to the method's int
                // parameter.
                obParameter[0] = slotID ; 
                Object ob_phone = getSimStateGemini .invoke(telephonyManager, obParameter); 
                
                if (ob_phone != null ) { 
                    String operator = ob_phone.toString(); 
                    // The operator code must equal a listed value exactly, unlike the prefix
                    // checks on the IMSI above.
                    if (operator.equals("46000" ) || operator.equals("46002" ) || operator.equals("46007" )) { 
                        inf = MOBILE ;  
                    } else if (operator .equals("46001" ) || operator.equals("46006" )) { 
                        inf = UNICOM ;  
                    } else if (operator.equals("46003" ) || operator.equals("46005" ) || operator.equals("46011" )) { 
                        inf =  TELECOM ; 
                    }
                } 
            }
            catch (Exception e)  { 
                e.printStackTrace();  }
            return inf; 
    }  
	
}
