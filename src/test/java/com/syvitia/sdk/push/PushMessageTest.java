package com.syvitia.sdk.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.unity.ADMMessageHandler;
import com.syvitia.sdk.unity.GCMIntentService;
import com.syvitia.sdk.unity.PushMessagingService;
import com.syvitia.sdk.unity.UnityActivity;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;
import standin.PushRoutes;
import standin.UnityHost;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;
    private ActivityController<UnityActivity> unity;
    /**
     * Every broadcast with the message center's push action, in order of arrival.
     */
    private final List<Intent> messageCenter = new ArrayList<>();

    @Before
    public void start() throws Exception {
        BackendServer.startAndProxy();
        app = RuntimeEnvironment.getApplication();
        // setup drives the activity to resumed, so messages count as foreground until the
        // custom-handle test pauses and stops it.
        unity = Robolectric.buildActivity(UnityActivity.class).setup();
        UnityHost.call("SdkWrapper.InitializeSdk 1051 2 secret paykey 0 false false \"\"");
        // Runs the work queued by initialization before Play services are installed and the
        // receiver is registered.
        UnityHost.settle();
        UnityHost.installPlayServices();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messageCenter.add(intent);
            }
        }, new android.content.IntentFilter(IGGNotificationMessageCenter.ACTION_PUSH_MESSAGE));
    }

    @Test
    public void fcmMessageIsPostedAsNotification() throws Exception {
        Robolectric.buildService(PushMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("msg", "Hello from FCM").putExtra("m_qid", "fcm-1")).create().startCommand(0, 1);
        // The notification is checked right after startCommand, but the arrival report to the
        // server is asynchronous and has to be awaited.
        assertEquals("Hello from FCM", lastNotificationText());
        await(() -> IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL.equals(PushRoutes.messageStates.get("fcm-1")));
    }

    @Test
    public void gcmAndAdmMessagesArePostedAsNotifications() throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("msg", "Hello from GCM");
        app.sendBroadcast(gcm);
        // The broadcast is handled on the main looper, so the looper is idled before checking that
        // the receiver queued a job for the GCM service.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(GCMIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // JobScheduler would now run the queued work on the service.
        ((IGGGCMIntentService) Robolectric.buildService(GCMIntentService.class).create().get()).onHandleWork(gcm);
        assertEquals("Hello from GCM", lastNotificationText());

        Robolectric.buildService(ADMMessageHandler.class, new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("msg", "Hello from ADM")).create().startCommand(0, 1);
        // The ADM notification is posted later, so this check waits instead of reading the
        // notification at once.
        await(() -> "Hello from ADM".equals(lastNotificationText()));
    }

    @Test
    public void customHandleSendsForegroundMessagesToTheMessageCenter() throws Exception {
        // With custom handling on, a message that arrives while the activity is resumed goes only
        // to the message center and posts no notification. It is still reported as an online
        // arrival.
        IGGNotificationMessageCenter.sharedInstance().getConfig().setCustomHandle(app, true);
        deliver("in the foreground", "fg-1");
        assertEquals("in the foreground", messageCenter.get(0).getStringExtra("msg"));
        assertNull(lastNotificationText());
        await(() -> IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL.equals(PushRoutes.messageStates.get("fg-1")));

        // Once the activity is stopped, a message is posted as a notification instead of being
        // broadcast, and is reported as an offline arrival. A message with no text is neither
        // broadcast nor reported.
        unity.pause().stop();
        deliver("in the background", "bg-1");
        deliver(null, "none-1");
        assertEquals(1, messageCenter.size());
        assertEquals("in the background", lastNotificationText());
        await(() -> IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL.equals(PushRoutes.messageStates.get("bg-1")));
        assertNull(PushRoutes.messageStates.get("none-1"));
    }

    @Test
    public void registrationFollowsTheGameIdAndUninitialize() throws Exception {
        String iggId = UnityTestSupport.loginAsGuest();
        String token = FirebaseInstanceId.getInstance().getToken();
        IGGFCMPushNotification push = IGGFCMPushNotification.sharedInstance();
        push.initialize(iggId);
        String gameId = IGGSDKFundamental.sharedInstance().getGameId();
        await(() -> PushRoutes.devices.get(iggId) != null && PushRoutes.devices.get(iggId).containsKey(token));

        // Changing the game id makes the same token's record carry the new g_id, and changing it
        // back restores the original.
        IGGSDKFundamental.sharedInstance().setGameId(gameId + "0");
        await(() -> (gameId + "0").equals(PushRoutes.devices.get(iggId).get(token).get("g_id")));
        IGGSDKFundamental.sharedInstance().setGameId(gameId);
        await(() -> gameId.equals(PushRoutes.devices.get(iggId).get(token).get("g_id")));

        // uninitialize unregisters the stored id, which the registration's answer stores, so let it arrive first.
        UnityHost.settle();
        push.uninitialize();
        await(() -> PushRoutes.devices.get(iggId).isEmpty());
    }

    @Test
    public void deviceServiceCallsReachTheServer() throws Exception {
        String iggId = UnityTestSupport.loginAsGuest();
        String gameId = IGGSDKFundamental.sharedInstance().getGameId();
        IGGMobileDeviceService service = new IGGMobileDeviceService();
        List<IGGException> results = new ArrayList<>();
        // Each service call reports once through results::add, so the list size counts finished
        // calls. Registration has to finish before the update moves reg-a to reg-b.
        service.registerDevice("FCM", "reg-a", "", iggId, "", results::add);
        await(() -> results.size() == 1);
        IGGMobileDeviceInfo device = new IGGMobileDeviceInfo();
        device.setRegId("reg-a");
        service.updateRegisterDevice(device, "reg-b", "1", results::add);
        service.updateUser("news,events", results::add);
        await(() -> results.size() == 3);
        assertEquals("1", PushRoutes.devices.get(iggId).get("reg-b").get("d_status"));
        assertEquals("news,events", PushRoutes.users.get(iggId).get("mt_ids"));

        List<String> types = new ArrayList<>();
        // With no message types stored for this game, loading answers 210902. After two types are
        // stored, it returns them in the stored order.
        PushRoutes.messageTypes.remove(gameId);
        service.loadMessageTypes((e, messages) -> types.add(e.getCode()));
        await(() -> types.size() == 1);
        PushRoutes.messageTypes.put(gameId, Arrays.asList("news", "events"));
        service.loadMessageTypes((e, messages) -> types.add(String.join(",", messages)));
        service.unregisterDevice("reg-b", results::add);
        await(() -> types.size() == 2 && results.size() == 4);
        assertEquals(Arrays.asList("210902", "news,events"), types);
        assertTrue(PushRoutes.devices.get(iggId).isEmpty());
        // Every device call, unregister included, must have ended without an error.
        for (IGGException e : results) assertTrue(e.isNone());
    }

    /**
     * Delivers an FCM message with the given text and id. It then idles the main looper so that
     * any notification or broadcast the message causes is done before the caller checks; a null
     * msg sends no text.
     */
    private void deliver(String msg, String qid) {
        Robolectric.buildService(PushMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("msg", msg).putExtra("m_qid", qid)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the most recently posted notification, or null when none has been posted.
     */
    private String lastNotificationText() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.isEmpty() ? null : String.valueOf(posted.get(posted.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
