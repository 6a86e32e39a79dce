// Stand-in for the AWS Android SDK's Regions (relocated to com.syvitia.aws): a region by its name, any name accepted.
package com.syvitia.aws.regions;

public final class Regions {
    private final String name;

    private Regions(String name) {
        this.name = name;
    }

    public static Regions fromName(String name) {
        // Any name is accepted; the SDK throws IllegalArgumentException for a name it does not
        // know.
        return new Regions(name);
    }
}
