package com.talvinix.vvsdk.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the platform's answers that are lists. */
public final class ProtocolParser {
    private ProtocolParser() {
    }

    /** The "data" array of an answer, as text. */
    public static List<String> parseServerList(String result) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(result).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                list.add(data.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
