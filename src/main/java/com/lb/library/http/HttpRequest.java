/*
 * Blocking HTTP GET helper. It opens the connection with the given timeouts and hands a 200 body,
 * with its charset, to a ResponseParser. Every failure is logged and folded into a null result,
 * and the finally block always closes the stream and disconnects.
 */
package com.lb.library.http;

import com.lb.library.LogUtil;
import com.lb.library.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP requests; call off the main thread.
 */
public class HttpRequest {

    /**
     * GETs the url and parses the body of a 200 response.
     *
     * @return the parser's result, or null when the request or the parsing fails
     */
    public static <T> T get(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Any status other than 200 returns null without the body being read; finally still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = connection.getInputStream();
            // The parser must finish with the stream inside parse, because the finally block
            // closes it right after.
            return parser.parse(is, getCharset(connection.getContentType()));
        } catch (Exception e) {
            LogUtil.e("HttpRequest", e);
            return null;
        } finally {
            StreamUtil.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The charset named in a Content-Type header, UTF-8 when none is named.
     */
    private static String getCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // A case-insensitive prefix test. For example, text/html; Charset="utf-8" yields
                // utf-8 after trimming and removing the quotes.
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
