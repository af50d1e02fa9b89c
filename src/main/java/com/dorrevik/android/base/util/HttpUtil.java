/*
 * Sends HTTP requests and prepares URLs for them; JsonRequest and BitmapLoader pass each URL
 * through encodeUrl before calling request. request opens a connection and applies the timeout,
 * the headers and an optional form body. It turns a status of 400 or more into an IOException and
 * reads the whole reply with readAll. The connection is disconnected on every path, and the class
 * keeps no state besides its constant tables.
 */
package com.dorrevik.android.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP through HttpURLConnection, which honours the http.proxyHost/http.proxyPort settings.
 */
public class HttpUtil {

    /** Characters besides ASCII letters and digits that a URL carries as they are. */
    private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Percent-encodes (as UTF-8) every character a URL may not carry, such as spaces and Chinese
     * text; valid characters and existing %XX escapes stay as they are.
     */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Only ASCII is tested here, because isLetterOrDigit alone would also pass letters
            // such as Chinese ones; '%' is in URL_CHARS, which is how existing escapes survive.
            if (c < 0x80 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                int cp = url.codePointAt(i);
                // A surrogate pair is one code point spanning two chars, so the index skips the
                // second half.
                i += Character.charCount(cp) - 1;
                for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
                    // Bytes are signed, so the masks keep one nibble each: é gives bytes 0xC3
                    // 0xA9; 0xC3 is -61, and (-61 >> 4) & 0xf is 0xC, giving "%C3%A9".
                    sb.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sends a GET, or a form POST (UTF-8) when postParams is not null, and returns the body. A
     * status of 400 or above is an IOException.
     */
    public static byte[] request(String url, Map<String, String> headers,
            Map<String, String> postParams, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // Platform caching is off; where wanted, JsonRequest caches replies with the Cache
            // class.
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getKey() != null && h.getValue() != null) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if (postParams != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> p : postParams.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // A null value is sent as an empty one; URLEncoder writes spaces as '+', as
                    // the form encoding expects.
                    form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
                byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body length is known, so it is sent with a Content-Length; this must come
                // before getOutputStream.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // A read may fill less than the buffer, so only n bytes are copied each time, until -1
            // marks the end.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
