package com.syvitia.sdk.account;

/** A guest identity; subclasses decide where the identifier comes from. */
public abstract class IGGGuest {
    /**
     * Null until a subclass stores an identifier here.
     */
    protected String identifier = null;

    /**
     * Declared to throw, so every caller must handle a failed read.
     */
    public abstract String getIdentifier() throws Exception;

    public abstract void setIdentifier(String identifier) throws Exception;

    /** The identifier in a form fit for display. */
    public abstract String getReadableIdentifier();
}
