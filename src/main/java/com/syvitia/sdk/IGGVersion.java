/*
 * Splits a version string of at least three dot-separated parts into its semantic parts and into
 * display names. Every getter except getGeneralName first checks isCorrectVersionName and returns
 * "" when that check fails. Each getter then tests the markers in the same order, " with SU"
 * first, then "-alpha", then "-beta", so the first match decides the format.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

public class IGGVersion {
    private static final String BETA = "-beta";
    private static final String ALPHA = "-alpha";
    private static final String QUALIFIED_WITH = " with Supplemental Update ";
    private static final String WITH = " with SU";
    private static final String AGENT_NAME = "IGGSDK/";
    private static final String ORIGINAL_RELEASE = "Original Release";
    private static final String RELEASE_WITH = "Release with Supplemental Update ";
    /**
     * Raw string as passed in, possibly null; getGeneralName returns it without checking.
     */
    private String version;

    public IGGVersion(String version) {
        this.version = version;
    }

    /**
     * MAJOR version when you make incompatible API changes
     */
    public String getMajor() {
        if(isCorrectVersionName()) {
            return version.split("\\.")[0];
        }
        return "";
    }

    /**
     * MINOR version when you add functionality
     */
    public String getMinor() {
        if(isCorrectVersionName()) {
            return  version.split("\\.")[1];
        }
        return "";

    }

    /**
     * PATCH version when you make backwards-compatible bug fixes.
     */
    public String getPatch() {
        String patch;

        if(isCorrectVersionName()) {
            // Example: "1.2.3 with SU12" splits by "." into "1", "2" and "3 with SU12", and
            // cutting the marker leaves "3"; "2.0.0-alpha.4" gives "0-alpha", cut to "0".
            if (version.indexOf(WITH) > 0) {
                patch = version.split("\\.")[2].split(WITH)[0];


            } else if (version.indexOf(ALPHA) > 0) {
                patch = version.split("\\.")[2].split(ALPHA)[0];

            } else if (version.indexOf(BETA) > 0) {
                patch = version.split("\\.")[2].split(BETA)[0];

            } else {
                patch = version.split("\\.")[2];
            }
            return patch;
        }
        return "";
    }

    /**
     * General name (e.g. 1.2.3, 2.0.0-beta.39665)
     */
    public String getGeneralName() {
        return version;
    }

    /**
     * Unqualified name (e.g Original Release, Release with Supplemental Update 2, alpha 4, beta 6)
     */
    public String getUnqualifiedName() {
        if(isCorrectVersionName()) {
            if (version.indexOf(WITH) > 0) {
                // Takes the text after the marker, so "1.2.3 with SU12" gives "Release with
                // Supplemental Update 12".
                return RELEASE_WITH + version.split("\\.")[2].split(WITH)[1];

            } else if (version.indexOf(ALPHA) > 0) {
                // The split pattern is a regex whose "." matches any character, so "2.0.0-alpha.4"
                // splits into "2.0.0" and "4", giving "alpha 4".
                return ALPHA.replace("-", "") + " " + version.split(ALPHA + ".")[1];

            } else if (version.indexOf(BETA) > 0) {
                return BETA.replace("-", "") + " " + version.split(BETA + ".")[1];

            } else {
                return ORIGINAL_RELEASE;
            }
        }
        return "";
    }

    /**
     * Qualified name (e.g. 1.2.3 Original Release, 1.2.3 with Supplemental Update 12)
     */
    public String getQualifiedName() {
        if(isCorrectVersionName()) {
            if (version.indexOf(WITH) > 0) {
                // "1.2.3 with SU12" becomes "1.2.3 with Supplemental Update 12"; alpha, beta and
                // plain versions all get " Original Release" appended to the full string.
                return version.split(WITH)[0] + QUALIFIED_WITH + version.split(WITH)[1];

            } else if (version.indexOf(ALPHA) > 0) {
                return version + " " + ORIGINAL_RELEASE;

            } else if (version.indexOf(BETA) > 0) {
                return version + " " + ORIGINAL_RELEASE;

            } else {
                return version + " " + ORIGINAL_RELEASE;
            }
        }
        return "";
    }

    /**
     * Extra information (e.g. IGGSDK/1.2.3, IGGSDK/1.2.3(SU12), IGGSDK/2.0.0(alpha 4))
     */
    public String getExtraInfo() {
        String str;
        if(isCorrectVersionName()) {
            if (version.indexOf(WITH) > 0) {
                // WITH.trim() keeps "with SU", so "1.2.3 with SU12" yields "IGGSDK/1.2.3(with
                // SU12)" and "2.0.0-alpha.4" yields "IGGSDK/2.0.0(alpha 4)"; beta and plain
                // versions are only prefixed.
                str = AGENT_NAME + version.split(WITH)[0] + "(" + WITH.trim() + version.split(WITH)[1] + ")";

            } else if (version.indexOf(ALPHA) > 0) {
                String[] header = version.split(ALPHA + ".");
                str = AGENT_NAME + header[0] + "(" + ALPHA.replace("-", "") + " " + header[1] + ")";

            } else if (version.indexOf(BETA) > 0) {
                str = AGENT_NAME + version;

            } else {
                str = AGENT_NAME + version;
            }
            return str;
        }
        return "";
    }

    /**
     * the format of version is x.y.z-prerelease.build. x.y.z is required
     */
    private boolean isCorrectVersionName(){
        if(!TextUtils.isEmpty(version)) {
           // "1.2" has two parts and fails, "2.0.0-beta.39665" has four and passes, and null or
           // empty fails without splitting.
           return version.split("\\.").length >= 3;
        }
        return false;
    }
}
