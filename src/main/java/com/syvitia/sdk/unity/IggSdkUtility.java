package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results to the Unity game object that receives the SDK's messages.
 */
public class IggSdkUtility {
    /**
     * Must match the name of the Unity game object, or the messages reach no receiver.
     */
    public static final String IGG_SDK_PLUGIN_OBJECT = "IggSdkPlugin";

    public static void SendMessage(String method) {
        SendMessage(method, null);
    }

    public static void SendMessage(String method, String arg) {
        // A null arg is sent as "", so the Unity method always gets a string.
        UnityPlayer.UnitySendMessage(IGG_SDK_PLUGIN_OBJECT, method, arg == null ? "" : arg);
    }
}
