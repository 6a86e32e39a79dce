/*
 * Contract for builders that hold a prefix list and a path, where build() returns a list of
 * strings.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import java.util.List;

public interface IGGServiceURLBuilder {
    List<String> getPrefixes();

    void setPrefixes(List<String> prefixes);

    String getPath();

    void setPath(String path);

    void setPickPrefix(Context context, String pickPrefix);

    List<String> build();
}
