package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * Scanner look: border margin and colour of the scan area, an optional operation panel layout and
 * the activity transition; a layout or animation id of 0 keeps the default.
 */
public class IGGQRCodeScannerConfig implements Serializable {
    /**
     * Being Serializable, the config can be put into an Intent or Bundle as a whole.
     */
    public int borderMargin;
    public int borderColor;
    public int layoutId;
    public int activityInAnimationResId;
    public int activityOutAnimationResId;
}
