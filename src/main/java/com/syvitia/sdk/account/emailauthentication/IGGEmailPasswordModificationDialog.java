/*
 * Opens the change-password web page in an IGGWebViewer dialog, building the URL from a compat
 * proxy that defaults to the session-based one. The close icon state and resource are only stored
 * by the setters and handed to the viewer in show(), so they must be set before show() to take
 * effect. The viewer's close callback is forwarded to the listener if one is set.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordModificationDialog {
    private static final String TAG = "EmailPasswordModification";
    private Context context;
    private IGGEmailPasswordDialogCompatProxy proxy;
    private IGGWebViewer webViewer;
    private IGGEmailPasswordDialogListener listener;
    private int closeIconVisibleState;
    private int closeIconResId;

    public IGGEmailPasswordModificationDialog(Context context) {
        this.proxy = new IGGEmailPasswordModificationDefaultCompatProxy();
        this.context = context;
    }

    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int visibleState) {
        closeIconVisibleState = visibleState;
    }

    public void setCloseIconResId(int resId) {
        closeIconResId = resId;
    }

    /**
     * Each call builds a fresh viewer, so close() reaches only the one made by the latest show().
     */
    public void show() {
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // The proxy values are concatenated as they are; with the default proxy and an English
        // locale the query ends in "&lang=en".
        webViewer.setUrl("https://passport.example/game/change_password.php" + "?signed_key=" + proxy.getAccessKey() + "&gameid=" + proxy.getGameId() + "&lang=" + proxy.getLang());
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
