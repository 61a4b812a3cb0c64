package ru.syrelio.main.helpers;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSONFormatter {
    public static String toQuery(JSONObject params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : toList(params)) {
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString();
    }

    public static List<NameValuePair> toList(JSONObject params) {
        List<NameValuePair> list = new ArrayList<>();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            list.add(new BasicNameValuePair(key, params.optString(key)));
        }
        return list;
    }
}
