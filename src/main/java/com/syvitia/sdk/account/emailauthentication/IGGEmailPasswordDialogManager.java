package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

/**
 * Process-wide holder that keeps at most one modification dialog and one retrieve dialog, so
 * repeated show calls reuse the open instance.
 */
public class IGGEmailPasswordDialogManager {
    private static final String TAG = "EmailPasswordDialogManager";
    private static IGGEmailPasswordDialogManager instance;
    private IGGEmailPasswordModificationDialog passwordModificationDialog;
    private IGGEmailPasswordRetrieveDialog passwordRetrieveDialog;

    private IGGEmailPasswordDialogManager() {
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still yield a single
     * instance.
     */
    public static synchronized IGGEmailPasswordDialogManager sharedInstance() {
        if (instance == null) {
            instance = new IGGEmailPasswordDialogManager();
        }
        return instance;
    }

    /**
     * Show a dialog used for changing the password of IGG ID via the email verification code.
     *
     * @param context
     * @param closeIconVisibleState It specifies whether to display the close icon in the dialog.
     *                              It uses the values of the constants defined by the class
     *                              "android.view.View", such as {@link android.view.View#VISIBLE},
     *                              {@link android.view.View#GONE} and {@link android.view.View#INVISIBLE}
     *                              to control the visibility.
     */
    public synchronized void showPasswordModificationDialog(Context context, int closeIconVisibleState) {
        // The context is captured only when the dialog is first created. Later calls with a
        // different context reuse the old one until the dialog is closed.
        if (passwordModificationDialog == null) {
            passwordModificationDialog = new IGGEmailPasswordModificationDialog(context);
        }
        // Each call rebuilds the web viewer inside the dialog's show(), so the new visibility
        // takes effect even when the dialog object is reused.
        passwordModificationDialog.setCloseIconVisible(closeIconVisibleState);
        passwordModificationDialog.show();
    }

    /**
     * Close the dialog used for changing the password of IGG ID via the email verification code.
     */
    public synchronized void closePasswordModificationDialog() {
        if (passwordModificationDialog != null) {
            passwordModificationDialog.close();
            // Clearing the reference makes the next show build a fresh dialog with the caller's
            // current context.
            passwordModificationDialog = null;
        }
    }

    /**
     * Show a dialog used for retrieving the password of IGG ID via the email verification code.
     *
     * @param context
     * @param closeIconVisibleState It specifies whether to display the close icon in the dialog.
     *                              It uses the values of the constants defined by the class
     *                              "android.view.View", such as {@link android.view.View#VISIBLE},
     *                              {@link android.view.View#GONE} and {@link android.view.View#INVISIBLE}
     *                              to control the visibility.
     */
    public synchronized void showPasswordRetrieveDialog(Context context, int closeIconVisibleState) {
        if (passwordRetrieveDialog == null) {
            passwordRetrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
        }
        passwordRetrieveDialog.setCloseIconVisible(closeIconVisibleState);
        passwordRetrieveDialog.show();
    }

    /**
     * Close the dialog used for retrieving the password of IGG ID via the email verification code.
     */
    public synchronized void closePasswordRetrieveDialog() {
        if (passwordRetrieveDialog != null) {
            passwordRetrieveDialog.close();
            passwordRetrieveDialog = null;
        }
    }

    /**
     * Close the email password dialog that is being displayed.
     */
    public synchronized void closeActivedDialog() {
        // Both are closed without checking which one is showing; closing one that was never opened
        // is a no-op.
        closePasswordModificationDialog();
        closePasswordRetrieveDialog();
    }
}
