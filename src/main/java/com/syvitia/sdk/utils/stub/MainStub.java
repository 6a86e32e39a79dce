/*
 * Owns the stub list and drives its lifecycle, calling onCreate and onDestroy on PathStub,
 * PersistenceStub and LogStub in that order. A null context makes onCreate return early, so no
 * stub is created.
 */
package com.syvitia.sdk.utils.stub;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Main stub class
 */

public class MainStub {

    private List<Stub> stubs;

    private Context context;

    public MainStub() {
        stubs = new ArrayList<>();

        // sort add
        // PathStub
        stubs.add(0, PathStub.sharedInstance());

        // PersistenceStub
        stubs.add(1, PersistenceStub.sharedInstance());

        // LogStub
        Stub logStub = new LogStub();
        stubs.add(2, logStub);
    }

    public void onCreate(Context context) {
        if (context == null) {
            return;
        }

        this.context = context;
        // PersistenceStub sets up its storage before LogStub starts listening for uploads that
        // read from it.
        for (Stub stub : stubs) {
            stub.onCreate(this, context);
        }
    }

    public void onDestroy() {
        for (Stub stub : stubs) {
            stub.onDestroy();
        }
    }
}
