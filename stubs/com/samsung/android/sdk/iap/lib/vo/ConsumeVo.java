// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) ConsumeVo.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Has no fields; the SDK's ConsumeVo carries the purchase id and a status.
 */
public class ConsumeVo {
}
