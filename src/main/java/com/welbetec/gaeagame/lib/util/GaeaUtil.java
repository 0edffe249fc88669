package com.welbetec.gaeagame.lib.util;

import org.json.JSONException;
import org.json.JSONTokener;

public class GaeaUtil {

    /** The JSON value of the text: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL. */
    public static Object parseJson(String text) throws JSONException {
        // Callers must check the type with instanceof. Empty text throws JSONException, and
        // anything after the first value is ignored.
        return new JSONTokener(text).nextValue();
    }
}
