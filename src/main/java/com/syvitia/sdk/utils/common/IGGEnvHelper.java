/*
 * Builds the standby CGI base URL for HTTPS and for HTTP from one host constant; neither adds a
 * path or a trailing slash.
 */
package com.syvitia.sdk.utils.common;

/**
 * The standby CGI hosts, tried after cgi.service.example.
 */
public class IGGEnvHelper {
    private static final String STANDBY_CGI_HOST = "cgi.backup.example";

    public static String getHTTPSStandbyCGIURL() {
        return "https://" + STANDBY_CGI_HOST;
    }

    public static String getHTTPStandbyCGIURL() {
        return "http://" + STANDBY_CGI_HOST;
    }
}
