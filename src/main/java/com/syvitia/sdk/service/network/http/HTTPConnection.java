/*
 * Defines one connection's lifecycle as HTTPClientImpl drives it: openConnection, then timeouts
 * and flags, then headers, then one of list, create, update or patch (for GET, POST, PUT and
 * PATCH). After that come the status, header, content-type and body reads, and finally disconnect.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HTTPConnection {

    void openConnection(HTTPRequest requestFinal) throws IOException;

    boolean isConnected();

    void headers(Map<String, String> headers);

    void setDoInput(boolean connectionTimeout);

    void setDoOutput(boolean connectionTimeout);

    void setUseCaches(boolean connectionTimeout);

    void setConnectTimeout(int connectionTimeout);

    void setReadTimeout(int connectionTimeout);

    void list(HTTPRequest request) throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    void disconnect();

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    String getContentType();

    InputStream getInputStream() throws IOException;
}
