// Stand-in for Unity's com.unity3d.player.UnityPlayer (engine side of the Android plug-in bridge).
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The activity Unity runs in; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent to Unity, as the line printed for it. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        // Recorded and printed only; Unity delivers the message to the named GameObject.
        messages.add(line);
        System.out.println(line);
    }
}
