/*
 * Extends the Unity player activity to route Android lifecycle events and activity results to SDK
 * components. Activity results go to the login and binding scenes, then to PaymentWrapper. They
 * reach the Unity base class only when payment does not claim them. Pause, resume and destroy are
 * forwarded to WegamersSDK after the base call, and new or resumed intents update message state.
 */
package com.syvitia.sdk.unity;

import android.content.Intent;

import com.syvitia.android.WegamersSDK;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.unity3d.player.UnityPlayerActivity;

public class UnityActivity extends UnityPlayerActivity
{

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 接收 IGGAccountManagerGuidelineScene 传回的调用结果 igg 登录
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(this).getIGGPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        // 接收 IGGAccountManagerGuidelineScene 传回的调用结果 igg 账号绑定
        IGGAccountManagementGuideline.sharedInstance().getAccountBindScene(this).getIGGPassportBindingScene().onActivityResult(requestCode, resultCode, data);
        // 接收 IGGPayment 传回的调用结果
        if (PaymentWrapper.HandleActivityResult(requestCode, resultCode, data))
        {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        IGGMessageMarker.onMessageUpdateState(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        WegamersSDK.getInstance().onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WegamersSDK.getInstance().onResume();
        // Reads getIntent(), which onNewIntent here does not replace, so the intent seen on resume
        // is the one the activity currently holds.
        IGGMessageMarker.onMessageUpdateState(this.getIntent());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        WegamersSDK.getInstance().onDestroy();
    }
}
