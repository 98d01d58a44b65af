/*
 * Copies a URL's response body into a local file and reports whether all of it arrived. Only an
 * HTTP 200 answer is read, in 8 KB chunks with a running byte count. Any exception, including a
 * connect or read timeout, is printed and returns false.
 */
package com.zenbenor.guwen;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadUtility {
    /** Saves the URL's body to strLocalPath; true only when the whole body was saved. */
    public static boolean downloadFile(String strUrl, String strLocalPath) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            long nExpected = conn.getContentLengthLong();
            long nSaved = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(strLocalPath)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    nSaved += n;
                }
            } finally {
                conn.disconnect();
            }
            // Content-Length is -1 when the server sends none, so any count passes then. Otherwise
            // a short body, such as 15000 bytes saved of 20000 expected, returns false.
            return nExpected < 0 || nSaved == nExpected;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
