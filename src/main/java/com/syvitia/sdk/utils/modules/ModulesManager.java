/*
 * Process-wide holder that forwards every lifecycle callback to a fixed list of modules, in the
 * order the constructor adds them. PathModule is first, so its cache directory is set before any
 * later module's onCreate runs. onDestroy tears the list down and drops the shared instance, so
 * the next sharedInstance call builds a new manager.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.modules.log.LogModule;

import java.util.ArrayList;
import java.util.List;

public class ModulesManager implements Module {

    /**
     * Replaced with an empty list in onDestroy, so callbacks on a destroyed manager reach no
     * module.
     */
    private List<Module> modules = new ArrayList<>();

    private static ModulesManager sInstance;

    public static synchronized ModulesManager sharedInstance() {

        if (sInstance == null) {
            sInstance = new ModulesManager();
        }

        return sInstance;
    }

    /**
     * This order is the dispatch order for every callback. DeviceIdModule is created new for each
     * manager, while the others come from their own accessors.
     */
    private ModulesManager() {
        this.modules.add(PathModule.getInstance());
        modules.add(LogModule.getInstance());
        this.modules.add(IGGNotificationMessageCenter.sharedInstance());
        this.modules.add(IGGServiceURLBuilderManager.sharedInstance());
        this.modules.add(IGGSessionManager.getInstance());
        this.modules.add(IGGIdsManager.sharedInstance());
        this.modules.add(new DeviceIdModule());
        this.modules.add(EventHub.Companion.sharedInstance());
    }

    @Override
    public void onCreate(Context context) {
        for (Module module : modules) {
            module.onCreate(context);
        }
    }

    @Override
    public void processAsync() {
        for (Module module : modules) {
            module.processAsync();
        }
    }

    @Override
    public void onInitSDKFinish() {
        for (Module module : modules) {
            module.onInitSDKFinish();
        }
    }

    @Override
    public void onDestroy() {
        for (Module module : modules) {
            module.onDestroy();
        }
        modules = new ArrayList<>();
        // Takes the same class lock as sharedInstance, and clears the field only if it still
        // points here, so a manager created after this one is kept.
        synchronized (ModulesManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {
        for (Module module : modules) {
            module.onIGGIdChange(oldIGGId, newIGGId);
        }
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
        for (Module module : modules) {
            module.onGameIdChange(oldGameId, newGameId);
        }
    }
}
