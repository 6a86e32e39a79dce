/*
 * Holds one app configuration fetched over HTTP, parsed from the X-IGG response header plus the
 * raw response body, and turns it into the public IGGAppConfig or IGGPrimaryAppConfig beans.
 * create builds it from a response, toJson and createFromJson give it a storage round trip, and
 * the two create*AppConfig methods copy its fields out. The primary variant also decrypts a
 * metadata value stored under the key "_" in the body, reading JSON first and XML as a fallback,
 * and takes game flags, consent mode and rating from that metadata or from the body. configType
 * stays 0 until the loading service sets it, so isPrimaryAppConfig is false before then.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.collection.Arrays;
import com.syvitia.util.network.IPUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class IGGAppConfData {
    private static String TAG = "IGGAppConfData";

    /**
     * Written under _version into every toJson result.
     */
    private static final String STORAGE_VERSION = "1";
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_PRIMARY = 1;

    private int id;

    private String updateAt;

    private String rawString;

    /**
     * clientIP and node are transient and toJson does not write them, so data restored by
     * createFromJson has both null.
     */
    private transient String clientIP;

    private transient String node;

    private String protocolNumber;

    private IGGSDKConstant.IGGAppSource source;

    private boolean isLocalConfig = false;

    /**
     * time is set only by create from the header; it is not serialized, so restored data has null
     * time.
     */
    private IGGEasternStandardTime time;

    /**
     * Milliseconds since the epoch when the response was parsed; it survives the toJson round trip
     * and the service uses it as the backup timestamp.
     */
    private long localTimestamp;
    /**
     * Holds TYPE_NORMAL or TYPE_PRIMARY once the service has set it; a new object starts at 0,
     * which matches neither.
     */
    private int configType;

    /***
     * 创建{@link IGGAppConfData}对象
     *
     * @param headers http请求返回的header
     * @param response http返回数据
     * @return
     */
    protected static IGGAppConfData create(Map<String, List<String>> headers, String response){
        IGGAppConfData appConfData = new IGGAppConfData();
        appConfData.setLocalConfig(false);
        appConfData.setRawString(response);
        appConfData.localTimestamp = System.currentTimeMillis();
        // If the response has no X-IGG header, get returns null and the next line throws; the
        // outer catch logs it and the object comes back with only rawString and localTimestamp
        // set.
        List<String> headerXIGG = headers.get("X-IGG");
        try {
            String XIGGValue = headerXIGG.get(0);
            //X-IGGHead部分
            if(!TextUtils.isEmpty(XIGGValue)){
                // Worked example: "A,5,B,21,N;x=100;y=42" splits into three segments; the first
                // gives protocolNumber "A", id 5, updateAt "B", source REMOTE and node "N", the
                // second a server time of 100 seconds, and the third is converted into the client
                // IP.
                String[] segments =  XIGGValue.split(";");

                if(Arrays.isValid(segments)){
                    String[] heads =  segments[0].split(",");
                    if(Arrays.isValid(heads)){
                        appConfData.setProtocolNumber(heads[0]);
                        // A non-numeric id throws NumberFormatException here, so protocolNumber is
                        // kept but the later fields are not set; the object is still returned,
                        // never null.
                        appConfData.setId(Integer.parseInt(heads[1]));
                        appConfData.setUpdateAt(heads[2]);

                        String sourceStr = heads[3];
                        // Source codes map as "21" to REMOTE, "11" to LOCAL and "12" to RESCUE.
                        // Any other code leaves source null, and toJson then omits the source
                        // key.
                        if(sourceStr.equals("21")){
                            appConfData.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
                        }else if(sourceStr.equals("11")){
                            appConfData.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
                        }else if(sourceStr.equals("12")){
                            appConfData.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
                        }

                        appConfData.setNode(heads[4]);
                    }

                    // Only the text after the first '=' of each later segment is used; a segment
                    // without '=' throws on index 1 and ends parsing, leaving time and clientIP
                    // unset.
                    String[] serviceTime = segments[1].split("=");
                    LogUtils.d(TAG, "serviceTime:" + serviceTime[1]);
                    IGGEasternStandardTime easternStandardTime = new IGGEasternStandardTime();
                    easternStandardTime.initWithTimestampOfSecond(Long.parseLong(serviceTime[1]));//服务器纽约时间
                    appConfData.setTime(easternStandardTime);

                    String[] clientInfo = segments[2].split("=");
                    LogUtils.d(TAG, "clientInfo[1]:" + clientInfo[1]);
                    String ip = "";
                    // A bad client value only loses the IP: clientIP is then set to an empty
                    // string rather than left null.
                    try {
                        ip = IPUtils.longToIP(Long.parseLong(clientInfo[1]));
                        LogUtils.d(TAG, "ip:" + ip);
                    } catch (Exception e) {
                    }
                    appConfData.setClientIP(ip);
                }
                //不关注body部分
            }


        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return appConfData;
    }


    /**
     * Copies the header fields and raw body; time, localTimestamp and configType are not carried
     * over.
     */
    public IGGAppConfig createAppConfig() {
        IGGAppConfig appConfig = new IGGAppConfig();
        appConfig.setId(this.id);
        appConfig.setClientIP(this.clientIP);
        appConfig.setLocalConfig(this.isLocalConfig);
        appConfig.setNode(this.node);
        appConfig.setProtocolNumber(this.protocolNumber);
        appConfig.setRawString(this.rawString);
        appConfig.setSource(this.source);
        appConfig.setUpdateAt(this.updateAt);
        return appConfig;
    }

    /**
     * Same copy as createAppConfig, plus values derived from the body: decrypted metadata, game
     * flags read from that metadata, consent mode and rating.
     */
    public IGGPrimaryAppConfig createPrimaryAppConfig() {
        IGGPrimaryAppConfig appConfig = new IGGPrimaryAppConfig();
        appConfig.setId(this.id);
        appConfig.setClientIP(this.clientIP);
        appConfig.setLocalConfig(this.isLocalConfig);
        appConfig.setNode(this.node);
        appConfig.setProtocolNumber(this.protocolNumber);
        appConfig.setRawString(this.rawString);
        appConfig.setSource(this.source);
        appConfig.setUpdateAt(this.updateAt);
        String metaData = "";
        // IOException or XmlPullParserException from the XML fallback lands here and leaves
        // metaData empty, so getGameFlags then returns null.
        try {
            metaData = getMetaData(rawString);
            LogUtils.i(TAG, "metaData:" + metaData);
        } catch (Exception e) {
            LogUtils.e(TAG, "parse metadata error.", e);
        }
        appConfig.setMetaData(metaData);
        appConfig.setGameFlags(getGameFlags(metaData));
        appConfig.setInformType(getInformType(rawString));
        appConfig.setAppRatingStatus(getAppRatingStatus(rawString));
        return appConfig;
    }

    /***
     * 序列化为json
     *
     * @return
     */
    public String toJson() {
        // Only stored fields go in; clientIP, node, time and isLocalConfig are left out. On
        // JSONException an empty string is returned, not null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", this.id);
            jsonObject.put("updateAt", this.updateAt);
            jsonObject.put("rawString", this.rawString);
            jsonObject.put("protocolNumber", this.protocolNumber);
            jsonObject.put("source", this.source == null ? null : this.source.name());
            jsonObject.put("localTimestamp", this.localTimestamp);
            jsonObject.put("_version", STORAGE_VERSION);
            jsonObject.put("_configType", this.configType);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /***
     * json数据还原为{@link IGGAppConfData}对象
     *
     * @param json
     * @return 不出现异常返回正常值，否则返回null
     */
    public static IGGAppConfData createFromJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            IGGAppConfData data = new IGGAppConfData();
            // Keys that are absent or JSON null leave the field at its default; for example a
            // missing _configType gives 0, which counts as a normal config.
            if (!jsonObject.isNull("id"))
                data.id = jsonObject.getInt("id");
            if (!jsonObject.isNull("updateAt"))
                data.updateAt = jsonObject.getString("updateAt");
            if (!jsonObject.isNull("rawString"))
                data.rawString = jsonObject.getString("rawString");
            if (!jsonObject.isNull("protocolNumber"))
                data.protocolNumber = jsonObject.getString("protocolNumber");
            if (!jsonObject.isNull("source"))
                data.source = IGGSDKConstant.IGGAppSource.valueOf(jsonObject.getString("source"));
            if(!jsonObject.isNull("localTimestamp"))
                data.localTimestamp = jsonObject.getLong("localTimestamp");
            if(!jsonObject.isNull("_configType"))
                data.configType = jsonObject.getInt("_configType");
            return data;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }


    /**
     * Returns the Misc.rating integer as text, so rating 3 gives "3"; an empty body, no Misc
     * object, no rating or a parse error all give an empty string.
     */
    private static String getAppRatingStatus(String rawString) {
        String informType = "";
        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONObject json = new JSONObject(rawString);
                if (!json.isNull("Misc")) {
                    JSONObject info = json.getJSONObject("Misc");
                    int modeValue = info.getInt("rating");
                    LogUtils.i(TAG, "modeValue:" + modeValue);
                    informType = informType + modeValue;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return informType;
    }

    /**
     * Returns null for an empty body but an empty string when the body has no InformedConsent
     * object or fails to parse, so there are two different results for no value.
     */
    private static String getInformType(String rawString) {
        String informType = "";
        if (TextUtils.isEmpty(rawString)) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(rawString);
                if (!json.isNull("InformedConsent")) {
                    JSONObject info = json.getJSONObject("InformedConsent");
                    informType = info.getString("mode");
                    LogUtils.i(TAG, "informType:" + informType);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return informType;
    }

    /**
     * Reads flags.game from the decrypted metadata JSON; stays null when metadata is empty, is not
     * JSON, or lacks either key.
     */
    private static Integer getGameFlags(String metaData) {
        Integer flags = null;
        if (!TextUtils.isEmpty(metaData)) {
            try {
                JSONObject json = new JSONObject(metaData);
                flags = json.getJSONObject("flags").getInt("game");
                LogUtils.i(TAG, "gameFlags:" + flags);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return flags;
    }

    /**
     * JSON is tried first; only a JSONException switches to the XML reader, and exceptions from
     * the XML path propagate to the caller.
     */
    private static String getMetaData(String response) throws IOException, XmlPullParserException {
        String metaData;
        try {
            metaData = getMetaDataFromJson(response);
            LogUtils.i(TAG, "metaData(from json):" + metaData);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse metadata error.", e);
            metaData = getMetaDataFromXml(response);
            LogUtils.i(TAG, "metaData(from xml):" + metaData);
        }
        return metaData;
    }

    private static String getMetaDataFromJson(String response) throws JSONException {
        // Reads the value under the key "_"; if it is missing or empty no decryption is attempted
        // and an empty string is returned.
        String metaDataDes = DataInterchangeFormatUtils.getValueByKeyFromJson(response, "_");
        if( TextUtils.isEmpty(metaDataDes) ){
            return "";
        }
        IGGServerListDecryptUtil decryptUtil = new IGGServerListDecryptUtil();

        String metaData = decryptUtil.decrypt(IGGSDKFundamental.sharedInstance().getApplication(), metaDataDes);
        return metaData;
    }

    private static String getMetaDataFromXml(String response) throws IOException, XmlPullParserException {
        IGGServerListDecryptUtil decryptUtil = new IGGServerListDecryptUtil();
        // Unlike the JSON path there is no empty check here; whatever value comes back goes
        // straight to decrypt.
        String metaDataDes = DataInterchangeFormatUtils.getValueByKeyFromXml(response, "_");

        String metaData = decryptUtil.decrypt(IGGSDKFundamental.sharedInstance().getApplication(), metaDataDes);
        return metaData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public IGGSDKConstant.IGGAppSource getSource() {
        return source;
    }

    public void setSource(IGGSDKConstant.IGGAppSource source) {
        this.source = source;
    }

    public boolean isLocalConfig() {
        return isLocalConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        isLocalConfig = localConfig;
    }

    public IGGEasternStandardTime getTime() {
        return time;
    }

    public void setTime(IGGEasternStandardTime time) {
        this.time = time;
    }

    public void setLocalTimestamp(long timestamp) {
        this.localTimestamp = timestamp;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    /**
     * True only for TYPE_PRIMARY (1); both the default 0 and TYPE_NORMAL (2) count as normal.
     */
    public boolean isPrimaryAppConfig(){
        return configType == TYPE_PRIMARY;
    }
}
