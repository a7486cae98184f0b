/*
 * Runs a local HttpServer that records each raw query and replies with whatever answer[0] holds,
 * then calls HttpMgr.httpByGet against it. The tests check the parameter order and encoding, the
 * MD5 sign_code built from the timestamp and SIGN_KEY, and the cutting of the reply to the text
 * from its first "{" to its last "}".
 */
package com.melnerel.lhbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpMgrTest {

	@Test
	public void getIsSignedWithTheTimestampAndItsAnswerCutFromTheFirstBraceToTheLast() throws Exception {
		List<String> queries = new ArrayList<String>();
		// A one-element array lets the handler lambda see each new answer set between calls.
		String[] answer = {""};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getRawQuery());
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/api?t=1";
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The value "六 &" checks encoding: 六 becomes %E5%85%AD, the space becomes + and the
			// ampersand becomes %26.
			params.put("q", "六 &");
			// The callback wrapper and trailing ";" fall outside the first "{" and the last "}",
			// so only the inner object is returned.
			answer[0] = "cb({\"a\":{\"b\":1}});";
			// The timestamp is in seconds, so it must lie between these two readings.
			long before = System.currentTimeMillis() / 1000;
			assertEquals("{\"a\":{\"b\":1}}", HttpMgr.httpByGet(url, params));
			long after = System.currentTimeMillis() / 1000;

			// The order is the URL's own query, then sign_code, then timestamp, then the caller's
			// parameters.
			Matcher m = Pattern.compile("t=1&sign_code=(\\w+)&timestamp=(\\d+)&q=%E5%85%AD\\+%26").matcher(queries.get(0));
			assertTrue(queries.get(0), m.matches());
			long timestamp = Long.parseLong(m.group(2));
			assertTrue(timestamp >= before && timestamp <= after);
			// sign_code is the MD5 of the decimal timestamp followed by SIGN_KEY, written as 32
			// lowercase hex digits with leading zeros kept.
			byte[] md5 = MessageDigest.getInstance("MD5").digest((m.group(2) + HttpMgr.SIGN_KEY).getBytes(StandardCharsets.UTF_8));
			assertEquals(String.format("%032x", new BigInteger(1, md5)), m.group(1));

			assertTrue(HttpMgr.httpByGet(url, null).length() > 0);
			// With null params, only the signing pair is added.
			assertTrue(queries.get(1).matches("t=1&sign_code=\\w{32}&timestamp=\\d+"));
			answer[0] = "no json here";
			assertNull(HttpMgr.httpByGet(url, null));
			// Here the first "{" comes after the last "}", so there is no object to cut, and the
			// answer is null.
			answer[0] = "} {";
			assertNull(HttpMgr.httpByGet(url, null));
		} finally {
			http.stop(0);
		}
	}
}
