package com.syvitia.util;

/**
 * Plain holder of a name and an fm string; both fields are public and mutable.
 */
class NameValuePair {

    /**
     * Holds the name.
     */
    public String name;

    /**
     * Holds the fm value.
     */
    public String fm;

    /**
     * Constructor taking a name and an fm value in arguments.
     *
     * @param name The name.
     * @param fm   The fm value.
     */
    public NameValuePair(String name, String fm) {

        this.name = name;
        this.fm = fm;

    }

}
