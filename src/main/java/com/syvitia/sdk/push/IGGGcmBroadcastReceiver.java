/*
 * Forwards a push intent to the service in this app that handles the same action, holding a
 * partial wake lock until that service reports completion. onReceive acquires the lock, stores it
 * in a static table under a fresh id, tags the intent with that id and enqueues it as
 * JobIntentService work. completeWakefulIntent reads the id back, releases the lock and drops it
 * from the table.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import com.syvitia.util.LogUtils;

/**
 * Receives GCM messages, keeps the device awake and hands them to the app's IGGGCMIntentService
 * subclass (the service declared for the same action); the service releases the wake lock through
 * {@link #completeWakefulIntent(Intent)}.
 */
@Deprecated
public class IGGGcmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GcmBroadcastReceiver";
    private static final String EXTRA_WAKE_LOCK_ID = "com.syvitia.sdk.push.wakelockid";
    private static final int JOB_ID = 1001;
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looks only inside this package for a service handling the incoming intent's action.
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent(intent.getAction()).setPackage(context.getPackageName()), 0);
        if (service == null || service.serviceInfo == null) {
            LogUtils.w(TAG, "no service declared for " + intent.getAction());
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "igg:gcm");
        // Not reference counted, so the single release in completeWakefulIntent frees it.
        wakeLock.setReferenceCounted(false);
        // The 60-second timeout frees the lock even if completion is never reported.
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
        // The counter and table are static and shared, so tagging and storing happen under one
        // lock.
        synchronized (activeWakeLocks) {
            intent.putExtra(EXTRA_WAKE_LOCK_ID, nextId);
            activeWakeLocks.put(nextId++, wakeLock);
        }
        JobIntentService.enqueueWork(context,
                new ComponentName(context.getPackageName(), service.serviceInfo.name), JOB_ID, intent);
    }

    public static boolean completeWakefulIntent(Intent intent) {
        // Ids start at 1, so 0, the default for a missing extra, marks an intent not tagged by
        // onReceive.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                activeWakeLocks.remove(id);
            }
        }
        // True whenever the intent carried an id, even if its lock was already released.
        return true;
    }
}
