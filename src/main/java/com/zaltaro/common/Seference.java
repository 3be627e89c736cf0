/*
 * Keeps login data in the private SharedPreferences file account_data. It holds three ranked slots
 * for recent accounts, plus single fixed slots for the QQ, WX and test logins. Every write goes
 * through savePreferenceData and every read through getPreferenceData, which returns "" for a
 * missing key, so an empty string marks an empty slot throughout. Passwords are stored through
 * Base64.encode and read back with Base64.decode in getContentPW. saveAccount keeps slot 1 as the
 * most recently saved account and pushes older ones down, while deleteAccount clears a slot in
 * place and updateSeference then shifts later slots up to close the gap.
 */
package com.zaltaro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keys ending in _1, _2 and _3 form three parallel slots of four fields each: account, password,
 * user type and phone number. The slot-moving methods copy or clear those four fields together, so
 * a new per-slot field would need adding to each of them.
 */
public class Seference {
	public static final String ACCESS_TOKEN = "access_token";
	public static final String APPID = "appId";
	public static final String APPKEY = "appKey";
	public static final String PARTNER = "partner";
	public static final String APP_PARAMS = "app_params";
	public static final String IS_TEST = "is_test";

	/**
	 * Name of the file that every account method passes to savePreferenceData and
	 * getPreferenceData.
	 */
	public static final String ACCOUNT_FILE_NAME = "account_data";

	public static final String ACCOUNT_1 = "account_1";
	public static final String PASSWORD_1 = "password_1";
	public static final String USERTYPE_1 = "usertype_1";
	public static final String PHONENUMBER_1 = "phonenumber_1";

	public static final String ACCOUNT_2 = "account_2";
	public static final String PASSWORD_2 = "password_2";
	public static final String USERTYPE_2 = "usertype_2";
	public static final String PHONENUMBER_2 = "phonenumber_2";

	public static final String ACCOUNT_3 = "account_3";
	public static final String PASSWORD_3 = "password_3";
	public static final String USERTYPE_3 = "usertype_3";
	public static final String PHONENUMBER_3 = "phonenumber_3";

	public static final String ACCOUNT_TEST = "account_test";
	public static final String PASSWORD_TEST = "password_test";
	public static final String USERTYPE_TEST = "usertype_test";
	public static final String PHONENUMBER_TEST = "phonenumber_test";

	public static final String ACCOUNT_WX = "account_wx";
	public static final String PASSWORD_WX = "password_wx";
	public static final String USERTYPE_WX = "usertype_wx";
	public static final String PHONENUMBER_WX = "phonenumber_wx";
	public static final String NICKNAME_WX = "nickname_wx";
	public static final String HEADIMGURL_WX = "headimgurl_wx";
	public static final String SEX_WX = "sex_wx";
	
	
	public static final String ACCOUNT_QQ = "account_qq";
	public static final String PASSWORD_QQ = "password_qq";
	public static final String USERTYPE_QQ = "usertype_qq";
	public static final String PHONENUMBER_QQ = "phonenumber_qq";

	public static final String LAST_LOGIN = "last_login";
	public static final String SPREADER = "spreader";//推广参数
	public static final String SOURCE = "source";//跳转应用参数
	public static final String FIRST_RUN = "first_run";//第一次启动sdk

	final static String PATH_ON_SDCARD = "lkgames/sdk_panda";
	private final static String FILE_ON_SDCARD = "account.txt";
	/**
	 * Context used to open SharedPreferences; each read or write dereferences it, so it must be
	 * non-null before any call.
	 */
	public Context mcontext;

	public Seference(Context context) {
		mcontext = context;
	}

