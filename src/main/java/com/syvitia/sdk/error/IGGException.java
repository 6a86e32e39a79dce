package com.syvitia.sdk.error;

import java.util.Map;

/**
 * An SDK error: a code, the category it falls in ("10" local/unknown, "20" remote data, "32"
 * network) and the exception it wraps, if any. Code "0" (and a missing code) means no error.
 */
public class IGGException {
    private static final String NONE_CODE = "0";

    private final String code;
    private final String message;
    private final String category;
    /**
     * Not final: underlyingException sets it after construction, so an instance can change after
     * it is handed out.
     */
    private IGGException underlying;

    private IGGException(String code, String message, String category, IGGException underlying) {
        this.code = code;
        this.message = message;
        this.category = category;
        this.underlying = underlying;
    }

    public static IGGException noneException() {
        return new IGGException(NONE_CODE, null, null, null);
    }

    public static IGGException exception(String code) {
        return new IGGException(code, null, null, null);
    }

    public static IGGException exception(String code, String category) {
        return new IGGException(code, null, category, null);
    }

    public static IGGException exception(String code, String message, String category, IGGException underlying) {
        return new IGGException(code, message, category, underlying);
    }

    /**
     * Turns a transport error into the caller's error: the map gives the code and category for a
     * transport code (see IGGErrorCodeMaps); any other code becomes fallbackCode in category "10".
     * The transport error is kept as the underlying exception.
     */
    public static IGGException createException(IGGException error, Map<String, String[]> codeMap, String fallbackCode) {
        // A null error or null map falls through to the fallback code; a null error is still
        // stored as the underlying, ending the chain there.
        String[] mapped = codeMap != null && error != null ? codeMap.get(error.getCode()) : null;
        IGGException result = mapped != null ? exception(mapped[0], mapped[1]) : exception(fallbackCode, "10");
        return result.underlyingException(error);
    }

    /**
     * Sets the wrapped exception and returns this one, so calls can be chained.
     */
    public IGGException underlyingException(IGGException underlying) {
        this.underlying = underlying;
        return this;
    }

    public boolean isNone() {
        return code == null || NONE_CODE.equals(code);
    }

    public boolean isOccurred() {
        return !isNone();
    }

    public String getCode() {
        return code;
    }

    /**
     * The code as an int; throws NumberFormatException when the code is not numeric.
     */
    public int getCodeInteger() {
        return Integer.parseInt(code);
    }

    /**
     * The code at the bottom of the chain of wrapped exceptions (this code when nothing is wrapped).
     */
    public String getBaseErrorCode() {
        IGGException base = this;
        // Callers must not wrap an exception in itself or in its own chain, or this loop never
        // ends.
        while (base.underlying != null) {
            base = base.underlying;
        }
        return base.code;
    }

    /**
     * The codes of the whole chain, outermost first, e.g. "111902-32.6000".
     */
    public String getReadableUniqueCode() {
        StringBuilder sb = new StringBuilder();
        // A category is added only when set, so a code built without one prints bare, e.g. "6000".
        for (IGGException e = this; e != null; e = e.underlying) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(e.code);
            if (e.category != null) {
                sb.append('-').append(e.category);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // The message part is left out when it is null.
        return "IGGException{" + getReadableUniqueCode() + (message != null ? ", " + message : "") + "}";
    }
}
