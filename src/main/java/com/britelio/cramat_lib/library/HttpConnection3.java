package com.britelio.cramat_lib.library;

import android.content.Context;

import java.io.File;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a file with its JSON data and form data as one multipart request, and keeps the inflated
 * response body for getJsonObject().
 */
public class HttpConnection3 {
	private String json = "";

	public HttpConnection3(Context context) {
	}

	/**
	 * Parts: "file" (the file, with its name), "data" and "formData" (left out when null). Any
	 * failure, including a missing file, is printed and leaves json as "".
	 */
	public void senDataToServer(String url, String filePath, String data, String formData) {
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			File file = new File(filePath);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
			builder.addTextBody("data", data, text);
			if (formData != null) {
				builder.addTextBody("formData", formData, text);
			}
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(builder.build());
			HttpResponse response = httpclient.execute(httppost);

			json = HttpConnection.ReadDeflatedData(response.getEntity().getContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the reply is empty or is not valid JSON.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {

		}
		return jsonObject;
	}
}
