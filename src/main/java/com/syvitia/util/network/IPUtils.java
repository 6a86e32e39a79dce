package com.syvitia.util.network;

public class IPUtils {

    /**
     * An IPv4 address held in a long, high byte first: 2130706433 gives "127.0.0.1".
     */
    public static String longToIP(long ip) {
        // >>> and & 0xFF keep each octet between 0 and 255, and bits above the low 32 are ignored.
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
