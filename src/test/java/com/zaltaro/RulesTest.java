/*
 * Checks the SDK's request, response and storage rules directly, without a game activity or
 * server. It covers how requests are signed, how server and WeChat JSON answers become beans,
 * where an unreadable answer is logged, and how saved accounts are ordered. Each test calls static
 * factories, parsers or Seference and compares the outcome with values worked out from its inputs.
 * A change to the signing order, a JSON key or the account list's capacity therefore fails here
 * first.
 */
package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Pair;

import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.bean.GetOrderResp;
import com.zaltaro.bean.LoginConfigResp;
import com.zaltaro.bean.RegOrLoginResp;
import com.zaltaro.bean.SJMsg;
import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Seference;
import com.zaltaro.http.ApiRequestFactory;
import com.zaltaro.http.ApiResponseFactory;
import com.zaltaro.http.JSONParse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void requestsAreSignedWithTheirValuesInKeyOrder() throws Exception {
        // Keys go in out of order so the signatures below prove sorting: a, b and timeZ sort to
        // the values 1, 2 and 99.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("timeZ", "99");
        HttpUriRequest get = ApiRequestFactory.getRequest("http://h/x", 23, params, "key");
        assertTrue(get instanceof HttpGet);
        // Request type 23 makes a GET signed over 1 then 2, giving the MD5 of "12"; both the timeZ
        // value and the key are left out.
        assertTrue(get.getURI().toString().endsWith("Sign=" + SecurityUtils.getMD5Str("12")));
        HttpUriRequest sj = ApiRequestFactory.getRequest("http://h/x", 8, params, "key");
        // Type 8 appends the key to the same values, giving the MD5 of "12key".
        assertTrue(sj.getURI().toString().endsWith("Sign=" + SecurityUtils.getMD5Str("12key")));
        HttpUriRequest post = ApiRequestFactory.getRequest("http://h/x", 14, params, "key");
        assertTrue(post instanceof HttpPost);
        // Type 14 makes a POST whose signature also takes timeZ, giving the MD5 of "1299".
        assertTrue(EntityUtils.toString(((HttpPost) post).getEntity()).endsWith("Sign=" + SecurityUtils.getMD5Str("1299")));
        // A type the factory does not handle gives null rather than a request.
        assertNull(ApiRequestFactory.getRequest("http://h/x", 6 + 100, params, "key"));
    }

    @Test
    public void signedPairsSignTheAppKeyWithoutSendingIt() throws Exception {
        // Here the signature follows list order: 7, secret and u join to "7secretu", so AppKey
        // counts in the signature while its value never appears in the body.
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        pairs.add(Pair.create("AppId", "7"));
        pairs.add(Pair.create("AppKey", "secret"));
        pairs.add(Pair.create("UserName", "u"));
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("spreader", "SDK");
        HttpUriRequest post = ApiRequestFactory.getRequest_new("http://h/x", 5, pairs, extra);
        String body = EntityUtils.toString(((HttpPost) post).getEntity());
        assertFalse(body.contains("secret"));
        // Extra map entries travel in the body but stay out of the signature, which is still the
        // MD5 of "7secretu".
        assertTrue(body.contains("spreader=SDK"));
        assertTrue(body.endsWith("Sign=" + SecurityUtils.getMD5Str("7secretu")));
        // A null extra map is accepted; type 21 sends the same pairs as a GET query, with AppKey
        // dropped and Sign last.
        HttpUriRequest get = ApiRequestFactory.getRequest_new("http://h/x", 21, pairs, null);
        assertTrue(get instanceof HttpGet);
        assertEquals("http://h/x?AppId=7&UserName=u&Sign=" + SecurityUtils.getMD5Str("7secretu"), get.getURI().toString());
    }

    @Test
    public void parsesReadTheServersShapes() throws JSONException {
        RegOrLoginResp phone = (RegOrLoginResp) JSONParse.parseRegOrLogin(
                "{\"RetCode\":0,\"RetMsg\":\"ok\",\"OpenID\":12,\"Token\":\"t\",\"userName\":\"u\",\"password\":\"p\"}");
        // OpenID arrives as the number 12 and is read back as the string uid "12".
        assertEquals("12", phone.getUid());
        assertEquals("p", phone.getPassword());
        // A nonzero RetCode makes isResult false.
        assertFalse(((RegOrLoginResp) JSONParse.parseRegOrLogin("{\"RetCode\":4,\"RetMsg\":\"bad\"}")).isResult());

        // Without a Result field the order is not a result, even though Data is present.
        GetOrderResp noResult = (GetOrderResp) JSONParse.parseGetOrder2("{\"Msg\":\"m\",\"Data\":{\"OrderId\":\"1\"}}");
        assertFalse(noResult.isResult());
        GetOrderResp order = (GetOrderResp) JSONParse.parseGetOrder2(
                "{\"Result\":true,\"Msg\":\"m\",\"Data\":{\"OrderId\":\"1\",\"orderInfo\":\"i\",\"sign\":\"s\"}}");
        // OrderId, orderInfo and sign inside Data map to the order's ID, pay info and sign.
        assertEquals("1", order.getOrderInfo().getOrderId());
        assertEquals("i", order.getOrderInfo().getPayInfo());
        assertEquals("s", order.getOrderInfo().getSign());
        GetOrderResp sms = (GetOrderResp) JSONParse.parseGetOrder(
                "{\"Result\":true,\"Msg\":\"m\",\"Data\":{\"OrderID\":\"2\",\"ConfigID\":\"1\",\"amount\":6}}");
        // parseGetOrder reads the amount 6 from Data, and the pay method comes back as 1.
        assertEquals(6, sms.getOrderInfo().getAmount());
        assertEquals(1, sms.getOrderInfo().getPayMethod());

        LoginConfigResp config = (LoginConfigResp) JSONParse.parseLoginConfig("{\"RetCode\":0,\"RetMsg\":\"\",\"Spreader\":\"s\","
                + "\"Version\":\"1\",\"WXState\":1,\"SJState\":0,\"ZHState\":0,\"YKState\":1}");
        // RetCode 0 gives a result, and each state flag is read as an int.
        assertTrue(config.isResult());
        assertEquals(1, config.getWXState());
        assertEquals(1, config.getYKState());

        // parseSJMsg takes plain text, not JSON: "1" is a result, and other text is kept as the
        // message.
        assertTrue(((SJMsg) JSONParse.parseSJMsg("1")).isResult());
        assertEquals("sign error", ((SJMsg) JSONParse.parseSJMsg("sign error")).getMsg());
    }

    @Test
    public void unreadableAnswerIsKeptInTheAppsOwnFiles() throws Exception {
        // The file checks below go through AppConfig.appContext, so it is set before the call.
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("<html>busy</html>"));
        // An HTML body cannot be parsed, so handleResponse gives null and writes a log file.
        assertNull(ApiResponseFactory.handleResponse(0, response));
        assertTrue(new File(AppConfig.appContext.getFilesDir(), "lksdklog.txt").exists());
        // The log goes under the app's own files directory, and none is written to external
        // storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "lksdklog.txt").exists());
    }

    @Test
    public void wechatParsesTellSuccessFromErrors() throws JSONException {
        AppWXTokenByCode token = (AppWXTokenByCode) JSONParse.parseWXTokenByCode("{\"access_token\":\"a\",\"expires_in\":\"7200\","
                + "\"refresh_token\":\"r\",\"openid\":\"o\",\"scope\":\"s\"}");
        // A token answer without unionid counts as success, and unionid stays null.
        assertTrue(token.isSuccess);
        assertNull(token.unionid);
        // An errcode answer is not a success, and the code is kept as text.
        AppWXTokenByCode refused = (AppWXTokenByCode) JSONParse.parseWXTokenByCode("{\"errcode\":\"40029\",\"errmsg\":\"invalid code\"}");
        assertFalse(refused.isSuccess);
        assertEquals("40029", refused.errcode);

        // sex is a format slot, so one template serves both values below.
        String user = "{\"openid\":\"o\",\"nickname\":\"n\",\"sex\":%d,\"province\":\"p\",\"city\":\"c\",\"country\":\"CN\","
                + "\"headimgurl\":\"h\",\"privilege\":[\"x\"],\"unionid\":\"u\"}";
        AppWXUserInfo male = (AppWXUserInfo) JSONParse.parseWXGetUserInfo(String.format(user, 1));
        // sex 1 is read as male and 0 as female, and the privilege array becomes a list.
        assertEquals("male", male.sex);
        assertEquals("u", male.unionid);
        assertEquals(1, male.privilege.size());
        assertEquals("female", ((AppWXUserInfo) JSONParse.parseWXGetUserInfo(String.format(user, 0))).sex);
        assertFalse(((AppWXUserInfo) JSONParse.parseWXGetUserInfo("{\"errcode\":\"40001\",\"errmsg\":\"e\"}")).isSuccess);
    }

    @Test
    public void savedAccountsRotateNewestFirst() {
        // Trace: saving a, b and c gives the order c, b, a, newest first.
        Seference seference = new Seference(RuntimeEnvironment.getApplication());
        assertEquals(0, seference.numberUser());
        seference.saveAccount("a", "pa", "0", "");
        assertEquals(1, seference.numberUser());
        seference.saveAccount("b", "pb", "1", "");
        seference.saveAccount("c", "pc", "0", "");
        assertEquals(3, seference.numberUser());
        assertEquals("c", seference.getContentList().get(0).get("account"));
        assertEquals("a", seference.getContentList().get(2).get("account"));
        assertTrue(seference.isExistTryPlayAccount());

        // Saving b again replaces its password and moves it to the front: b, c, a.
        seference.saveAccount("b", "pb2", "1", "");
        assertEquals("b", seference.getContentList().get(0).get("account"));
        assertEquals("pb2", seference.getContentList().get(0).get("password"));
        assertEquals("c", seference.getContentList().get(1).get("account"));

        // A fourth distinct account goes first, while the list stays at three entries.
        seference.saveAccount("d", "pd", "0", "");
        assertEquals("d", seference.getContentList().get(0).get("account"));
        assertEquals(3, seference.getContentList().size());

        // The deletion of d shows in the list after updateSeference, leaving b first and two
        // accounts.
        seference.deleteAccount("d");
        seference.updateSeference();
        assertEquals("b", seference.getContentList().get(0).get("account"));
        assertEquals(2, seference.numberUser());
    }
}
