/*
 * Builds signed Apache HttpClient requests for numbered API actions. The action number picks GET
 * or POST from two fixed lists; an action in neither gets null and an error log. Both builders
 * send the parameters and add a Sign value, the MD5 of the parameter values joined with no
 * separator. getRequest orders them by key name, while getRequest_new keeps the caller's list
 * order and also sends a second map that is not signed.
 */
package com.zaltaro.http;

import android.util.Pair;

import com.zaltaro.common.BuildConfig;
import com.zaltaro.common.SecurityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequestFactory {

    /**
     * Passed to the verbose log calls, which print the signing input, the signature and the full
     * URL.
     */
    public final static boolean DEBUG = true;
    public final static String LOGTAG = "ApiRequestFactory";

    /**
     * Action codes sent as GET; since GET is tested first, a code in both lists would be treated
     * as GET.
     */
    private final static ArrayList<Integer> GET_REQUESTS = new ArrayList<Integer>();
    /**
     * Action codes sent as form-encoded POST bodies.
     */
    private final static ArrayList<Integer> POST_REQUESTS;
    static{
        GET_REQUESTS.add(1);
        GET_REQUESTS.add(6);
        GET_REQUESTS.add(8);
        GET_REQUESTS.add(9);
        GET_REQUESTS.add(10);
        GET_REQUESTS.add(16);
        GET_REQUESTS.add(17);
        GET_REQUESTS.add(18);
        GET_REQUESTS.add(20);
        GET_REQUESTS.add(21);
        GET_REQUESTS.add(22);
        GET_REQUESTS.add(23);
        GET_REQUESTS.add(25);
        GET_REQUESTS.add(26);
        GET_REQUESTS.add(27);
        GET_REQUESTS.add(29);
        GET_REQUESTS.add(28);
        GET_REQUESTS.add(30);
    }

    static{
        POST_REQUESTS = new ArrayList<Integer>();
        POST_REQUESTS.add(0);
        POST_REQUESTS.add(2);
        POST_REQUESTS.add(3);
        POST_REQUESTS.add(4);
        POST_REQUESTS.add(5);
        POST_REQUESTS.add(7);
        POST_REQUESTS.add(11);
        POST_REQUESTS.add(12);
        POST_REQUESTS.add(13);
        POST_REQUESTS.add(14);
        POST_REQUESTS.add(15);
        POST_REQUESTS.add(19);
        POST_REQUESTS.add(24);

    }

    /**
     * Every value in param must be a String, since each is cast before use, and keys must be
     * mutually comparable for the sort. Sorting keeps the signing order fixed whatever order the
     * HashMap gives.
     */
    public static HttpUriRequest getRequest(String url,int action,HashMap<String,Object> param,String appKey){
        Object[] keys = param.keySet().toArray();
        // Natural String order goes by char code, so uppercase sorts first: for {b:2, A:1, a:3}
        // the signing input is 132.
        Arrays.sort(keys);
        if (GET_REQUESTS.contains(action)){
            StringBuilder md5Str = new StringBuilder();
            StringBuilder urlb = new StringBuilder(url);
            urlb.append("?");
            for (Object k:keys){
                String value = (String)param.get(k);
                try {
                    // Each pair ends with &, so the Sign pair appended last closes the query, and
                    // an empty map gives url?Sign=... . The raw value is signed and the encoded
                    // one sent: {a:1, b:"x y"} yields url?a=1&b=x+y&Sign= MD5 of "1x y". timeZ is
                    // sent but left out of the signing input.
                    urlb.append(k).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                    if (!k.equals("timeZ"))
                        md5Str.append(value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Actions 8 and 9 are signed together with the app key
            String md5Result = (action == 8 || action == 9)?
                    SecurityUtils.getMD5Str(md5Str.toString() + appKey):SecurityUtils.getMD5Str(md5Str.toString());
            urlb.append("Sign=").append(md5Result);
            BuildConfig.Log.v(DEBUG, LOGTAG, "md5Str " + md5Str.toString());
            BuildConfig.Log.v(DEBUG,LOGTAG,"md5Result" + md5Result);
            BuildConfig.Log.v(DEBUG,LOGTAG,"whole url:" + urlb.toString());
            return new HttpGet(urlb.toString());
        }else if(POST_REQUESTS.contains(action)){
            // POST signs every value, timeZ included, in the same sorted key order, and sends Sign
            // as one more form field.
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            StringBuilder md5Str = new StringBuilder();
            for (Object k:keys){
                String value = (String)param.get(k);
                try{
                    params.add(new BasicNameValuePair((String) k,value));
                    md5Str.append(value);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            String md5Result = SecurityUtils.getMD5Str(md5Str.toString());
            params.add(new BasicNameValuePair("Sign", md5Result));
            BuildConfig.Log.v(DEBUG,LOGTAG,"md5Str " + md5Str.toString());
            BuildConfig.Log.v(DEBUG,LOGTAG,"md5Result " + md5Result);
            HttpPost hp = new HttpPost(url);
            try {
                hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BuildConfig.Log.v(LOGTAG,"post url:" + url);
            BuildConfig.Log.v(LOGTAG,"post params:" + params.toString());
            return hp;
        }
        // Reached for action codes in neither list.
        BuildConfig.Log.e(LOGTAG,"request type error.");
        return null;

    }

    /**
     * params is signed and sent in list order, so callers must add pairs in the order the
     * signature expects; params2 is sent as given, in HashMap order, and never signed. A null
     * params2 is skipped, but params must not be null.
     */
    public static HttpUriRequest getRequest_new(String url,int action,ArrayList<Pair<String,String>> params,HashMap<String,String> params2){
        if (GET_REQUESTS.contains(action)){
            StringBuilder md5Str = new StringBuilder();
            StringBuilder urlb = new StringBuilder(url);
            urlb.append("?");
            if (params2!=null){
            for (Map.Entry<String, String> s : params2.entrySet()){
                try{
                    urlb.append(s.getKey()).append("=").append(URLEncoder.encode(s.getValue(), "UTF-8")).append("&");
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }}
            // The AppKey value is signed but never sent
            for (Pair<String,String> k:params){
                try {
                    if (!k.first.equals("AppKey")) {
                        urlb.append(k.first).append("=").append(URLEncoder.encode(k.second, "UTF-8")).append("&");
                    }
                    md5Str.append(k.second);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String md5Result = SecurityUtils.getMD5Str(md5Str.toString());
            urlb.append("Sign=").append(md5Result);
            BuildConfig.Log.v(DEBUG,LOGTAG,"md5Result" + md5Result);
            BuildConfig.Log.v(DEBUG,LOGTAG,"whole url:" + urlb.toString());
            HttpUriRequest request = new HttpGet(urlb.toString());
            BuildConfig.Log.v(DEBUG,LOGTAG,"whole url:" + urlb.toString());
            return request;
        }else if(POST_REQUESTS.contains(action)){
            // The form body gets the unsigned params2 entries first, then the signed params
            // without AppKey, then Sign.
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            StringBuilder md5Str = new StringBuilder();

            if (params2!=null){
                for (Map.Entry<String, String> s : params2.entrySet()){
                    nvps.add(new BasicNameValuePair(s.getKey(),s.getValue()));
                }
            }
            for (Pair<String,String> k:params){
                try{
                    if (!k.first.equals("AppKey"))
                        nvps.add(new BasicNameValuePair(k.first,k.second));
                    md5Str.append(k.second);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            String md5Result = SecurityUtils.getMD5Str(md5Str.toString());
            nvps.add(new BasicNameValuePair("Sign", md5Result));
            BuildConfig.Log.v(DEBUG,LOGTAG,"md5Result " + md5Result);
            BuildConfig.Log.v(DEBUG,LOGTAG,"url " + url);
            HttpPost hp = new HttpPost(url);
            try {
                hp.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BuildConfig.Log.v(LOGTAG,"post params:" + nvps.toString());
            return hp;
        }
        // Unknown action returns null, as in getRequest.
        BuildConfig.Log.e(LOGTAG,"request type error.");
        return null;
    }

}
