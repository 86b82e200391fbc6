/*
 * Sends one registration request. The UserInfo fields marked with FormField are collected by
 * reflection into a JSON object, which is posted as UTF-8 JSON to the address from the system
 * property. The JSON reply is flattened into a string map, and the connection is disconnected
 * whether the call returns or throws.
 */
package com.obtarex.util;

import com.cydelin.applicationbase.forms.FormField;
import com.pelnotia.lorrizo.db.datatypes.UserInfo;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the registration web service.
 */
public class WSUtils {
	/**
	 * The setting that holds the registration service's address.
	 */
	public static final String REG_URL_PROPERTY = "obtarex.reg.url";
	public static final String DEFAULT_REG_URL = "http://127.0.0.1:8089/regPatient";

	/**
	 * Posts the patient's form fields as JSON and returns the service's answer: "secretKey" (absent
	 * when the patient is refused), "emailAccount" and "id". Throws when the service can't be
	 * reached or fails.
	 */
	public static HashMap<String, String> regPatient(UserInfo userInfo) throws Exception {
		JSONObject request = new JSONObject();
		// getFields covers only public fields, inherited ones included, so a non-public FormField
		// field is not sent.
		for (Field f : UserInfo.class.getFields()) {
			if (f.isAnnotationPresent(FormField.class))
				request.put(f.getName(), f.get(userInfo));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty(REG_URL_PROPERTY, DEFAULT_REG_URL)).openConnection();
		try {
			// With output enabled, the connection sends a POST once the body is written.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(request.toJSONString().getBytes("UTF-8"));
			out.close();
			// Any answer other than 200 throws before the body is read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("registration service answered " + con.getResponseCode());
			// The reply must be a JSON object. Its values are turned into strings, so a numeric id
			// 42 becomes "42", and nulls stay null.
			JSONObject answer = (JSONObject) JSONValue.parse(new InputStreamReader(con.getInputStream(), "UTF-8"));
			HashMap<String, String> res = new HashMap<String, String>();
			for (Object e : answer.entrySet()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
				res.put((String) entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
			return res;
		} finally {
			con.disconnect();
		}
	}
}
