/*
 * Static shortcuts over IGGException.exception that set a category and, in the three-argument
 * forms, chain a bare-code exception underneath.
 */
package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * Builds an IGGException with its category and, where given, the code it wraps.
 */
public class IGGExceptionUtils {

    public static IGGException instantiatedIGGException(String code, String category) {
        return IGGException.exception(code, category);
    }

    /**
     * String.valueOf turns 6000 into "6000", the same text the string-keyed code maps use.
     */
    public static IGGException instantiatedIGGException(String code, String category, int underlyingCode) {
        return instantiatedIGGException(code, category, String.valueOf(underlyingCode));
    }

    /**
     * The wrapped exception has no category, so ("110202","32","4000") reads "110202-32.4000".
     */
    public static IGGException instantiatedIGGException(String code, String category, String underlyingCode) {
        return IGGException.exception(code, category).underlyingException(IGGException.exception(underlyingCode));
    }
}
