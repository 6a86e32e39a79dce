/*
 * Thirty fixed lookup tables, one per request, all built by the same helper, so they share the
 * same four transport-code keys and differ only in the two codes they map to.
 * IGGException.createException looks up the transport error's code in one of them and falls back
 * to the caller's own code when the key is absent.
 */
package com.syvitia.sdk.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Per request, the code and category that a transport error becomes (see
 * IGGException.createException): 4000 (connection) and 6000 (HTTP status) are network errors
 * ("32"), 5000 and 5001 (reply data) are remote data errors ("20"). Each request's own fallback
 * code (xx01, category "10") covers every other code; xx04 and xx05 are its business and parse
 * errors.
 */
public final class IGGErrorCodeMaps {
    /**
     * In every pair the network code comes first and the remote data code is the next number, e.g.
     * 111402 then 111403.
     */
    public static final Map<String, String[]> BIND_MOBILE_PHONENUMBER_CODE_MAP = codes("111402", "111403");
    public static final Map<String, String[]> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = codes("111407", "111408");
    public static final Map<String, String[]> CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP = codes("112302", "112303");
    public static final Map<String, String[]> CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP = codes("112202", "112203");
    public static final Map<String, String[]> CHECK_DEVICE_BIND_STATE_CODE_MAP = codes("110602", "110603");
    public static final Map<String, String[]> CHECK_EMAIL_BIND_STATE_CODE_MAP = codes("110302", "110303");
    public static final Map<String, String[]> CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP = codes("111602", "111603");
    public static final Map<String, String[]> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = codes("110502", "110503");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = codes("110902", "110903");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP = codes("110802", "110803");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP = codes("110702", "110703");
    public static final Map<String, String[]> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = codes("111202", "111203");
    /**
     * These two pairs end in 06/07 and 11/12 rather than 02/03; lookups match the codes as exact
     * strings, so only the values written here count.
     */
    public static final Map<String, String[]> EMAIL_BIND_WITH_PASSWORD_CODE_MAP = codes("111606", "111607");
    public static final Map<String, String[]> EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP = codes("111611", "111612");
    public static final Map<String, String[]> EMAIL_LOGIN_CODE_MAP = codes("111002", "111003");
    public static final Map<String, String[]> GUEST_LOGIN_CODE_MAP = codes("110202", "110203");
    public static final Map<String, String[]> MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP = codes("111102", "111103");
    public static final Map<String, String[]> MODIFY_EMAIL_PASSWORD_CODE_MAP = codes("113002", "113003");
    public static final Map<String, String[]> REQUEST_ACCOUNT_INFO_CODE_MAP = codes("112102", "112103");
    public static final Map<String, String[]> REQUEST_BINDING_PROFILE_CODE_MAP = codes("111502", "111503");
    public static final Map<String, String[]> REQUEST_VERIFY_ACCESS_KEY_CODE_MAP = codes("111902", "111903");
    public static final Map<String, String[]> RESET_EMAIL_PASSWORD_CODE_MAP = codes("113102", "113103");
    public static final Map<String, String[]> SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP = codes("112402", "112403");
    public static final Map<String, String[]> SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP = codes("112502", "112503");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP = codes("112702", "112703");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP = codes("112902", "112903");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP = codes("112802", "112803");
    public static final Map<String, String[]> SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP = codes("112602", "112603");
    public static final Map<String, String[]> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = codes("110402", "110403");
    public static final Map<String, String[]> REQUEST_SSO_TOKEN_MAP = codes("115002", "115003");

    /**
     * Private, so the class only serves its static maps and is not instantiated from outside.
     */
    private IGGErrorCodeMaps() {
    }

    /**
     * Each call builds a new HashMap, so no two constants share an instance; each value is a
     * {caller code, category} array.
     */
    private static Map<String, String[]> codes(String networkCode, String remoteDataCode) {
        Map<String, String[]> map = new HashMap<String, String[]>();
        // Trace for GUEST_LOGIN_CODE_MAP: transport code "4000" gives {"110202","32"}, read as
        // "110202-32.4000"; an absent key such as "7000" falls to the caller's fallback code in
        // category "10".
        map.put("4000", new String[]{networkCode, "32"});
        map.put("6000", new String[]{networkCode, "32"});
        // Keys are compared as strings, so "5000" matches but "05000" or " 5000" do not; "5001"
        // here gives e.g. "110203-20.5001".
        map.put("5000", new String[]{remoteDataCode, "20"});
        map.put("5001", new String[]{remoteDataCode, "20"});
        return map;
    }
}
