/*
 * Keeps two timestamps in the "app_profile" local storage: "created_at" for the first start and
 * "last_logined_time" for the last login. Both are written as "yyyy-MM-dd HH:mm:ss" strings in
 * Locale.US and parsed back into Date by the getters. initialize writes created_at only when the
 * key is absent; in that case it sets initializedJustNow and posts FIRST_START_UP.
 * updateLastLoginTime goes through setFieldWithEvents, so the first ever login write posts
 * FIRST_LOGIN. The storage field is built when the singleton is first created, so
 * IGGSDKFundamental must already hold the Application by then.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App Profile of fields:
 * <dl>
 *   <dt><code>created_at</code></dt>
 *   <dd>(Internal Use)The first application startup time.</dd>
 *   <dt><code>last_logined_time</code></dt>
 *   <dd>The time of the last login.</dd>
 * </dl>
 */
public class IGGAppProfile {
    private static final String TAG = "IGGAppProfile";
    /**
     * Created lazily by sharedInstance on its first call and reused after that.
     */
    private static IGGAppProfile instance;
    private LocalStorage storage = new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), "app_profile");
    /**
     * Set only by initializeCreatedAtField, so it reads false until initialize has run.
     */
    private boolean initializedJustNow;

    private interface FieldChangeListener {
        void onFieldCreated(String value);

        void onFieldChanged(String oldValue, String newValue);
    }

    public static IGGAppProfile sharedInstance() {
        if (instance == null) {
            instance = new IGGAppProfile();
        }

        return instance;
    }

    public void initialize() {
        initializeCreatedAtField();
        LogUtils.i(TAG, "Finish initializing");
    }
    

    public Date getLastLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateString = storage.readString("last_logined_time");
        Date date = null;
        try {
            // A stored value that fails to parse is logged and null is returned, so callers must
            // handle a null Date.
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return date;
    }

    public Date getCreateAtTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateString = storage.readString("created_at");
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return date;
    }

    public void updateLastLoginTime() {
        LogUtils.i(TAG, "The last start time is updated");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateString = formatter.format(new Date());

        // Only the created callback acts: the first write of this key posts FIRST_LOGIN, and later
        // logins overwrite the time silently.
        setFieldWithEvents("last_logined_time", dateString, new FieldChangeListener() {
            @Override
            public void onFieldCreated(String value) {
                IGGNotificationCenter.sharedInstance().postNotification(
                        new IGGNotification("FIRST_LOGIN", this));
            }

            @Override
            public void onFieldChanged(String oldValue, String newValue) {

            }
        });
    }

    public boolean isInitializedJustNow() {
        return initializedJustNow;
    }

    private void initializeCreatedAtField() {
        String key = "created_at";
        // Existence alone decides, so every later start keeps the original time and reports
        // initializedJustNow as false.
        if (storage.keyExists(key)) {
            initializedJustNow = false;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String value = formatter.format(new Date());
            storage.writeString(key, value);
            initializedJustNow = true;
            // Posted after the write, so observers that call getCreateAtTime already see the new
            // value.
            IGGNotificationCenter.sharedInstance().postNotification(
                    new IGGNotification("FIRST_START_UP", this));
        }
    }

    /**
     * Reads the old value before overwriting so onFieldChanged gets both values; each call fires
     * exactly one callback, and the listener must not be null.
     */
    public void setFieldWithEvents(String key, String value, FieldChangeListener listener) {
        if (storage.keyExists(key)) {
            String oldValue = storage.readString(key);
            storage.writeString(key, value);
            listener.onFieldChanged(oldValue, value);
        } else {
            storage.writeString(key, value);
            listener.onFieldCreated(value);
        }
    }
}
