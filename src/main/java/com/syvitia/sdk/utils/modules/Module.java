/*
 * Lifecycle callbacks that ModulesManager forwards to each registered module, in its list order.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

public interface Module {

    void onCreate(Context context);

    void onDestroy();

    void processAsync();

    void onInitSDKFinish();

    void onIGGIdChange(String oldIGGId, String newIGGId);

    void onGameIdChange(String oldGameId, String newGameId);

}
