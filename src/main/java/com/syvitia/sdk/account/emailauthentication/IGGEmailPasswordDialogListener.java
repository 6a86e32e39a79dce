package com.syvitia.sdk.account.emailauthentication;

/** Told when an email password dialog has closed. */
public interface IGGEmailPasswordDialogListener {
    /**
     * Called after the dialog has closed; it carries no result.
     */
    void onClose();
}
