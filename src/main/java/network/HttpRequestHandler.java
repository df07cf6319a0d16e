/*
 * Declares the hooks a request runner calls around one HttpURLConnection; handleResponse, onError
 * and onCanceled are alternative outcomes, so each must return a result of the same type T.
 */
package network;

import java.net.HttpURLConnection;

/**
 * One HTTP GET and what to make of it: the caller opens the connection for {@link #getUrl()}, lets
 * the handler set it up, then hands over the response or the failure; T is the result.
 */
public interface HttpRequestHandler<T> {
    void onStart();

    void configureConnection(HttpURLConnection connection);

    String getUrl();

    void onFinish();

    boolean isCanceled();

    T handleResponse(String url, HttpURLConnection connection);

    T onError(Exception e);

    T onCanceled();
}
