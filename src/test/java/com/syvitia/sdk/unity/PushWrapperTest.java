/*
 * Checks push setup and message-open tracking with Play services installed in the Unity host. The
 * first test listens for the push service state broadcast. It shows that InitNotification
 * registers the FCM token with the backend only once a guest is logged in. The second test opens
 * UnityActivity with message extras, at launch and through a new intent, and expects the backend
 * to mark both message ids.
 */
package com.syvitia.sdk.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.push.IGGBasePushNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.PushRoutes;
import standin.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushWrapperTest {
    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
        UnityHost.installPlayServices();
    }

    @Test
    public void initNotificationAfterLoginRegistersTheFcmToken() throws Exception {
        List<Integer> states = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each broadcast's state extra, or 0 when the extra is absent.
                states.add(intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0));
            }
        }, new IntentFilter(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_ACTION));
        String token = FirebaseInstanceId.getInstance().getToken();

        // No valid session exists yet, so the first InitNotification must broadcast nothing.
        assertFalse(IGGSession.restoreAsCurrent().isValid());
        UnityHost.call("SdkWrapper.InitNotification");
        UnityHost.settle();
        assertTrue(states.isEmpty());

        String iggId = UnityTestSupport.loginAsGuest();
        UnityHost.call("SdkWrapper.InitNotification");
        UnityHost.settle();
        // The backend stores the device under the IGG id and the token, with d_type FCM.
        assertEquals("FCM", PushRoutes.devices.get(iggId).get(token).get("d_type"));
        // Only the last broadcast state is checked, so earlier states may precede the init
        // success.
        assertEquals(Integer.valueOf(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS), states.get(states.size() - 1));
    }

    @Test
    public void unityActivityMarksTheMessageItWasOpenedWith() throws Exception {
        ActivityController<UnityActivity> activity = Robolectric.buildActivity(UnityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnityActivity.class).putExtra("msg", "hi").putExtra("m_qid", "q-launch")).setup();
        activity.newIntent(new Intent().putExtra("msg", "again").putExtra("m_qid", "q-new"));
        UnityHost.settle();
        // Both the launch message and the new-intent message are marked with state "3".
        assertEquals("3", PushRoutes.messageStates.get("q-launch"));
        assertEquals("3", PushRoutes.messageStates.get("q-new"));
        // The activity's intent no longer carries m_qid once the message is marked.
        assertNull(activity.get().getIntent().getStringExtra("m_qid"));
    }
}
