/*
 * Base stub that keeps the MainStub passed to onCreate for subclasses and drops it in onDestroy.
 */
package com.syvitia.sdk.utils.stub;

import android.content.Context;

/**
 * Stub abstract class
 */

public abstract class BaseStub implements Stub {

    protected MainStub mainStub;

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        this.mainStub = mainStub;
    }

    @Override
    public void onDestroy() {
        mainStub = null;
    }
}
