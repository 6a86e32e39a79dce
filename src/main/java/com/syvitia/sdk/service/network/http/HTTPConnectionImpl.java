/*
 * Implements HTTPConnection over one HttpURLConnection held in a field, created by openConnection
 * and dropped by disconnect, so an instance serves one request at a time. Setters and getters
 * guard against a missing connection, while headers and write assume one exists. The send methods
 * set any Content-Type, connect, then write the request body, and the status and body are
 * afterwards read from the same connection.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.util.LogUtils;
import com.syvitia.util.network.IGGSSLSocketFactory;
import com.syvitia.util.network.IGGX509TrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public class HTTPConnectionImpl implements HTTPConnection {
    public static final String TAG = "HTTPConnection";
    
    static {
        // Runs once when the class loads and replaces the process-wide default socket factory for
        // every HttpsURLConnection, not only this class's. A failure is logged, and the platform
        // default stays in place.
        try {
            TrustManager[] trustManagers = new TrustManager[]{new IGGX509TrustManager()};
            HttpsURLConnection.setDefaultSSLSocketFactory(new IGGSSLSocketFactory(trustManagers));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Null before openConnection, after a failed open and after disconnect; most methods then do
     * nothing or return -1, null or "".
     */
    private HttpURLConnection urlConnection = null;

    @Override
    public void openConnection(HTTPRequest requestFinal) throws IOException {
        LogUtils.d(TAG,"create android native HttpURLConnection");
        URL url = requestFinal.getUrl();
        // On IOException the field is reset, so isConnected reports false instead of exposing a
        // half-set connection.
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(requestFinal.getMethod());
        } catch (IOException e) {
            urlConnection = null;
            throw e;
        }
    }

    @Override
    public boolean isConnected() {
        return urlConnection != null;
    }

    @Override
    public void headers(Map<String, String> headers){
        if(headers == null){
            return;
        }

        for(String key : headers.keySet()){
            urlConnection.addRequestProperty(key, headers.get(key));
        }

        // 增加默认的 Charset 头属性
        if (urlConnection.getRequestProperty("Charset") == null) {
            urlConnection.setRequestProperty("Charset", "UTF-8");
        }
    }

    @Override
    public void setDoInput(boolean connectionTimeout) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setDoInput(connectionTimeout);
    }

    @Override
    public void setDoOutput(boolean connectionTimeout) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setDoOutput(connectionTimeout);
    }

    @Override
    public void setUseCaches(boolean connectionTimeout) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setUseCaches(connectionTimeout);
    }

    @Override
    public void setConnectTimeout(int connectionTimeout) {
        if (urlConnection == null) {
            return;
        }
        urlConnection.setConnectTimeout(connectionTimeout);
    }

    @Override
    public void setReadTimeout(int connectionTimeout) {
        if (urlConnection == null) {
            return;
        }

        urlConnection.setReadTimeout(connectionTimeout);
    }

    @Override
    public void list(HTTPRequest request) throws IOException {

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }

        urlConnection.connect();
        if(request.enableDoOutput()){
            write(request);
        }
    }

    @Override
    public void create(HTTPRequest request) throws IOException {

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }

        // set content type.
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());

        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        write(request);
    }

    @Override
    public void update(HTTPRequest request) throws IOException{

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }

        // set content type.
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());

        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        write(request);
    }

    @Override
    public void patch(HTTPRequest request) throws IOException{

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return;
        }

        // set content type.
        urlConnection.setRequestProperty("Content-Type", request.getBody().getContentType());

        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        write(request);
    }

    @Override
    public void disconnect() {
        if(urlConnection == null){
            return;
        }
        urlConnection.disconnect();
        urlConnection = null;
    }

    @Override
    public int getResponseCode() throws IOException {

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return -1;
        }

        return urlConnection.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return null;
        }

        return urlConnection.getHeaderFields();
    }

    @Override
    public String getContentType() {

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return "";
        }

        return urlConnection.getContentType();
    }

    @Override
    public InputStream getInputStream() throws IOException {

        if(urlConnection == null){
            LogUtils.w(TAG,"urlConnection is null.Unable to complete operation.");
            return null;
        }

        return urlConnection.getInputStream();
    }

    /**
     * Writes nothing when the body bytes are null; otherwise it sends them in one write and closes
     * the stream even if the write fails.
     */
    private void write(HTTPRequest request) throws IOException {
        // write the request body
        byte[] bodyBytes = request.getBody().getBytes();
        if(bodyBytes != null){
            OutputStream out = null;
            try {
                out = urlConnection.getOutputStream();
                out.write(bodyBytes);
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
