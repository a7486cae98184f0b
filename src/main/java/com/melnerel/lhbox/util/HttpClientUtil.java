/*
 * Builds the HTTP client that HttpMgr's request methods use. Each getHttpClient call creates a new
 * DefaultHttpClient with 5-second connect and read timeouts and Expect: 100-continue turned off.
 * It then attaches a retry handler that logs every failed attempt through LogWriter and retries
 * only the listed timeout and protocol exceptions. The static field is overwritten each time, so
 * callers work with the returned client.
 */
package com.melnerel.lhbox.util;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpClientUtil {

	/**
	 * Reassigned on every getHttpClient call, so no client is reused between requests.
	 */
	private static HttpClient client;

	private HttpClientUtil() {

	}

	/**
	 * 获取HttpClient，每次调用都新建一个客户端
	 */
	public static synchronized HttpClient getHttpClient() {

		HttpParams params = new BasicHttpParams();
		// 设置是否从客户端发送没有等待服务器响应发送头
		HttpProtocolParams.setUseExpectContinue(params, false);
		// 请求超时，连接超时
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		// 请求超时，响应超时
		HttpConnectionParams.setSoTimeout(params, 5000);
		// 默认获取客户端对象
		client = new DefaultHttpClient(params);

		// 为客户端设置重复请求参数
		HttpRequestRetryHandler handler = new HttpRequestRetryHandler() {

			// 执行次数小于3时对下列异常重试     NoHttpResponseException => 没有发送Response(响应)之前失败。
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				LogWriter.write("重新请求次数：" + executionCount + "--" + exception.toString());
				boolean retry = false;
				// executionCount is 1 after the first failure, so counts 1 and 2 retry and the
				// third failure stops, giving at most three executions; any other exception type
				// never retries.
				if (executionCount < 3) {
					if (exception instanceof NoHttpResponseException) {
						retry = true;
					} else if (exception instanceof ClientProtocolException) {
						retry = true;
					} else if (exception instanceof SocketTimeoutException) {
						retry = true;
					} else if (exception instanceof ConnectTimeoutException) {
						retry = true;
					} else if (exception instanceof ConnectionPoolTimeoutException) {
						retry = true;
					}
				}
				return retry;
			}
		};
		((AbstractHttpClient) client).setHttpRequestRetryHandler(handler);
		return client;
	}

}
