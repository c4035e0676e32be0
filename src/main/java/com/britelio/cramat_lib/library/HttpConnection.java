package com.britelio.cramat_lib.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the form fields once, at construction, and keeps the inflated response body for
 * getJsonObject().
 */
public class HttpConnection {
	private HttpClient httpclient;
	private InputStream is;
	private String json = "";

	public HttpConnection(String url, List<NameValuePair> nameValuePairs) {
		this.connection(url, nameValuePairs);
	}

	/**
	 * Returns null when the body is empty or is not valid JSON. A failed request leaves json as
	 * "", so it also returns null then.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {

		}
		return jsonObject;
	}

	/**
	 * Returns the first cookie the reply set (the session cookie), or null when it set none.
	 */
	public Cookie getCookie() {
		List<Cookie> cookies = ((DefaultHttpClient) httpclient).getCookieStore().getCookies();
		return cookies.isEmpty() ? null : cookies.get(0);
	}

	private String connection(String url, List<NameValuePair> nameValuePairs) {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		String r = "";

		httpclient = new DefaultHttpClient(httpParameters);
		// Any failure here is swallowed, including a timeout, an HTTP error or a body that will
		// not inflate. json then stays "".
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
			// The response body is read as zlib-deflated data. A plain-text body fails to inflate
			// and ends up in the catch.
			InflaterInputStream in = new InflaterInputStream(is);

			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			while (true) {
				int b = in.read();
				if (b == -1)
					break;
				bout.write(b);
			}
			bout.close();
			is.close();
			// toString() decodes the bytes with the platform default charset, not with the UTF-8
			// used for the request.
			r = bout.toString();

			json = bout.toString();

		} catch (Exception e) {
		}

		return r;
	}

	/**
	 * The chunks are gathered as bytes and turned into a String once, as UTF-8. The buffer size is
	 * whatever available() reports at the start.
	 */
	public static String ReadDeflatedData(InputStream is) {

		InflaterInputStream in = new InflaterInputStream(is);
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] contents = null;

		try {
			contents = new byte[in.available()];
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		int bytesRead = 0;
		try {
			while ((bytesRead = in.read(contents)) != -1) {
				sb.write(contents, 0, bytesRead);
			}
		} catch (IOException e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

		String fullJason = null;
		try {
			fullJason = sb.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fullJason;
	}

}
