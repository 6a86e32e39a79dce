/*
 * Opens the reset-password web page in an IGGWebViewer dialog, with a URL built only from the
 * proxy's language and game id. The close icon settings are stored here and passed to the viewer
 * in show(), so set them first; the viewer's close callback reaches the listener if one is set.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordRetrieveDialog {
    private static final String TAG = "EmailPasswordRetrieve";
    private Context context;
    private IGGWebViewer webViewer;
    private IGGEmailPasswordDialogCompatProxy proxy;
    private IGGEmailPasswordDialogListener listener;
    private int closeIconVisibleState;
    private int closeIconResId;

    public IGGEmailPasswordRetrieveDialog(Context context) {
        this.proxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
        this.context = context;
    }

    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setCloseIconVisible(int visibleState) {
        this.closeIconVisibleState = visibleState;
    }

    public void setCloseIconResId(int resId) {
        this.closeIconResId = resId;
    }

    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    /**
     * A new viewer is created on each call; close() dismisses only the most recent one, and only
     * while it is still showing.
     */
    public void show() {
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // For example, with language "de" the URL ends "?lang=de&gameid=" followed by the game id.
        webViewer.setUrl("https://passport.example/game/reset_password.php" + "?lang=" + proxy.getLang() + "&gameid=" + proxy.getGameId());
        webViewer.setCloseIconVisible(closeIconVisibleState);
        webViewer.setCloseIconResId(closeIconResId);
        webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        webViewer.show();
    }


    public void close() {
        if (webViewer != null && webViewer.isShowing()) {
            webViewer.dismiss();
        }
    }

}
