/*
 * Sends one NetworkRequest over HttpURLConnection and turns the reply into a NetworkResponse or an
 * exception. send opens the connection, applies the SSL socket factory and the headers, and writes
 * any body through sendRequest. readResponseFromConnection then reads the status and the body and
 * passes both to checkAndThrowExceptionForStatusCode. That method maps JSON error metadata and
 * HTTP status codes to exception types through throwException. The connection is disconnected when
 * writing fails and after reading, whether reading succeeds or throws.
 */
package com.melrerel.internal.network.impl;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;
import com.melrerel.internal.network.exception.RedirectException;
import com.melrerel.internal.network.exception.ServerErrorException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNetworkClient implements NetworkClient {

    private final Logger devLog = LoggerFactory.getDevLogger();

    private static final int BUFFER_SIZE = 8192;

    /**
     * A code outside the standard set, used internally: error metadata that asks for a retry of a
     * 404 or 503 is remapped to it, so throwException raises BadRegistrationException.
     */
    private static final int HTTP_BAD_REGISTRATION = 506;

    @Override
    public NetworkResponse send(NetworkRequest request, SSLSocketFactory sslSocketFactory) throws IOException {
        devLog.d("Sending request", request);
        URL url = this.createRequestHttpsUri(request);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Connect timeout of 30 seconds; no read timeout is set here, so reads use the
        // connection's default.
        urlConnection.setConnectTimeout(30000);

        try {
            // Only HTTPS connections take the socket factory. Any exception here is printed and
            // ignored, and the request goes ahead without the custom factory.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Set<String> keys = request.getHeaders().keySet();

        for (String key : keys) {
            urlConnection.setRequestProperty(key, request.getHeaders().get(key));
        }

        NetworkResponse networkResponse = null;

        // A failed write disconnects before rethrowing, because the finally block below covers
        // only the read.
        try {
            this.sendRequest(request, urlConnection);
        } catch (IOException exception) {
            urlConnection.disconnect();
            throw exception;
        }

        try {
            networkResponse = this.readResponseFromConnection(urlConnection);
        } finally {
            urlConnection.disconnect();
        }

        return networkResponse;
    }


    private URL createRequestHttpsUri(NetworkRequest request) throws MalformedURLException {
        String uri = request.getUri();
        return new URL(uri);
    }

    private void sendRequest(NetworkRequest request, HttpURLConnection urlConnection) throws IOException {
        String method = request.getMethod().name();
        urlConnection.setRequestMethod(method);
        // GET sends no body.
        if ("GET".equals(method)) {
            return;
        }
        // Other requests carry a body, empty when none is set; chunk length 0 selects the default
        // chunk size.
        urlConnection.setDoOutput(true);
        urlConnection.setChunkedStreamingMode(0);
        BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
        String requestBody = request.getBody();
        // getBytes uses the platform default charset; a null body sends zero bytes.
        byte[] bytesArray = (requestBody != null) ? requestBody.getBytes() : new byte[0];
        out.write(bytesArray);
        out.flush();
        // Closing the stream ends the chunked body, which lets the response be read.
        out.close();
    }

    private NetworkResponse readResponseFromConnection(HttpURLConnection urlConnection) throws IOException {
        // For GET no output was written, so this call is what actually sends the request.
        int statusCode = urlConnection.getResponseCode();
        String statusMessage = urlConnection.getResponseMessage();
        // The body is read before the status is checked, so error bodies reach the exception
        // messages and the metadata check.
        String response = this.readResponseStream(urlConnection);
        this.checkAndThrowExceptionForStatusCode(statusCode, statusMessage, response);
        devLog.d("Response", response);
        return new NetworkResponseImpl(response);
    }

    private String readResponseStream(HttpURLConnection urlConnection) throws IOException {
        // The body is decoded with the platform default charset name.
        String encoding = Charset.defaultCharset().displayName();
        // An error status has its body on the error stream; getInputStream would throw instead.
        InputStream stream = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                ? urlConnection.getErrorStream() : urlConnection.getInputStream();
        // getErrorStream can return null when the server sent no error body. The empty string
        // returned here also skips the JSON check.
        if (stream == null) {
            return "";
        }
        // The body is decompressed only when the Content-Encoding header says gzip.
        if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
            stream = new GZIPInputStream(stream);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding), BUFFER_SIZE);
        StringBuilder stringBuilder = new StringBuilder();
        char[] buffer = new char[BUFFER_SIZE];
        int charsRead;
        // read returns -1 at end of stream, which ends the loop.
        while ((charsRead = reader.read(buffer)) > 0) {
            stringBuilder.append(buffer, 0, charsRead);
        }
        reader.close();
        return stringBuilder.toString();
    }

    private void checkAndThrowExceptionForStatusCode(int statusCode, String statusMessage, String response) throws IOException {
        devLog.d("statusCode", statusCode, "statusMessage", statusMessage);
        // For example, "Bad Request {\"metadata\":...}" when the status message is "Bad Request".
        String detailedMessage = statusMessage + " " + response;

        try {
            // Empty bodies and the literal "OK" skip parsing. Any other body that is not a JSON
            // object throws JSONException, which is printed and ignored, so only the status
            // mapping below applies.
            if (!response.isEmpty() && !response.equals("OK")) {
                JSONObject jsonResponse = new JSONObject(response);
                if (!jsonResponse.isNull("metadata")) {
                    JSONObject jsonMetadata = jsonResponse.getJSONObject("metadata");
                    // A metadata object without a boolean "error" field throws JSONException here
                    // and ends the metadata check.
                    if (jsonMetadata.getBoolean("error")) {
                        // When either field is missing, the HTTP status decides the exception,
                        // even on success. For example, HTTP 200 with metadata {"error":true}
                        // reaches throwException(200) and raises a plain IOException.
                        if (jsonMetadata.isNull("statusCode") || jsonMetadata.isNull("shouldRetry")) {
                            this.throwException(statusCode, detailedMessage);
                        } else if (jsonMetadata.getBoolean("shouldRetry")) {
                            // Metadata {"error":true,"shouldRetry":true,"statusCode":503} raises
                            // BadRegistrationException whatever the HTTP status is. Any other
                            // metadata status code with shouldRetry true falls through to the
                            // status mapping.
                            if (jsonMetadata.getInt("statusCode") == HttpURLConnection.HTTP_NOT_FOUND || jsonMetadata.getInt("statusCode") == HttpURLConnection.HTTP_UNAVAILABLE) {
                                this.throwException(HTTP_BAD_REGISTRATION, detailedMessage);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any 2xx status counts as success once the metadata check has not thrown.
        if (statusCode >= HttpURLConnection.HTTP_OK
                && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
            devLog.d("Successful request");
            return;
        }

        if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE
                && statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
            // Codes 300 to 399 carry only the status message; the body is left out.
            throw new RedirectException(statusMessage);
        }

        // Statuses of 400 and above, and any below 200, reach the switch.
        this.throwException(statusCode, detailedMessage);
    }

    private void throwException(int statusCode, String detailedMessage) throws IOException {
        switch (statusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                throw new BadRequestException(detailedMessage);

            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new NetworkAuthorizationException(detailedMessage);

            // 404 becomes a FileNotFoundException, which is not a NetworkResponseException.
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new FileNotFoundException(detailedMessage);

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // falls through

            case HttpURLConnection.HTTP_UNAVAILABLE:
                throw new ServerErrorException(detailedMessage);

            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // falls through

            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                throw new NetworkTimeoutException(detailedMessage);

            case HttpURLConnection.HTTP_BAD_GATEWAY:
                throw new BadGatewayException(detailedMessage);

            case HttpURLConnection.HTTP_BAD_METHOD:
                // falls through

            case HttpURLConnection.HTTP_VERSION:
                // falls through

            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                // falls through

            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                // Method, version, media-type and not-implemented errors all become a
                // ProtocolException.
                throw new ProtocolException(detailedMessage);

            case HTTP_BAD_REGISTRATION:
                throw new BadRegistrationException(detailedMessage);

            default:
                // Any code not listed, for example 429 or 505, becomes a plain IOException.
                throw new IOException(detailedMessage);
        }
    }
}
