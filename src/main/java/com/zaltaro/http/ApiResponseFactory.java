/*
 * Turns an HTTP response into a parsed result object, choosing the parser by a numeric service id.
 * handleResponse reads the whole body into one string, strips a leading byte order mark, logs it,
 * then passes it to the JSONParse method for that id. When parsing throws, the raw body is written
 * to a file in the app's files directory and null is returned. Because that path is built from
 * AppConfig.appContext, the context must be set before any response that fails to parse.
 */
package com.zaltaro.http;


import com.zaltaro.common.AppConfig;
import com.zaltaro.common.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.http.HttpResponse;

public class ApiResponseFactory {

	/**
	 * Passed as the first argument to the BuildConfig.Log calls in inputStreamToString; the body
	 * log in handleResponse uses an overload without this flag.
	 */
	public static final boolean DEBUG = false;
	public static final String LOGTAG = "ApiResponseFactory";

	public static Object handleResponse(int serviceId, HttpResponse response) {
		Object result = null;
		InputStream is = HttpUtils.getInputStreamResponse(response);
		String data = inputStreamToString(is);
		data = clearBom(data);
		BuildConfig.Log.v(LOGTAG, "data:" + data);
		// Several ids share a parser: 0, 1 and 21 use parseInit, and 11, 13 to 16 and 24 use
		// parseSimpleMsg. An id with no case, such as 6 or anything above 30, falls to default and
		// leaves result null.
		switch (serviceId) {
		default:
			break;
		case 0:
		case 1:
			try {
				result = JSONParse.parseInit(data);
			} catch (Exception e) {
				// The body is saved before the stack trace is printed, and result stays null. A
				// failed parse therefore looks the same to the caller as an unknown id.
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				result = JSONParse.parseTestPlay(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 2:
		case 3:
			try {
				result = JSONParse.parseRegister(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				result = JSONParse.parseLogin(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				result = JSONParse.parseBindMsg(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 8:
		case 9:
			try {
				result = JSONParse.parseSJMsg(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				result = JSONParse.parseUserBindInfo(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 12:
			try {
				result = JSONParse.parseUserPositive(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 24:
			try {
				result = JSONParse.parseSimpleMsg(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 17:
		case 18:
			try {
				result = JSONParse.parseGetOrder(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 19:
			try {
				result = JSONParse.parseGetOrder2(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 20:
			try {
				result = JSONParse.parseRegOrLogin(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 21:
			try {
				result = JSONParse.parseInit(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 22:
			try {
				result = JSONParse.parseGetNicknameMsg(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 23:
			try {
				result = JSONParse.parseChangeNickname(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 25:
			try {
				result = JSONParse.parseWXTokenByCode(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 26:
			try {
				result = JSONParse.parseWXGetUserInfo(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 27:
			try {
				result = JSONParse.parseAgentGetState(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 28:
			try {
				result = JSONParse.parseAgentBindUser(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 29:
			try {
				result = JSONParse.parseGetWXPayOrder(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		case 30:
			try {
				result = JSONParse.parseLoginConfig(data);
			} catch (Exception e) {
				outJsonToSD(data);
				e.printStackTrace();
			}
			break;
		}
		return result;
	}

	/**
	 * 将InputStream转换成String
	 * 
	 * @param in
	 *            InputStream
	 * @return String
	 */
	private static String inputStreamToString(InputStream in) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine drops line terminators, so lines are joined with nothing between them. For
			// example, a body of {"a": then newline then 1} becomes {"a":1}. JSON still parses
			// this way, but any newlines inside the text are lost.
			line = r.readLine();
			while (line != null) {
				sb.append(line);
				line = r.readLine();
			}
			BuildConfig.Log.v(DEBUG, LOGTAG, sb.toString());
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			BuildConfig.Log.e(DEBUG, LOGTAG, "read response error");
		}
		// Reached only when reading throws. The empty string keeps clearBom and the parsers from
		// receiving null.
		return "";
	}

	/**
	 * 清除json文本前的隐藏字符
	 */
	private static String clearBom(String data) {
		// Only one leading U+FEFF is removed. A second one would stay and reach the parser.
		if (data.startsWith("\uFEFF")) {// UTF-8 BOM
			data = data.substring(1);
		}
		return data;
	}

	// Dumps a response that could not be parsed to the app's private storage
	private static void outJsonToSD(String data) {
		File f = new File(AppConfig.appContext.getFilesDir(), "lksdklog.txt");
		// If createNewFile fails, the error is only printed. The PrintWriter below still tries to
		// open the file itself.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// The PrintWriter(File) constructor truncates an existing file, so each dump replaces
			// the previous one. Only the most recent unparsable body is kept.
			PrintWriter pw = new PrintWriter(f);
			pw.println(data);
			pw.flush();
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
