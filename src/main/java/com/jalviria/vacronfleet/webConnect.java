/*
 * Both doPost overloads and doGet go through request. It opens the connection with 10-second
 * connect and read timeouts, writes a body only for posts and reads the whole reply in the given
 * charset. HTTPS connections take their socket factory from MyTrustManager. Any exception,
 * including a status of 400 or above that surfaces in getInputStream, is logged and returned as
 * "".
 */
package com.jalviria.vacronfleet;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Plain HTTP(S) requests for the server calls. Each returns the response body, or "" when the
 * request fails. contentType (null: a form body) and cookie (null: none) are sent when given.
 */
public class webConnect {

	public String doPost(String url, String body, String contentType, String cookie) {
		return doPost(url, body, contentType, cookie, "UTF-8");
	}

	public String doPost(String url, String body, String contentType, String cookie, String charset) {
		return request(url, body, contentType, cookie, charset);
	}

	public String doGet(String url, String contentType, String cookie) {
		return request(url, null, contentType, cookie, "UTF-8");
	}

	private String request(String url, String body, String contentType, String cookie, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(MyTrustManager.getSSLContext().getSocketFactory());
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			// A non-null body makes the request a POST through setDoOutput. Without a contentType,
			// the header becomes a form type with the charset, for example
			// "application/x-www-form-urlencoded; charset=UTF-8".
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType != null ? contentType : "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(charset));
				os.close();
			} else if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, and that ends the loop.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString(charset);
		} catch (Exception e) {
			Log.d("TAG", "webConnect " + url + ": " + e);
			return "";
		} finally {
			// Runs on both the success and the failure path, so each call releases its connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
