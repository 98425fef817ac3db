/*
 * Collects query parameters in a LinkedHashMap and renders them as one URL query string in
 * insertion order.
 */
package com.evsaria.newretail.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a backend GET, kept in the order they were put.
 */
public class CommonParam {
    /**
     * Putting a key again replaces its value but keeps its first position.
     */
    public Map<String, Object> params = new LinkedHashMap<>();

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /** "?k1=v1&k2=v2" (values URL-encoded, null as empty), or "" with no parameters. */
    public String getStrParamWithGeneralFormatNormal() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The builder is empty only before the first entry, so that entry gets "?"; e.g. {a:"x
            // y", b:null} gives "?a=x+y&b=".
            sb.append(sb.length() == 0 ? "?" : "&");
            sb.append(encode(entry.getKey())).append("=");
            sb.append(entry.getValue() == null ? "" : encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were unavailable the text would go out unencoded.
            return s;
        }
    }
}
