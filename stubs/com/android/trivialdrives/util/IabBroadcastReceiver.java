// Stand-in for the TrivialDrive in-app billing helper (com.android.trivialdrives.util) IabBroadcastReceiver (used only as a registered receiver type).
package com.android.trivialdrives.util;

import android.content.BroadcastReceiver;

public abstract class IabBroadcastReceiver extends BroadcastReceiver {
}
