/*
 * Sends text to a remote translation endpoint and reports the outcome through an
 * IGGTranslatorListener. Each of the three translate methods serializes its sources into a JSON
 * "texts" string, builds signed form parameters with generatePostParameters and posts them through
 * the service created in the constructor. The callback turns either a server "error" object or a
 * "data" payload into a failure or an IGGTranslationSet: a list for NORMAL results, a name-keyed
 * map for NAME results. Transport failures are remapped by exceptionWithTranslate, and parse
 * failures get a per-method code (301, 302, 303). The detect flag, fixed at construction, decides
 * whether a detected language "l" is read from each result.
 */
package com.syvitia.sdk.translate;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SecretKeyHelper;
import com.syvitia.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @apiDefine 2.22 翻译服务
 */
public class IGGTranslator {

    private final static String TAG = "IGGTranslator";

    private static final int SERVER_RETURN_HANDLE_DATA_ERROR = 100008;

    private String gameId;
    private String sourceLanguage;
    private String targetLanguage;
    private String translatorSecretKey;
    private IGGSDKConstant.IGGIDC iggIDC;

    /**
     * Set to 1 only when the constructor receives a null source language, otherwise 0. It drives
     * both the "detect" request parameter and whether each callback reads "l" from the results.
     * When it is non-zero, a result item without "l" makes getString throw, so the whole call ends
     * in the parse-failure branch.
     */
    private int detect;
    /**
     * Zero means unset; getTimeout replaces it with 5000 the first time it is read.
     */
    private int timeout;

    private IService service;

    public IGGTranslator(final IGGSDKConstant.IGGIDC iggIDC, String gameId, String sourceLanguage, String targetLanguage) {
        this.iggIDC = iggIDC;
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        if (sourceLanguage == null) {
            this.detect = 1;
        } else {
            this.detect = 0;
        }
        // The signing key is derived once from the fundamental secret key. A key that changes
        // after construction is not picked up by this instance.
        SecretKeyHelper secretKeyHelper = new SecretKeyHelper();
        this.translatorSecretKey = secretKeyHelper.mix(IGGSDKFundamental.sharedInstance().getSecretKey());
        // One service instance is shared by every request this translator sends.
        service = Factory.serviceFactory().createService();
    }

