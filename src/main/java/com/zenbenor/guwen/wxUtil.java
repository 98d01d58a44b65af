/*
 * Fetches a URL with GET and returns its whole body as bytes, with ten-second connect and read
 * timeouts. After any exception it prints the error and returns null. readAll drains a stream in 4
 * KB chunks, is shared with HttpUtils, and leaves closing the stream to its caller.
 */
package com.zenbenor.guwen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class wxUtil {
    /** The body of a GET of strUrl, or null when the request fails. */
    public static byte[] httpGet(String strUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // An error status makes getInputStream throw, so that case also ends as null.
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Everything the stream still holds. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) result.write(buffer, 0, n);
        return result.toByteArray();
    }
}
