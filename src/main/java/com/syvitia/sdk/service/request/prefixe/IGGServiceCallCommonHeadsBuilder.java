/*
 * Builds the signed common header map for a resource id and its params, with an optional map of
 * extra headers to merge in.
 */
package com.syvitia.sdk.service.request.prefixe;

import java.util.Map;

public interface IGGServiceCallCommonHeadsBuilder {
    Map<String, String> build(String id, Map<String, String> params);

    Map<String, String> build(String id, Map<String, String> params, Map<String, String> heads);
}