    /**
     * @param translationSource 需要翻译的文本数据源
     * @param listener          listener
     * @api {post} 2.22.1 translateText() #翻译多国语言文字
     * @posible  /IGGTranslator
     * @apiParam {Object} translationSource 需要翻译的文本数据源
     * @apiParam {Object} listener          监听回调
     * @apiUse IGGTranslationListener
     */
    public void translateText(final IGGTranslationSource translationSource, final IGGTranslatorListener listener) {
        // The timestamp and signature are taken when the request is built, not when the response
        // arrives.
        final HashMap<String, String> params = generatePostParameters(gameId, sourceLanguage, targetLanguage, detect,
                formateIGGTranslationSourceToString(translationSource), translatorSecretKey);

        IService.GeneralRequestListener requestListener = new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer httpStatusCode, String response) {
                // The single source is wrapped in a list so that onFailed and IGGTranslationSet
                // get the same list shape as in translateTexts. Index 0 of the resulting set pairs
                // with this source.
                List<IGGTranslationSource> translationSourceList = new ArrayList<>();
                translationSourceList.add(translationSource);

                // A transport-level failure is turned into an SDK code by exceptionWithTranslate
                // before it reaches the listener. No parsing is attempted.
                if (exception.isOccurred()) {
                    listener.onFailed(exceptionWithTranslate(exception), translationSourceList);
                    return;
                } else {
                    try {
                        LogUtils.d(TAG, response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A non-null "error" object means the server rejected the request. Its
                        // code string is passed as the third argument of a 250101/10 exception.
                        if (!jsonObject.isNull("error")) {
                            JSONObject errorInfo = jsonObject.getJSONObject("error");
                            String errorCode = errorInfo.getString("code");
                            IGGException igge = IGGExceptionUtils.instantiatedIGGException("250101", "10", errorCode);
                            listener.onFailed(igge, translationSourceList);
                        } else {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // Only the first element of "data" is read, matching the one-element
                            // texts array sent for a single source.
                            JSONObject data = dataArray.getJSONObject(0);
                            String text = data.getString("t");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("t", text);
                            // Without detection no "l" entry is stored.
                            // IGGTranslationSet.getByIndex then keeps the source language given to
                            // the set's constructor, because it only overrides it with a non-empty
                            // "l".
                            if (detect != 0) {
                                map.put("l", data.getString("l"));
                            }

                            IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL, sourceLanguage, translationSourceList, targetLanguage);
                            List<HashMap<String, String>> list = new ArrayList<>();
                            list.add(map);
                            translationSet.setList(list);
                            listener.onTranslated(translationSet);
                        }
                    } catch (Exception e) {
                        // Any failure while parsing falls back to 250103/20 with detail 301, for
                        // example malformed JSON, a missing "data", or a missing "t" or "l". The
                        // listener still receives the one-element source list.
                        LogUtils.e(TAG, "", e);
                        IGGException igge = IGGExceptionUtils.instantiatedIGGException("250103", "20", 301);
                        listener.onFailed(igge, translationSourceList);
                    }
                }
            }
        };

        // The fixed 15000 and the getTimeout() value are passed together. setTimeout affects only
        // the latter.
        service.postRequest(IGGURLHelper.getTranslateAPI(iggIDC), params, 15000, getTimeout(),
                new IGGDefaultRequestHeaders(), requestListener);
    }

    /**
     * @param list     需要翻译的文本数据源列表.
     * @param listener listener
     * @api {post} 2.22.2 translateTexts() #翻译多国语言文字 元素被作为index的依据
     * @posible  /IGGTranslator
     * @apiParam {List} list 需要翻译的文本数据源列表.
     * @apiParam {Object} listener 监听回调
     * @apiUse IGGTranslationListener
     */
    public void translateTexts(final List<IGGTranslationSource> list, final IGGTranslatorListener listener) {
        // The order of list defines the indexes later used by getByIndex.
        HashMap<String, String> params = generatePostParameters(gameId, sourceLanguage, targetLanguage, detect,
                formateIGGTranslationSourceListToString(list), translatorSecretKey);

        service.postRequest(IGGURLHelper.getTranslateAPI(iggIDC), params, 15000, getTimeout(),
                new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException exception, Integer httpStatusCode, String response) {
                        if (exception.isOccurred()) {
                            listener.onFailed(exceptionWithTranslate(exception), list);
                            return;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                LogUtils.d(TAG, response);
                                if (!jsonObject.isNull("error")) {
                                    JSONObject errorInfo = jsonObject.getJSONObject("error");
                                    String errorCode = errorInfo.getString("code");
                                    IGGException igge = IGGExceptionUtils.instantiatedIGGException("250101", "10", errorCode);
                                    listener.onFailed(igge, list);
                                } else {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    List<HashMap<String, String>> translationList = new ArrayList<>();
                                    // Each data element becomes entry i of the result list.
                                    // getByIndex pairs entry i with list.get(i), so the response
                                    // must keep the input order, and a shorter response makes
                                    // getByIndex throw for the missing indexes.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject data = dataArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("t", data.getString("t"));
                                        if (detect != 0) {
                                            map.put("l", data.getString("l"));
                                        }
                                        translationList.add(map);
                                    }
                                    IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NORMAL, sourceLanguage, list, targetLanguage);
                                    translationSet.setList(translationList);
                                    listener.onTranslated(translationSet);
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                // The parse-failure detail code here is 302, which tells these
                                // failures apart from translateText (301) and translateNamedTexts
                                // (303).
                                IGGException igge = IGGExceptionUtils.instantiatedIGGException("250103", "20", 302);
                                listener.onFailed(igge, list);
                            }
                        }
                    }
                });
    }

    /**
     * @param list     需要翻译的文本数据源列表.(IGGTranslationNamedSource)
     * @param listener 监听回调
     * @apiParam {List} list 需要翻译的文本数据源列表.(IGGTranslationNamedSource)
     * @apiParam {Object}  listener  监听回调
     * @api {post} 2.22.3 translateNamedTexts() #翻译多国语言文字 元素被作为name的依据
     * @posible  /IGGTranslator
     * @apiUse IGGTranslationListener
     */
    public void translateNamedTexts(final List<IGGTranslationNamedSource> list, final IGGTranslatorListener listener) {
        HashMap<String, String> params = generatePostParameters(gameId, sourceLanguage, targetLanguage, detect,
                formateIGGTranslationNamedSourceListToString(list), translatorSecretKey);

        service.postRequest(IGGURLHelper.getTranslateAPI(iggIDC), params, 15000, getTimeout(),
                new IGGDefaultRequestHeaders(), new IService.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException exception, Integer httpStatusCode, String response) {

                        // The named sources are copied into a List<IGGTranslationSource> because
                        // the listener and IGGTranslationSet take that type. The copy reflects the
                        // list's contents when the response arrives. Every element is an
                        // IGGTranslationNamedSource, which is what the cast in getByName relies
                        // on.
                        List<IGGTranslationSource> translationNamedSourceClone = new ArrayList<>();
                        for (int i = 0, size = list.size(); i < size; i++) {
                            translationNamedSourceClone.add(list.get(i));
                        }

                        if (exception.isOccurred()) {
                            listener.onFailed(exceptionWithTranslate(exception), translationNamedSourceClone);
                            return;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                LogUtils.d(TAG, response);
                                if (!jsonObject.isNull("error")) {
                                    JSONObject errorInfo = jsonObject.getJSONObject("error");
                                    String errorCode = errorInfo.getString("code");
                                    IGGException igge = IGGExceptionUtils.instantiatedIGGException("250101", "10", errorCode);
                                    listener.onFailed(igge, translationNamedSourceClone);
                                } else {
                                    HashMap<String, HashMap<String, String>> translationMap = new HashMap<>();
                                    // Here "data" is an object keyed by name, not an array. Each
                                    // key becomes a lookup key for IGGTranslationSet.getByName.
                                    // For example {"title":{"t":"Hola"}} is stored under "title".
                                    JSONObject dataArray = jsonObject.getJSONObject("data");
                                    Iterator<String> it = dataArray.keys();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        JSONObject data = dataArray.getJSONObject(key);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("t", data.getString("t"));
                                        if (detect != 0) {
                                            map.put("l", data.getString("l"));
                                        }
                                        translationMap.put(key, map);
                                    }
                                    // The NAME type tells listeners to read this set through
                                    // getByName rather than getByIndex.
                                    IGGTranslationSet translationSet = new IGGTranslationSet(IGGSDKConstant.IGGTranslationType.NAME, sourceLanguage, translationNamedSourceClone, targetLanguage);
                                    translationSet.setMap(translationMap);
                                    listener.onTranslated(translationSet);
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                // The parse-failure detail code 303 identifies the named-text
                                // path.
                                IGGException igge = IGGExceptionUtils.instantiatedIGGException("250103", "20", 303);
                                listener.onFailed(igge, translationNamedSourceClone);
                            }
                        }
                    }
                });
    }

    /**
     * Wraps the transport error so its original code survives as the underlying exception. Codes
     * 4000 and 6000 become 250102/32, 5000 and 5001 become 250103/20, and every other code becomes
     * 250101/10. For example, code 5001 yields 250103/20 wrapping an exception built from "5001".
     */
    private IGGException exceptionWithTranslate(IGGException exception) {
        IGGException igge = IGGException.exception(exception.getCode() + "");
        int code = exception.getCodeInteger();
        switch (code) {
            case 4000: {
                igge = IGGException.exception("250102", "32").underlyingException(igge);
                break;
            }
            case 5000: {
                igge = IGGException.exception("250103", "20").underlyingException(igge);
                break;
            }
            case 5001: {
                igge = IGGException.exception("250103", "20").underlyingException(igge);
                break;
            }
            case 6000: {
                igge = IGGException.exception("250102", "32").underlyingException(igge);
                break;
            }
            default: {
                igge = IGGException.exception("250101", "10").underlyingException(igge);
                break;
            }
        }
        return igge;
    }

    /**
     * All three translate methods use this overload, so the "debug" key is never added on their
     * paths.
     */
    private HashMap<String, String> generatePostParameters(String gameId, String sourceLanguage, String targetLanguage, int detect,
                                                           String source, String secretKey) {
        return generatePostParameters(gameId, sourceLanguage, targetLanguage, detect, source, secretKey, false);
    }

    private HashMap<String, String> generatePostParameters(String gameId, String sourceLanguage, String targetLanguage, int detect,
                                                           String source, String secretKey, boolean isDebug) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameId", gameId);

        // A null source language is stored as a null value and is paired with detect "1".
        map.put("source", sourceLanguage);//源语言
        map.put("target", targetLanguage);//目标语言
        // Only the value 1 sends "1". Any other value, including 2 or -1, is sent as "0".
        if (detect == 1) {
            map.put("detect", "1");
        } else {
            map.put("detect", "0");
        }

        map.put("texts", source);
        // The timestamp is in whole seconds, truncated by integer division. For example,
        // 12,345,678 ms becomes "12345".
        String timeStampStr = System.currentTimeMillis() / 1000 + "";
        map.put("timestamp", timeStampStr);
        // The signature is computed by SignatureUtils.hamcMD5 over the texts string followed by
        // the timestamp, using the mixed secret key. Both the "texts" and "timestamp" values must
        // be sent exactly as signed.
        String signature = SignatureUtils.hamcMD5(source + timeStampStr, secretKey);
        map.put("signature", signature);
        if (isDebug) {
            map.put("debug", "");
        }

        return map;
    }

    /**
     * Produces an array of one-key objects, one per source, in list order. For example, names
     * title and body with texts Hello and Bye give [{"title":"Hello"},{"body":"Bye"}]. Duplicate
     * names stay as separate objects in the array, but in the response map a repeated key would
     * keep only its last value.
     */
    private String formateIGGTranslationNamedSourceListToString(@NonNull List<IGGTranslationNamedSource> list) {
        try {
            final int size = list.size();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for (int i = 0; i < size; i++) {
                jsonObject = new JSONObject();
                IGGTranslationNamedSource item = list.get(i);
                jsonObject.put(item.getName(), item.getText());
                jsonArray.put(jsonObject);
            }
            LogUtils.d(TAG, "jsonArray.toString():" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /**
     * Builds a one-element array, so the text Hello is sent as ["Hello"]. This is why the callback
     * reads only data[0].
     */
    private String formateIGGTranslationSourceToString(@NonNull IGGTranslationSource translationSource) {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(translationSource.getText());
            LogUtils.d(TAG, "texts:" + jsonArray.toString());
            return jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /**
     * Builds a plain array of texts in list order; unlike the single-source variant, it does not
     * log the result. A null list throws inside the try, so an empty string is returned instead.
     */
    private String formateIGGTranslationSourceListToString(List<IGGTranslationSource> list) {
        try {
            final int size = list.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                IGGTranslationSource item = list.get(i);
                jsonArray.put(item.getText());
            }
            return jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /**
     * @return gameId
     * @api {post} 2.22.4 getGameId() #获取构造IGGTranslator时设置的gameId
     * @posible  /IGGTranslator
     * @apiSuccess {String} gameId
     */
    public String getGameId() {
        return gameId;
    }

    /**
     * @return sourceLanguage
     * @api {post} 2.22.5 getSourceLanguage() #获取构造IGGTranslator时设置的sourceLanguage
     * @posible  /IGGTranslator
     * @apiSuccess {String} sourceLanguage
     */
    public String getSourceLanguage() {
        return sourceLanguage;
    }

    /**
     * @return targetLanguage
     * @api {post} 2.22.6 getTargetLanguage() #获取构造IGGTranslator时设置的targetLanguage
     *  @posible  /IGGTranslator
     * @apiSuccess {String} targetLanguage
     */
    public String getTargetLanguage() {
        return targetLanguage;
    }

    /**
     * @return iggIDC
     * @api {get} 2.22.1 getIGGIDC() #获取构造IGGTranslator时设置的iggIDC
     * @posible  /IGGTranslator
     * @apiSuccess {Object} iggIDC
     */
    public IGGSDKConstant.IGGIDC getIGGIDC() {
        return iggIDC;
    }

    /**
     * @return 当前设置的超时时间（默认设置5秒）
     * @api {get} 2.22.1 getTimeout() #获取当前设置的超时时间（默认设置5秒）
     * @posible  /IGGTranslator
     */
    public int getTimeout() {
        // The first read with no timeout set stores the 5000 ms default, so later reads return it
        // without re-checking. Calling setTimeout(0) brings the default back on the next read.
        // Negative values are returned unchanged.
        if (timeout == 0) {
            timeout = 5000;
        }
        LogUtils.i(TAG, timeout + "");
        return timeout;
    }

    /**
     * 设置超时时间
     *
     * @param timeout 毫秒单位
     */
    public void setTimeout(int timeout) {
        // The value is in milliseconds and is read by each later request through getTimeout.
        // Requests already sent keep the timeout they were given.
        this.timeout = timeout;
    }

    /**
     * Returns 1 when this translator asks the server to detect the source language, otherwise 0.
     */
    public int getDetect() {
        return detect;
    }

}
