/*
 * Adds headers to each outgoing request seen by this interceptor: a Charset of UTF-8 always, and a
 * User-Agent from the SDK generator only when the request URL contains one of a fixed list of
 * domain names. The exception and response hooks do nothing.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTPHeadersInterceptor implements HTTPInterceptor {

    /**
     * Shared by all instances and filled once by the static block below.
     */
    private static final List<String> DOMAINS = new ArrayList<String>();

    private static final String TAG = "HTTPHeadersInterceptor";

    static {
        DOMAINS.add("studio-one.example");
        DOMAINS.add("studio-two.example");
        DOMAINS.add("studio-three.example");
        DOMAINS.add("studio-four.example");
        DOMAINS.add("studio-five.example");
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        String userAgent = getCustomUserAgentByUrl(request.getUrl().toString());
        // An empty result means no domain matched, so any User-Agent already on the request is
        // left alone.
        if (!"".equals(userAgent)) {
            request.getHeaders().addHeader("User-Agent", userAgent);
        }
        request.getHeaders().addHeader("Charset", "UTF-8");
    }

    // Returns the SDK user agent when the url belongs to a known domain, otherwise an empty string.
    private String getCustomUserAgentByUrl(String url) {
        String userAgent = "";
        for (String domain : DOMAINS) {
            // A plain substring test, so a domain name appearing anywhere in the URL, even in its
            // path or query, counts as a match.
            if (url.contains(domain)) {
                LogUtils.i(TAG, url + " contains " + domain);
                // A new generator is built on each match, and the break stops the search at the
                // first domain that matches.
                userAgent = new IGGUserAgentGenerator().generate();
                break;
            }
        }
        return userAgent;
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {

    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {

    }
}
