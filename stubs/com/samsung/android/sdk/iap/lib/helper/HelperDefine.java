// Stand-in for Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib) HelperDefine.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        /**
         * Production only; the SDK also has test operation modes.
         */
        OPERATION_MODE_PRODUCTION
    }
}