	/**
	 * Commits synchronously, so the value is written when the method returns. A null data is
	 * dropped without writing, which leaves any earlier value under that key. An empty string is
	 * written like any other value, and that is how slots are cleared.
	 */
	public void savePreferenceData(String file_name, String key, String data) {
		if (null == data)
			return;
		SharedPreferences sharedata = mcontext.getSharedPreferences(file_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(key, data);
		editor.commit();

	}

	/**
	 * Opens the file in private mode on every call and returns "" when the key is absent. Callers
	 * therefore cannot tell a missing key from a cleared one, and TextUtils.isEmpty treats both as
	 * an empty slot.
	 */
	public String getPreferenceData(String file_name, String key) {
		SharedPreferences sharedata = mcontext.getSharedPreferences(file_name,
				Context.MODE_PRIVATE);
		return sharedata.getString(key, "");
	}

	/**
	 * Reverses the Base64.encode applied when a password is saved, so key must be one of the
	 * password keys, such as PASSWORD_1. The decoded bytes become a String in the platform default
	 * charset, matching the getBytes call used when encoding.
	 */
	public String getContentPW(String key) {
		return new String(Base64.decode(getPreferenceData(
				ACCOUNT_FILE_NAME, key)));
	}

	/**
	 * Plain-text value under LAST_LOGIN; returns "" when saveLastLogin has never stored one.
	 */
	public String getLastLogin() {
		return getPreferenceData(ACCOUNT_FILE_NAME, LAST_LOGIN);
	}

	public void saveLastLogin(String lastlogin) {
		savePreferenceData(ACCOUNT_FILE_NAME, LAST_LOGIN, lastlogin);
	}
	
	/**
	 * Overwrites the single QQ slot with no ranking or duplicate check. pwd must be non-null
	 * because getBytes is called on it, whereas a null userType or phoneNumber just leaves the
	 * stored value unchanged.
	 */
	public void saveAccountQQ(String account, String pwd, String userType,
			String phoneNumber){
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_QQ, account);
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_QQ, Base64.encode(pwd.getBytes()));
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_QQ, userType);
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_QQ, phoneNumber);
		
	}
	/**
	 * Same single-slot overwrite as saveAccountQQ, under the WX keys.
	 */
	public void saveAccountWX(String account, String pwd, String userType,
			String phoneNumber){
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_WX, account);
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_WX, Base64.encode(pwd.getBytes()));
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_WX, userType);
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_WX, phoneNumber);
		
	}
	/**
	 * Same single-slot overwrite as saveAccountQQ, under the test keys.
	 */
	public void saveAccountTest(String account, String pwd, String userType,
			String phoneNumber){
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_TEST, account);
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_TEST, Base64.encode(pwd.getBytes()));
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_TEST, userType);
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_TEST, phoneNumber);
	}

	/**
	 * 保存用户账号信息
	 */
	public void saveAccount(String account, String pwd, String userType,
			String phoneNumber) {
		// An account already in a slot is moved to the front instead of being stored twice. Slot 1
		// is rewritten in place, an account in slot 2 trades places with slot 1, and an account in
		// slot 3 goes to slot 1 with slots 1 and 2 moving down. A null account throws here.
		if (account
				.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
			changeAccount_1(account, pwd, userType, phoneNumber);
		} else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME,
				ACCOUNT_2))) {
			changeAccount_2(account, pwd, userType, phoneNumber);
		} else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME,
				ACCOUNT_3))) {
			changeAccount_3(account, pwd, userType, phoneNumber);
		} else {
			// Encoded once and reused by whichever branch below writes slot 1.
			String pwtemp = Base64.encode(pwd.getBytes());
			// New account with slot 1 empty: it is stored there directly without shifting, even if
			// slot 2 or 3 still holds an entry.
			if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME,
					ACCOUNT_1))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, pwtemp);
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1,
						phoneNumber);
			} else {
				// Slot 2 free: the current slot 1 moves down to slot 2 before the new account
				// takes slot 1, e.g. [A, -, -] saving B gives [B, A, -].
				if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME,
						ACCOUNT_2))) {
					savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2,
							getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
					savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2,
							getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
					savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2,
							getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
					savePreferenceData(
							ACCOUNT_FILE_NAME,
							PHONENUMBER_2,
							getPreferenceData(ACCOUNT_FILE_NAME,
									PHONENUMBER_1));

					savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
					savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, pwtemp);
					savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
					savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1,
							phoneNumber);
				} else {
					// All slots used: shift bottom-up, slot 2 into 3 first and then 1 into 2, so
					// no slot is overwritten before it is copied. The old slot 3 entry is dropped,
					// e.g. [A, B, C] saving D gives [D, A, B].
					savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3,
							getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
					savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3,
							getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
					savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3,
							getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
					savePreferenceData(
							ACCOUNT_FILE_NAME,
							PHONENUMBER_3,
							getPreferenceData(ACCOUNT_FILE_NAME,
									PHONENUMBER_2));

					savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2,
							getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
					savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2,
							getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
					savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2,
							getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
					savePreferenceData(
							ACCOUNT_FILE_NAME,
							PHONENUMBER_2,
							getPreferenceData(ACCOUNT_FILE_NAME,
									PHONENUMBER_1));

					savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
					savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, pwtemp);
					savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
					savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1,
							phoneNumber);
				}
			}
		}
	}

	/**
	 * Rewrites slot 1 in place; saveAccount calls it when the account already sits in slot 1.
	 */
	public void changeAccount_1(String account, String pwd, String userType,
			String phoneNumber) {
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
		String pwtemp = Base64.encode(pwd.getBytes());
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, pwtemp);
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, phoneNumber);
	}

	/**
	 * Copies slot 1 down over slot 2, replacing slot 2's old copy of this account, then writes the
	 * new values into slot 1. Slot 3 is untouched, e.g. [A, B, C] saving B gives [B, A, C].
	 */
	public void changeAccount_2(String account, String pwd, String userType,
			String phoneNumber) {
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2,
				getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2,
				getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2,
				getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2,
				getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1));

		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
		String pwtemp = Base64.encode(pwd.getBytes());
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, pwtemp);
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, phoneNumber);

	}

	/**
	 * Shifts slot 2 into 3, then 1 into 2, in the same order saveAccount uses for a full list, and
	 * writes the account into slot 1. When reached from saveAccount, the overwritten slot 3 held
	 * this same account, e.g. [A, B, C] saving C gives [C, A, B].
	 */
	public void changeAccount_3(String account, String pwd, String userType,
			String phoneNumber) {
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3,
				getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3,
				getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3,
				getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3,
				getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2));

		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2,
				getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2,
				getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1));
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2,
				getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2,
				getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1));

		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, account);
		String pwtemp = Base64.encode(pwd.getBytes());
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, pwtemp);
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, userType);
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, phoneNumber);
	}

	/**
	 * Does not check for gaps: a filled slot 2 or 3 sets the count to that slot's number, but an
	 * empty slot 2 ends the count. E.g. [A, -, C] gives 1, [-, B, -] gives 2 and [A, B, C] gives
	 * 3.
	 */
	public int numberUser() {
		int n = 0;
		if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
			n = 0;
		} else {
			n = 1;
		}
		if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
			return n;
		} else {
			n = 2;
		}
		if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
			return n;
		} else {
			n = 3;
		}
		return n;
	}

	/**
	 * 获取账号在存储文件中的位置,不存在时返回空值
	 */
	public String JusticePosition(String account) {
		// Returns the account key name, not the stored value, checking slot 1 first. Because an
		// empty slot reads as "", an empty account argument matches the first empty slot, and a
		// null argument throws.
		String res = "";
		if (account
				.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
			res = ACCOUNT_1;
		} else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME,
				ACCOUNT_2))) {
			res = ACCOUNT_2;
		} else if (account.equals(getPreferenceData(ACCOUNT_FILE_NAME,
				ACCOUNT_3))) {
			res = ACCOUNT_3;
		}
		return res;

	}

	/**
	 * 判断SharedPreferences文件中有没有数据
	 */
	public boolean isExistData() {
		boolean boo = false;
		// Looks only at slot 1. A list whose slot 1 was cleared by deleteAccount reads as empty
		// until updateSeference moves a later entry up.
		if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1)))
			boo = true;
		return boo;
	}

	/**
	 * 判断SharedPreferences文件中有没有试玩账号
	 */
	public boolean isExistTryPlayAccount() {
		boolean boo = false;
		// This guard ensures slot 1 is filled, so numberUser below returns at least 1 and the
		// default branch is not reached.
		if (!isExistData()) {
			boo = false;
			return boo;
		}
		int number = numberUser();
		// Cases fall through: a count of 3 checks slots 3, 2 and 1, and a count of 2 checks slots
		// 2 and 1. The break after case 1 stops before default, and a match in any checked slot
		// keeps boo true.
		switch (number) {
		case 3:
			boo = boo
					|| (getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3)
							.equals("1"));
		case 2:
			boo = boo
					|| (getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2)
							.equals("1"));
		case 1:
			boo = boo
					|| (getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1)
							.equals("1"));
			break;
		default:
			boo = false;
		}
		return boo;
	}

	/**
	 * 重置密码
	 */
	public void ChangePWD(String pwd, String position) {
		// position is used as the preference key exactly as given, so the caller passes the
		// password key to overwrite, such as PASSWORD_2. The password is Base64-encoded as in
		// saveAccount, and pwd must be non-null.
		String pwtemp = Base64.encode(pwd.getBytes());
		savePreferenceData(ACCOUNT_FILE_NAME, position, pwtemp);

	}

	public List<HashMap<String, String>> getContentList() {
		List<HashMap<String, String>> accountList = new ArrayList<HashMap<String, String>>();
		// Returns null rather than an empty list when slot 1 is empty, so callers must check for
		// null. Otherwise the list holds the slots in order from 1, stopping at the first empty
		// slot among 2 and 3.
		if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
			accountList = null;
		} else {
			if (TextUtils
					.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
				// Each map has the keys account, password, userType and phoneNumber; the password
				// is already decoded through getContentPW.
				HashMap<String, String> hm1 = new HashMap<String, String>();
				hm1.put("account",
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
				hm1.put("password", getContentPW(PASSWORD_1));
				hm1.put("userType",
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
				hm1.put("phoneNumber",
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1));
				accountList.add(hm1);
			} else if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME,
					ACCOUNT_3))) {
				HashMap<String, String> hm1 = new HashMap<String, String>();
				hm1.put("account",
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
				hm1.put("password", getContentPW(PASSWORD_1));
				hm1.put("userType",
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
				hm1.put("phoneNumber",
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1));
				accountList.add(hm1);
				HashMap<String, String> hm2 = new HashMap<String, String>();
				hm2.put("account",
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
				hm2.put("password", getContentPW(PASSWORD_2));
				hm2.put("userType",
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
				hm2.put("phoneNumber",
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2));
				accountList.add(hm2);
			} else {
				HashMap<String, String> hm1 = new HashMap<String, String>();
				hm1.put("account",
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1));
				hm1.put("password", getContentPW(PASSWORD_1));
				hm1.put("userType",
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1));
				hm1.put("phoneNumber",
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1));
				accountList.add(hm1);
				HashMap<String, String> hm2 = new HashMap<String, String>();
				hm2.put("account",
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
				hm2.put("password", getContentPW(PASSWORD_2));
				hm2.put("userType",
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
				hm2.put("phoneNumber",
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2));
				accountList.add(hm2);
				HashMap<String, String> hm3 = new HashMap<String, String>();
				hm3.put("account",
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
				hm3.put("password", getContentPW(PASSWORD_3));
				hm3.put("userType",
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
				hm3.put("phoneNumber",
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3));
				accountList.add(hm3);
			}

		}
		return accountList;
	}

	/**
	 * Clears slots by writing "" rather than removing keys; getPreferenceData returns "" for
	 * missing keys too, so readers see the same result. The QQ, WX, test and last-login entries
	 * are kept.
	 */
	public void deleteAllAccount() {
		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3, "");

		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2, "");

		savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
		savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
		savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
		savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, "");
	}

	public void deleteAccount(String userName) {
		System.out.println("username:" + userName);
		// Compares from the highest filled slot downward and clears only the matching slot,
		// leaving a gap for updateSeference to close. An unmatched name changes nothing, and a
		// null name throws once any slot is filled. E.g. [A, B, C] deleting A gives [-, B, C].
		if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
			if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3, "");
			} else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME,
					ACCOUNT_2))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2, "");
			} else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME,
					ACCOUNT_1))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, "");
			}
			return;
		}
		// Reached only when slot 3 is empty, so only slots 2 and 1 are compared.
		if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
			if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2, "");
			} else if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME,
					ACCOUNT_1))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, "");
			}
			return;
		}

		// Only slot 1 can hold the name here; an entirely empty list falls through with no change.
		if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
			if (userName.equals(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1, "");
			}
			return;
		}

	}

	/**
	 * Closes one gap per call by shifting later slots up. After a single deleteAccount on a packed
	 * list, one call restores packing, e.g. [-, B, C] becomes [B, C, -] and [A, -, C] becomes [A,
	 * C, -].
	 */
	public void updateSeference() {
		if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1))) {
			// Slot 1 empty with slots 2 and 3 filled: both move up one place and slot 3 is
			// cleared. Slot 2 must be copied into 1 before slot 3 overwrites slot 2.
			if (!TextUtils
					.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))
					&& !TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME,
							ACCOUNT_3))) {
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1,
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1,
						getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1,
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1,
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2));

				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2,
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2,
						getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2,
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2,
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3));

				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3, "");
				return;
			} else if (!TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME,
					ACCOUNT_2))
					&& TextUtils.isEmpty(getPreferenceData(
							ACCOUNT_FILE_NAME, ACCOUNT_3))) {
				// Slot 1 empty with only slot 2 filled: slot 2 moves to slot 1 and is then
				// cleared.
				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_1,
						getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2));
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_1,
						getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2));
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_1,
						getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2));
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_1,
						getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2));

				savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2, "");
				savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2, "");
				return;

			}

		}
		// Also reached when slots 1 and 2 are both empty and slot 3 is filled. That entry lands in
		// slot 2, e.g. [-, -, C] becomes [-, C, -], and a second call moves it to slot 1.
		if (TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2))
				&& !TextUtils.isEmpty(getPreferenceData(ACCOUNT_FILE_NAME,
						ACCOUNT_3))) {
			savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_2,
					getPreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3));
			savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_2,
					getPreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3));
			savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_2,
					getPreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3));
			savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_2,
					getPreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3));

			savePreferenceData(ACCOUNT_FILE_NAME, ACCOUNT_3, "");
			savePreferenceData(ACCOUNT_FILE_NAME, PASSWORD_3, "");
			savePreferenceData(ACCOUNT_FILE_NAME, USERTYPE_3, "");
			savePreferenceData(ACCOUNT_FILE_NAME, PHONENUMBER_3, "");
			return;
		}
	}
}
