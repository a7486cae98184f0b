/*
 * Sends GET and POST requests through a fresh HttpClientUtil client. httpByGet signs the URL with
 * sign_code, which is the getMD5Str digest of the seconds timestamp followed by SIGN_KEY, and adds
 * that timestamp plus the URL-encoded caller parameters; httpByPost sends the parameters as a
 * UTF-8 form body. Both read a 200 body via streamToString and keep the text from the first { to
 * the last }, otherwise returning null. httpByGetStream returns the raw body stream.
 */
package com.melnerel.lhbox.util;

import com.melnerel.lhbox.cons.LhCons;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpMgr {

	/**
	 * Appended after the timestamp to form the text whose digest becomes sign_code; it is never
	 * sent itself.
	 */
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	public static final String SIGN_CODE = "sign_code";
	public static final String TIMESTAMP = "timestamp";

	/**
	 * get请求访问服务器 返回响应内容
	 */
	public static String httpByGet(String urlPath, HashMap<String, Object> params) throws Exception {

		StringBuilder url = new StringBuilder(urlPath); //末尾下个参数直接加

		// Seconds since the epoch: 12345678 ms becomes "12345"; one string feeds both the digest
		// and the timestamp parameter.
		String timestamp = String.valueOf(new Date().getTime() / 1000);

		String signSource = timestamp + SIGN_KEY;

		String code = ConverterMgr.getMD5Str(signSource);
		// Joined with a leading &, so urlPath must already contain the start of its query string.
		url.append("&").append(SIGN_CODE).append("=").append(code).append("&").append(TIMESTAMP).append("=").append(timestamp);
		
		//拼接参数
		if (params != null && !params.isEmpty()) {
			url.append("&");
			Set<Map.Entry<String, Object>> set = params.entrySet();

			for (Map.Entry<String, Object> entry : set) {
				String key = entry.getKey();
				// A null value throws here, before the try, and reaches the caller; only values
				// are encoded, as UTF-8, never keys.
				String value = entry.getValue().toString();
				value = URLEncoder.encode(value, "UTF-8");
				url.append(key).append("=").append(value).append("&");
			}
			// Example: {a=1, b=x y} gives &a=1&b=x+y& and then &a=1&b=x+y; HashMap order decides
			// the parameter order.
			url.deleteCharAt(url.length() - 1); //删除最后一个 &
		}
		LogWriter.write(url.toString());

		HttpGet httpGet = new HttpGet(url.toString());

		String userAgentVal = URLEncoder.encode("六合宝典" + ConverterMgr.getVersionName() + "(Android)", "UTF-8");
		httpGet.setHeader(LhCons.USER_AGENT, userAgentVal);

		HttpClient client = HttpClientUtil.getHttpClient();
		String result = null;
		try {
			HttpResponse response = client.execute(httpGet);

			int state = response.getStatusLine().getStatusCode();
			
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				String resultStr = streamToString(inputStream);

				// 截取第一个 { 到最后一个 } 之间的内容
				if (resultStr != null) {
					// Example: callback({"a":1}); becomes {"a":1}. With no { indexOf gives -1 and
					// substring throws, which the catch turns into a null result.
					result = resultStr.substring(resultStr.indexOf("{"), resultStr.lastIndexOf("}") + 1);
				}

			} else {
				// Reads out the error answer so its connection is released.
				response.getEntity().consumeContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// abort releases the failed request's connection; the method then returns null.
			httpGet.abort();
			LogWriter.write("httpByGet错误" + e.toString());
		}

		return result;
	}

	/*
	 * Post请求
	 */
	public static String httpByPost(String urlPath, HashMap<String, Object> params) throws Exception {

		HttpPost httpPost = new HttpPost(urlPath);
		String userAgentVal = URLEncoder.encode("六合宝典" + ConverterMgr.getVersionName() + "(Android)", "UTF-8");
		httpPost.setHeader(LhCons.USER_AGENT, userAgentVal);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// A null params map or a null value throws before any request is sent.
		Set<Map.Entry<String, Object>> set = params.entrySet();

		for (Map.Entry<String, Object> entry : set) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
		}
		// Unlike httpByGet, no sign_code or timestamp is added.
		HttpEntity formEntity = new UrlEncodedFormEntity(list, "UTF-8");
		httpPost.setEntity(formEntity);
		
		HttpClient client = HttpClientUtil.getHttpClient();
		String result = null;
		try {
			HttpResponse response = client.execute(httpPost);

			int state = response.getStatusLine().getStatusCode();
			if (state == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				String resultStr = streamToString(inputStream);

				if (resultStr != null) {
					result = resultStr.substring(resultStr.indexOf("{"), resultStr.lastIndexOf("}") + 1);
				}

			} else {
				response.getEntity().consumeContent();
			}

		} catch (Exception e) {
			httpPost.abort();
			LogWriter.write("httpByPost错误" + e.toString());
		}

		return result;
	}

	/*
	 * 流--字符串
	 */
	public static String streamToString(InputStream inputStream) throws Exception {
		// Reads the whole stream in 1024-byte chunks, closes it, and decodes the bytes with the
		// platform default charset; a null stream yields null.
		if (inputStream != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024]; // count of byte 
			int len = 0; // number of bytes read
			while ((len = inputStream.read(buf)) != -1) { // 从流中读取之存入到Buf
				baos.write(buf, 0, len);
			}
			inputStream.close();
			baos.close();
			return baos.toString();
		} else {
			return null;
		}
	}

	/**
	 * get请求，返回响应内容的输入流
	 */
	public static InputStream httpByGetStream(String urlPath) throws Exception {

		HttpGet get = new HttpGet(urlPath);

		HttpClient client = HttpClientUtil.getHttpClient();
		InputStream inputStream = null;
		try {
			HttpResponse response = client.execute(get);

			int state = response.getStatusLine().getStatusCode();
			if (state == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// The caller gets the open content stream and must close it; null means a non-200
				// status or a failed request.
				inputStream = entity.getContent();
				LogWriter.write("获取图片结果：" + (inputStream != null));
			} else {
				response.getEntity().consumeContent();
			}

		} catch (Exception e) {
			get.abort();
			LogWriter.write("httpByGetStream错误" + e.toString());
		}

		return inputStream;
	}

}
