// Stand-in for the Wegamers community SDK (com.syvitia.android.WegamersSDK): lifecycle calls only.
package com.syvitia.android;

public class WegamersSDK {
    private static final WegamersSDK instance = new WegamersSDK();

    private String state = "created";

    public static WegamersSDK getInstance() {
        return instance;
    }

    public void onPause() {
        state = "paused";
    }

    public void onResume() {
        state = "resumed";
    }

    public void onDestroy() {
        state = "destroyed";
    }
}
