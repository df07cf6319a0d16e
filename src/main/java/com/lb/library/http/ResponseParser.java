/*
 * HttpRequest.get hands this parser the open body stream and charset; any exception it throws
 * becomes a null result.
 */
package com.lb.library.http;

import java.io.InputStream;

/**
 * Turns the body of a successful response into a result.
 */
public interface ResponseParser<T> {
    T parse(InputStream is, String charset) throws Exception;
}
