/*
 * Lifecycle contract for the stubs that MainStub creates and destroys together.
 */
package com.syvitia.sdk.utils.stub;

import android.content.Context;

/**
 * Stub interface
 */

public interface Stub {

    void onCreate(MainStub mainStub, Context context);

    void onDestroy();
}
