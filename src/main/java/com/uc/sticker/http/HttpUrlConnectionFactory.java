package com.uc.sticker.http;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Default factory. The cast throws ClassCastException when the URL's scheme does not yield an
 * HttpURLConnection, such as file URLs.
 */
final class HttpUrlConnectionFactory implements HttpRequest.ConnectionFactory {

    @Override
    public HttpURLConnection create(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
        return (HttpURLConnection) url.openConnection(proxy);
    }
}
