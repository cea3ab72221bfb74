/*
 * Deserializes JSON text into the requested class, using a new Gson per call.
 */
package com.cyvelin.smartegg.apicustom;

import com.google.gson.Gson;

public class SDGsonManager {

	public static <T> T jsonFrom(String jsonstring, Class classOfT) {
		Gson gson = new Gson();
		return (T) gson.fromJson(jsonstring, classOfT);
	}
}
