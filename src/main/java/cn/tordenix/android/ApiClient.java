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
	
	public final String extractFilter(String advertInfo) {
		String strResult = null;
		String response = advertInfo;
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
	
	public final void sendRequest(String ping, String alive) {
		this.url = ping;
		params = alive;
		response = null;
		new ReportThread(this).start();
	}
	
	private void postResult(int flag) {
		Message msg = new Message();
		msg.what = flag;
		resultHandler.sendMessage(msg);
	}
	
	static void postParams(ApiClient client, String path, String params_m) {
		Integer resultCode = null;
		HttpURLConnection httpConn = null;
		try {
			if (params_m == null || path == null) {
				client.postResult(PARSE_FAILED);
			} else {
				URL url_m = new URL(path);
				DataOutputStream outStream = null;
				httpConn = (HttpURLConnection) url_m.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setRequestMethod("POST");
				httpConn.setUseCaches(false);
				httpConn.setInstanceFollowRedirects(false);
				httpConn.setConnectTimeout(3000);
				httpConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpConn.connect();
				outStream = new DataOutputStream(httpConn.getOutputStream());
				outStream.writeBytes(params_m);
				outStream.flush();
				outStream.close();
				resultCode = httpConn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == resultCode) {
					String resultMessage = "";
					StringBuffer temperamentSb = new StringBuffer();

					BufferedReader reader = null;
					reader = new BufferedReader(new InputStreamReader(
							httpConn.getInputStream(), "UTF-8"));
					while ((resultMessage = reader.readLine()) != null) {
						temperamentSb.append(resultMessage);
					}
					reader.close();
					client.response = temperamentSb.toString();
					httpConn.disconnect();
					client.postResult(PARSE_FINISHED);
				} else {
					httpConn.disconnect();
					client.postResult(PARSE_FAILED);
				}
			}
		} catch (IOException e) {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			client.postResult(PARSE_FAILED);
			e.printStackTrace();
		}
	}
}
