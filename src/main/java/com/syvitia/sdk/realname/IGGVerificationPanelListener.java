/*
 * Callbacks from the real-name verification panel: closed, or an error.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;

/**
 * 实名认证面板回调
 */
public interface IGGVerificationPanelListener {
    void onClose();

    void onError(IGGException error);
}
