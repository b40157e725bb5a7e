package com.renratro.android.obfuscated;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Gets string value from JSON object or null if it's not mapped
     *
     * @param jsonObject JSON object
     * @param field      JSON field key
     * @return Non-null string value or null
     * @throws JSONException
     */
    public static String getStringOrNull(JSONObject jsonObject, String field) throws JSONException {
        // A key mapped to JSON null also yields null rather than the text "null".
        if (jsonObject.has(field) && !jsonObject.isNull(field)) {
            return jsonObject.getString(field);
        }
        return null;
    }
}
