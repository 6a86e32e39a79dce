// Stand-in for the Wegamers community SDK (com.syvitia.android.WegamersSDK): lifecycle calls only.
package com.syvitia.android;

public class WegamersSDK {
    private static final WegamersSDK instance = new WegamersSDK();

    public static WegamersSDK getInstance() {
        return instance;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
