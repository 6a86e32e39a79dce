/*
 * Holds the SDK's shared constants as nested enums and string-constant holders. The only logic is
 * in IGGLoginType, whose two static methods convert between login types and the lowercase strings
 * that name them. ThirdAccountPlatformType and GuestAccountPlatformType repeat the same strings as
 * plain constants.
 */
package com.syvitia.sdk;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

public class IGGSDKConstant {

    private static final String TAG = "IGGSDKConstant";

    public static final String ADM_REGISTERED_SUCCESS_INFO = "From Amazon ADM Server: successfully added device!";
    public static final String ADM_REGISTERED_FAIL_INFO = "From Amazon ADM Server: failed added device!";
    public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
    public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: failed added device!";

    /**
     * Each payment type carries the lowercase string given in its constructor, and getName returns
     * it. The field is assigned only in the constructor, so the value is fixed per constant.
     */
    public enum PaymentType {
        GOOGLE_PLAY("google_play"),
        BAZAAR("bazaar"),
        SAMSUNG("samsung"),
        HUAWEI("huawei"),
        TSTORE("tstore"),
        AMAZON("amazon");

        private PaymentType(String name) {
            this.name = name;
        }

        private String name;

        public String getName() {
            return name;
        }
    }

    public enum OrderType {
        NORMAL,
        FRAUD_REPAY,
    }

    public enum IGGTranslationType {
        NORMAL,
        NAME,
    }

    public enum IGGFamily {
        IGG,
        FP,
    }

    /**
     * NONE is the fallback that getInstanceFromTypeName returns for any unrecognised name.
     */
    public enum IGGLoginType {
        NONE,
        GUEST,
        GOOGLE_PLAY,
        IGG,
        /**
         * Email is written in mixed case, unlike its neighbours, so references must use it
         * exactly. Its string form is still "email".
         */
        Email,
        FACEBOOK,
        PHONE_NO,
        WECHAT,
        AMAZON,
        VK,
        TWITTER,
        LINE,
        INSTAGRAM,
        IGG_PASSPORT,
        HUAWEI
        ;

        /**
         * Compares typeName against each known string in turn with TextUtils.equals, which accepts
         * null and is case-sensitive. Null, "", "Facebook" or "all_type" all fall through to NONE.
         * "googleplus", not "google_play", maps to GOOGLE_PLAY.
         */
        public static final IGGLoginType getInstanceFromTypeName( String typeName) {

            if (TextUtils.equals("facebook", typeName)) {
                return FACEBOOK;
            } else if (TextUtils.equals("googleplus", typeName)) {
                return GOOGLE_PLAY;
            } else if (TextUtils.equals("twitter", typeName)) {
                return TWITTER;
            }  else if (TextUtils.equals("wechat", typeName)) {
                return WECHAT;
            } else if (TextUtils.equals("vk", typeName)) {
                return VK;
            } else if (TextUtils.equals("line", typeName)) {
                return LINE;
            } else if (TextUtils.equals("instagram", typeName)) {
                return INSTAGRAM;
            } else if (TextUtils.equals("amazon", typeName)) {
                return AMAZON;
            } else if (TextUtils.equals("phone_no", typeName)) {
                return PHONE_NO;
            } else if (TextUtils.equals("igg", typeName)) {
                return IGG;
            } else if (TextUtils.equals("guest", typeName)) {
                return GUEST;
            } else if (TextUtils.equals("email", typeName)) {
                return Email;
            } else if (TextUtils.equals("iggaccount", typeName)) {
                return IGG_PASSPORT;
            }else if (TextUtils.equals("huawei", typeName)) {
                    return HUAWEI;
            }else {
                return NONE;
            }
        }

        /**
         * Reverse of getInstanceFromTypeName, and every constant round-trips: GOOGLE_PLAY gives
         * "googleplus", which maps back to GOOGLE_PLAY. NONE has no case, so it keeps the initial
         * "" and returns that, and "" maps back to NONE.
         */
        public static String getLoginTypeValue(IGGLoginType iggLoginType) {
            String typeValue = "";
            try {
                switch (iggLoginType) {
                    case GOOGLE_PLAY:
                        typeValue = "googleplus";
                        break;
                    case FACEBOOK:
                        typeValue = "facebook";
                        break;
                    case TWITTER:
                        typeValue = "twitter";
                        break;
                    case WECHAT:
                        typeValue = "wechat";
                        break;
                    case GUEST:
                        typeValue = "guest";
                        break;
                    case AMAZON:
                        typeValue = "amazon";
                        break;
                    case IGG:
                        typeValue = "igg";
                        break;
                    case Email:
                        typeValue = "email";
                        break;
                    case PHONE_NO:
                        typeValue = "phone_no";
                        break;
                    case VK:
                        typeValue = "vk";
                        break;
                    case LINE:
                        typeValue = "line";
                        break;
                    case INSTAGRAM:
                        typeValue = "instagram";
                        break;
                    case IGG_PASSPORT:
                        typeValue = "iggaccount";
                        break;
                    case HUAWEI:
                        typeValue = "huawei";
                        break;
                }
            } catch (IllegalArgumentException ea) {
                LogUtils.e(TAG, "", ea);
            }
            return typeValue;
        }
    }

    /**
     * The values match getLoginTypeValue's output for the third-party types. ALL_TYPE has no enum
     * counterpart, so converting it gives NONE.
     */
    public class ThirdAccountPlatformType {
        public static final String GOOGLE_PLAY = "googleplus";
        public static final String IGG = "igg";
        public static final String EMAIL = "email";
        public static final String FACEBOOK = "facebook";
        public static final String PHONE_NO = "phone_no";
        public static final String WECHAT = "wechat";
        public static final String AMAZON = "amazon";
        public static final String VK = "vk";
        public static final String TWITTER = "twitter";
        public static final String LINE = "line";
        public static final String INSTAGRAM = "instagram";
        public static final String IGG_PASSPORT = "iggaccount";
        public static final String HUAWEI = "huawei";
        public static final String ALL_TYPE = "all_type";
    }

    /**
     * Holds the guest string on its own, apart from the third-party platforms. It equals
     * getLoginTypeValue(GUEST).
     */
    public class GuestAccountPlatformType {
        public static final String GUEST = "guest";
    }

    public enum IGGMobileDeviceMessageState {

        OFFLINE_ARRIVAL,

        OFFLINE_READ,

        ONLINE_ARRIVAL,
    }

    public enum IGGAppConfigContentFormat {

        DEFAULT,

        JSON,

        XML,
    }

    /**
     * "samsung" and "huawei" are the same strings as the matching PaymentType names, while
     * "android" appears in no enum here.
     */
    public class ProductsChannel {
        public final static String Android = "android";
        public final static String Samsung = "samsung";
        public final static String Huawei = "huawei";

    }

    /**
     * IGGSDKFundamental uses this type for both its data center and its regional center settings.
     */
    public enum IGGIDC {
        SND,
        TW,
        SG,
        EU,
    }

    public enum PayDNS{
        PAY_SKYUNION,
        PAY_APP_IGG,
    }

    public enum CDNType {
        STATIC_ADDRESS,
        DYNAMIC_ADDRESS,
    }
    public enum PushMessageBusinessType{
        TSNative,
        SDK,
    }
    public enum IGGAppSource {
        REMOTE,
        LOCAL,
        RESCUE,
    }

}
