/*
 * Posts form-encoded parameters to a URL on a background thread and hands the outcome back through
 * a Handler. sendRequest stores the URL and parameters on the instance and starts a ReportThread.
 * postParams performs the POST, leaves the body in response, then sends resultHandler a message
 * whose what is PARSE_FINISHED or PARSE_FAILED. extractFilter pulls a tagged payload out of such a
 * body, and the two decode methods decrypt fixed strings with a CipherHelper keyed by appTag.
 */
package cn.tordenix.android;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {
	String url;
	String response;
	String params;
	ReportListener listener;
	static Logger logger = new Logger(ApiClient.class.getSimpleName());
	private static final int PARSE_FINISHED = 1;
	private static final int PARSE_FAILED = 0;
	private String appTag = "TORDENIX";
	private String sArr1 = "FZoqXG4CrY8sfVnKmKRCC25RXcsNbPgKi0bhL6ObjIuOId9UFvNEPw==";
	private String sArr2 = "FZoqXG4CrY8sfVnKmKRCC25RXcsNbPgKQoWjZmhbV3ykN3slT8aZAg==";
	public Handler resultHandler = new ReportHandler(this);

	ApiClient() {}
	
	public final String decodeFirstValue() {
		CipherHelper cypher = new CipherHelper();
		cypher.setKey(appTag);
		String decoded = cypher.decrypt(sArr1);
		return decoded;
	}
	
	/**
	 * Returns the text between the first '{' and the first '}' only when it starts with appTag,
	 * with the tag removed. For example, "x{TORDENIXab}y" gives "ab", while null input, missing or
	 * reversed braces, or "{ab}" give null.
	 */
	public final String extractFilter(String response) {
		String strResult = null;
		if (response == null) {
		} else {
			int nBodyStartIndex = response.indexOf("{");
			int nBodyEndIndex = response.indexOf("}");
			if (nBodyStartIndex >= 0 && nBodyEndIndex >= 0
					&& nBodyStartIndex < nBodyEndIndex) {
				strResult = response.substring(nBodyStartIndex + 1,
						nBodyEndIndex);
				if (strResult.length() < appTag.length()
						|| !strResult.substring(0, appTag.length()).equals(appTag)) {
					strResult = null;
				} else {
					strResult = strResult.substring(appTag.length(), strResult.length());
				}
			}
		}
		return strResult;
	}
	
	public final String decodeSecondValue() {
		CipherHelper cypher = new CipherHelper();
		cypher.setKey(appTag);
		String decoded = cypher.decrypt(sArr2);
		return decoded;
	}
	
	public final void setListener(ReportListener reportListener) {
		listener = reportListener;
	}
	
	public final void sendRequest(String url, String params) {
		this.url = url;
		this.params = params;
		// Cleared so a failed request never leaves the previous body in response for the handler
		// to read.
		response = null;
		new ReportThread(this).start();
	}
	
	private void postResult(int flag) {
		Message msg = new Message();
		msg.what = flag;
		resultHandler.sendMessage(msg);
	}
	
	static void postParams(ApiClient client, String path, String params) {
		Integer resultCode = null;
		HttpURLConnection httpConn = null;
		try {
			// Missing URL or parameters report failure without opening a connection.
			if (params == null || path == null) {
				client.postResult(PARSE_FAILED);
			} else {
				URL url = new URL(path);
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setRequestMethod("POST");
				httpConn.setUseCaches(false);
				// Redirects are not followed, so a 3xx answer takes the failure branch like any
				// other non-200 code.
				httpConn.setInstanceFollowRedirects(false);
				httpConn.setConnectTimeout(3000);
				httpConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpConn.connect();
				DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
				outStream.writeBytes(params);
				outStream.flush();
				outStream.close();
				resultCode = httpConn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == resultCode) {
					String line = "";
					StringBuffer body = new StringBuffer();

					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpConn.getInputStream(), "UTF-8"));
					// readLine drops line terminators, so the stored body is every line joined
					// without separators.
					while ((line = reader.readLine()) != null) {
						body.append(line);
					}
					reader.close();
					// The body is stored before the success message is sent, so the handler can
					// read it from response.
					client.response = body.toString();
					httpConn.disconnect();
					client.postResult(PARSE_FINISHED);
				} else {
					httpConn.disconnect();
					client.postResult(PARSE_FAILED);
				}
			}
		} catch (IOException e) {
			// Any I/O failure while connecting, writing or reading disconnects an opened
			// connection and reports failure.
			if (httpConn != null) {
				httpConn.disconnect();
			}
			client.postResult(PARSE_FAILED);
			e.printStackTrace();
		}
	}
}
