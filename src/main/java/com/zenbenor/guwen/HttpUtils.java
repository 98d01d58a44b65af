/*
 * Sends a form-encoded POST and returns the response body as text. The body is built as key=value
 * pairs joined by '&', in the map's iteration order, and only the values are URL-encoded. The same
 * charset turns the body into bytes and decodes the answer, which wxUtil.readAll reads in full.
 */
package com.zenbenor.guwen;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    /** POSTs params form-encoded to strUrl and returns the answer body. */
    public static String submitPostData(String strUrl, Map<String, String> params, String encode) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encode));
        }
        byte[] data = body.toString().getBytes(encode);
        HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(data);
        }
        // getInputStream throws for an error status such as 404, so the caller gets an exception
        // rather than an error page.
        try (InputStream in = conn.getInputStream()) {
            return new String(wxUtil.readAll(in), encode);
        } finally {
            conn.disconnect();
        }
    }
}
