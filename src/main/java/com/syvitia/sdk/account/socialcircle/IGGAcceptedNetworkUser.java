package com.syvitia.sdk.account.socialcircle;

import com.syvitia.util.LogUtils;
import com.syvitia.util.Sex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data Model Class
 *
 */
public class IGGAcceptedNetworkUser {

    private static final String TAG = "IGGAcceptedNetworkUser";

    public String uniqueId;
    public String nickName;
    public ExtraInfo extraInfo;
    public IGGAcceptedNetwork acceptedNetwork;

    /**
     * The cellphone number becomes the unique id, while extraInfo and acceptedNetwork stay null.
     */
    public static IGGAcceptedNetworkUser mobileContactUser(String nickName, String cellphoneNumber) {
        IGGAcceptedNetworkUser user = new IGGAcceptedNetworkUser();
        user.uniqueId = cellphoneNumber;
        user.nickName = nickName;
        return user;
    }

    /**
     * Set extra user info.
     *
     * @param extraInfo {@link com.syvitia.sdk.account.socialcircle.IGGAcceptedNetworkUser.ExtraInfo}
     */
    public void setExtraInfo(ExtraInfo extraInfo) {
        // A null or empty ExtraInfo is rejected with a warning and the previous value is kept, so
        // this setter never stores an empty object.
        if (extraInfo == null || !extraInfo.isValid()) {
            LogUtils.w(TAG, "extraInfo is invalid!");
            return;
        }
        this.extraInfo = extraInfo;
    }


    public void setAcceptedNetwork(IGGAcceptedNetwork acceptedNetwork) {
        this.acceptedNetwork = acceptedNetwork;
    }

    public IGGAcceptedNetwork getAcceptedNetwork() {
        return this.acceptedNetwork;
    }

    /**
     * Returns JSON array text, and a null list gives "[]". If a user's uniqueId or nickName is
     * null, the call throws inside the try, the user is logged and left out, and the loop goes on
     * with the rest.
     */
    public static String convertArrayToJson(ArrayList<IGGAcceptedNetworkUser> users) {
        JSONArray jsonArray = new JSONArray();
        if (users != null && users.size() >= 0) {
            for (IGGAcceptedNetworkUser user : users) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Spaces are stripped from the uid, so "555 0100" is sent as "5550100".
                    jsonObject.put("uid", user.uniqueId.replace(" ", ""));
                    jsonObject.put("nickname", convertStringToUnicode(user.nickName));
                    JSONObject extra = new JSONObject();
                    if (user.extraInfo != null) {
                        // Users without extra info still get an empty "info" object.
                        extra = user.extraInfo.toJSONObject();
                    }
                    jsonObject.put("info", extra);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
        return jsonArray.toString().replace("\\\\", "\\");
    }

    private static String convertStringToUnicode(String content) {
        char[] utfBytes = content.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            // pad to the four hex digits of a \\uXXXX escape
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }

        LogUtils.i(TAG, "unicodeBytes is: " + unicodeBytes);
        return unicodeBytes;
    }

    /**
     * Extra attributes for a user. A key lives in only one of the two maps, because both set
     * methods first clear it from either map.
     */
    public static class ExtraInfo {
        private Map<String, String> extraOne = new HashMap<>(); //普通key-value
        private Map<String, Map<String, String>> extraTwo = new HashMap<String, Map<String, String>>();//value是字典
        /**
         * Written out as the _version string. The public constructor requires at least 3, and
         * versions 1 and 2 come only from the reserved factories.
         */
        private int version;

        private static final String VERSION = "_version";

        private ExtraInfo() {
        }

        public ExtraInfo(int version) throws Exception {
            if (version < 3) {
                throw new Exception("At least version value is greater than 2!");
            }
            this.version = version;
        }

        private void removeHasContainsKey(String key) {
            if (this.extraOne.containsKey(key)) {
                this.extraOne.remove(key);
            }

            if (this.extraTwo.containsKey(key)) {
                this.extraTwo.remove(key);
            }
        }

        /**
         * Set string type extra info.
         *
         * @param key   Extra info key
         * @param value Extra info value
         */
        public void set(String key, String value) {
            removeHasContainsKey(key);
            extraOne.put(key, value);
        }

        /**
         * Set map type extra info.
         *
         * @param key   Extra info name
         * @param value extra info map
         */
        public void set(String key, Map<String, String> value) {
            removeHasContainsKey(key);
            extraTwo.put(key, value);
        }

        /**
         * Check to see if this object is valid.
         *
         * @return if valid return <code>true</code>,otherwise <code>false</code>.
         */
        public boolean isValid() {
            // Valid once at least one entry exists, whatever its value.
            if (extraOne.size() == 0 && extraTwo.size() == 0) {
                return false;
            }
            return true;
        }

        public JSONObject toJSONObject() {
            // Stores the version in the flat map itself, so after the first call isValid is true
            // even for an otherwise empty object, and later calls overwrite the entry.
            extraOne.put(VERSION, "" + version);
            JSONObject object = mapToJSONObject(extraOne);
            if (extraTwo != null && extraTwo.size() > 0) {
                // Nested maps are added after the flat entries, each as a sub-object under its own
                // key.
                for (String key : extraTwo.keySet()) {
                    JSONObject subObject = mapToJSONObject(extraTwo.get(key));
                    try {
                        object.put(key, subObject);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }

            return object;
        }

        private JSONObject mapToJSONObject(Map<String, String> map) {
            JSONObject object = new JSONObject();
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    try {
                        object.put(key, map.get(key));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);

                    }
                }
            }
            return object;
        }


        private void setVersion(int version) {
            this.version = version;
        }

        /**
         * Version 1 layout with first_name and last_name. It uses the private constructor, so the
         * version check in the public constructor does not apply.
         */
        public static ExtraInfo reservedVersion1(String firstName, String lastName) {
            ExtraInfo info = new ExtraInfo();
            info.setVersion(1);
            info.set("first_name", firstName);
            info.set("last_name", lastName);
            return info;
        }

        /**
         * @param sex {@link Sex}
         */
        public static ExtraInfo reservedVersion2(String firstName, String lastName, Sex sex) {
            ExtraInfo info = new ExtraInfo();
            info.setVersion(2);
            info.set("first_name", firstName);
            info.set("last_name", lastName);
            // The sex is sent as its enum ordinal in text, so the first Sex constant becomes "0".
            // A null sex throws here.
            info.set("sex", "" + sex.ordinal());
            return info;
        }
    }
}
