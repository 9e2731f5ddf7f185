/*
 * Sends one HTTP request and returns its body as a string. The request URI becomes a URL and a
 * connection is opened. The connection gets the caller's SSL socket factory when it is HTTPS, then
 * every request header. The method and body are written, and the status is checked before the body
 * is read into a BasicNetworkResponse. The connection is disconnected when writing fails and after
 * reading returns or throws.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RedirectException;
import com.melrerel.internal.network.exception.ServerErrorException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static java.net.HttpURLConnection.HTTP_BAD_GATEWAY;
import static java.net.HttpURLConnection.HTTP_BAD_METHOD;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_MULT_CHOICE;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_NOT_IMPLEMENTED;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;
import static java.net.HttpURLConnection.HTTP_UNSUPPORTED_TYPE;
import static java.net.HttpURLConnection.HTTP_VERSION;

/**
 * Sends one request over HttpURLConnection and turns any status other than 2xx into an exception.
 */
public class NetworkClientImpl implements NetworkClient {
    private final Logger logger = LoggerFactory.getSilentLogger();
    /**
     * Sets both the BufferedReader's buffer and the char chunk in readBody, so each read copies at
     * most 8192 chars.
     */
    private static final int BUFFER_SIZE = 8192;

    @Override
    public NetworkResponse send(NetworkRequest request, SSLSocketFactory socketFactory) throws IOException {
        logger.debug("Sending request", request);
        URL url = toUrl(request);
        // openConnection does not connect yet. The cast fails with ClassCastException for a URL
        // whose scheme does not yield an HttpURLConnection.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


        // Use the given socket factory for HTTPS connections; any failure is printed and ignored.
        try {
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(socketFactory);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Append headers to request
        for (String headerKey : request.getHeaders().keySet()) {
            // Headers must be set before writeBody connects. Each map key yields one header, and
            // setRequestProperty replaces any earlier value for the same key.
            urlConnection.setRequestProperty(headerKey, request.getHeaders().get(headerKey));
        }
        // Send request
        try {
            writeBody(request, urlConnection);
        } catch (IOException e) {
            // Releases the connection on a failed write and rethrows the same exception, so
            // readResponse is never reached.
            urlConnection.disconnect();
            throw e;
        }

        // Read response
        try {
            // The finally block disconnects whether readResponse returns or checkStatus throws for
            // a non-2xx status.
            return readResponse(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    private URL toUrl(NetworkRequest request) throws MalformedURLException {
        String uri = request.getUri();
        // Throws MalformedURLException when the string has no protocol or an unknown one, before
        // any connection is opened.
        URL url = new URL(uri);
        return url;
    }

    private void writeBody(NetworkRequest request, HttpURLConnection urlConnection) throws IOException {
        //Send body
        urlConnection.setRequestMethod(request.getMethod().name());
        // The method must be set before the output stream is requested. Only GET skips the output
        // stream. Any other method sends a chunked body even when that body is null or empty.
        if ("GET".equals(request.getMethod().name())) {
            return;
        }
        urlConnection.setDoOutput(true);
        // A chunk length of 0 selects the default length, so the body is streamed without a
        // Content-Length header.
        urlConnection.setChunkedStreamingMode(0);
        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
        String body = request.getBody();
        // A null body writes zero bytes. getBytes() uses the platform default charset.
        byte[] bytesToWrite = body != null ? body.getBytes() : new byte[0];
        outputStream.write(bytesToWrite);
        outputStream.flush();
        // Closing the stream ends the chunked body. After that, the response can be read from the
        // same connection.
        outputStream.close();
    }

    private NetworkResponse readResponse(HttpURLConnection urlConnection) throws IOException {
        // Status is checked before the body is read, so a non-2xx response throws without reading
        // the input stream.
        checkStatus(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
        String body = readBody(urlConnection);
        logger.debug("Response", body);
        return new BasicNetworkResponse(body);
    }

    private String readBody(HttpURLConnection urlConnection) throws IOException {
        // The response is decoded with the platform default charset, the same one writeBody
        // encodes with, and not with any charset from the response headers.
        String contentEncoding = Charset.defaultCharset().name();
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), contentEncoding), BUFFER_SIZE);
        StringBuilder strBuilder = new StringBuilder();
        char[] chunk = new char[BUFFER_SIZE];
        int readLen;
        // read() returns -1 at end of stream and never 0 for a non-empty buffer, so the loop ends
        // only at end of stream.
        while ((readLen = in.read(chunk)) > 0) {
            strBuilder.append(chunk, 0, readLen);
        }
        // Closing the reader also closes the connection's input stream.
        in.close();
        return strBuilder.toString();
    }

    /**
     * 2xx returns normally, and 3xx throws RedirectException. Other codes map to typed exceptions,
     * and unlisted ones fall back to a plain IOException. Examples: 204 returns, 301 throws
     * RedirectException, 409 throws IOException.
     */
    private void checkStatus(int status, String message) throws IOException {
        logger.debug("statusCode", status, "statusMessage", message);
        // Accepts exactly 200 through 299, so 200 and 204 return and 199 falls through.
        if (status >= HTTP_OK && status < HTTP_MULT_CHOICE) {
            logger.debug("Successful request");
            return;
        }

        // Covers 300 through 399, so 304 throws RedirectException as well.
        if (status >= HTTP_MULT_CHOICE && status < HTTP_BAD_REQUEST) {
            throw new RedirectException(message);
        }
        switch (status) {
            case HTTP_BAD_REQUEST:
                throw new BadRequestException(message);
            case HTTP_UNAUTHORIZED:
            case HTTP_FORBIDDEN:
                throw new NetworkAuthorizationException(message);
            case HTTP_NOT_FOUND:
                // A 404 becomes java.io.FileNotFoundException, which is an IOException subclass,
                // so callers catching IOException still receive it.
                throw new FileNotFoundException(message);
            case HTTP_BAD_METHOD:
            case HTTP_UNSUPPORTED_TYPE:
            case HTTP_NOT_IMPLEMENTED:
                // Covers 405, 415 and 501 as a protocol mismatch rather than a server fault.
                throw new ProtocolException(message);
            case HTTP_CLIENT_TIMEOUT:
            case HTTP_GATEWAY_TIMEOUT:
                // Covers 408 and 504.
                throw new NetworkTimeoutException(message);
            case HTTP_INTERNAL_ERROR:
            case HTTP_UNAVAILABLE:
                // Covers 500 and 503. A 502 has its own case below.
                throw new ServerErrorException(message);
            case HTTP_BAD_GATEWAY:
                throw new BadGatewayException(message);
            // A 505 is grouped with the other ProtocolException statuses, though it is listed
            // separately.
            case HTTP_VERSION:
                throw new ProtocolException(message);
            default:
                // Any other code reaches this case, for example 409, 429 or 418, or -1 from
                // getResponseCode.
                throw new IOException(message);
        }
    }
}
