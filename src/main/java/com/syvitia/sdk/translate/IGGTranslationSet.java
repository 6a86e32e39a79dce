package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant;

import java.util.HashMap;
import java.util.List;

/**
 * @apiDefine 2.22 翻译服务
 */
public class IGGTranslationSet {
    private IGGSDKConstant.IGGTranslationType type;
    private List<HashMap<String, String>> list;
    private HashMap<String, HashMap<String, String>> map;
    private List<IGGTranslationSource> translationSourceList;
    private String sourceLanguage;
    private String language;

    public IGGTranslationSet(IGGSDKConstant.IGGTranslationType type, String sourceLanguage,
                             List<IGGTranslationSource> translationSourceList, String language) {
        this.type = type;
        this.sourceLanguage = sourceLanguage;
        this.translationSourceList = translationSourceList;
        this.language = language;
    }

    /**
     * @param index list的元素获取下标
     * @return IGGTranslation
     * @api {post} 2.22.10 getByIndex() #取通过list中的index获取对应翻译
     * @posible  /IGGTranslationSet
     * @apiParam {Number} index list元素位置下标
     * @apiSuccess {Object} IGGTranslation 返回指定对象
     * @apiSuccess (AndroidSDK) {Object} IGGTranslation 返回指定对象
     * @apiSuccess (iOSSDK) {Object} IGGTranslation 返回指定对象
     */
    public IGGTranslation getByIndex(int index) {
        // This is only valid on a NORMAL set, since only the list is filled for that type. Index i
        // of list must match index i of translationSourceList, and the translator builds both in
        // request order.
        HashMap<String, String> item = list.get(index);
        String translatedText = item.get("t");
        String sourceLanguage = item.get("l");
        // A non-empty detected language from the reply replaces the set's source language. The
        // change stays on the set and is reused by later getByIndex and getByName calls whose item
        // has no "l".
        if (sourceLanguage != null && !sourceLanguage.equals("")) {
            this.sourceLanguage = sourceLanguage;
        }
        IGGTranslation translation = new IGGTranslation(translatedText, language);
        translation.setSourceInfo(this.sourceLanguage, translationSourceList.get(index));
        return translation;
    }

    /**
     * @api {get} 2.22.11 getByName() #取通过name获取对应翻译
     * @posible  /IGGTranslationSet
     * @apiParam {String} name 指定name
     * @apiSuccess {Object} IGGTranslation 返回指定对象
     * @apiSuccess (AndroidSDK) {Object} IGGTranslation 返回指定对象
     * @apiSuccess (iOSSDK) {Object} IGGTranslation 返回指定对象
     */
    public IGGTranslation getByName(String name) {
        // This is only valid on a NAME set, since only the map is filled for that type. An unknown
        // name returns null from the map, and reading from it then throws.
        HashMap<String, String> item = this.map.get(name);
        String translatedText = item.get("t");
        String sourceLanguage = item.get("l");
        if (sourceLanguage != null && !sourceLanguage.equals("")) {
            this.sourceLanguage = sourceLanguage;
        }
        IGGTranslation translation = new IGGTranslation(translatedText, language);
        for (int i = 0; i < this.translationSourceList.size(); i++) {
            // The cast assumes every source in the list is named, which translateNamedTexts
            // provides. If several sources share the name, the last one wins.
            IGGTranslationNamedSource source = (IGGTranslationNamedSource) this.translationSourceList.get(i);
            if (source.getName().equals(name)) {
                translation.setSourceInfo(this.sourceLanguage, source);
            }
        }
        return translation;
    }

    public void setMap(HashMap<String, HashMap<String, String>> map) {
        this.map = map;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
    }

    /**
     * @api {get} 2.22.10 getType() #取随着翻译任务返回的类型,用于区别translateText/translateTexts(IGGTranslationType:NORMAL)与
     *            translateNamedTexts(IGGTranslationType:NAME)
     * @posible  /IGGTranslationSet
     * @apiSuccess {Object} IGGTranslationType 返回翻译类型
     * @apiSuccess (AndroidSDK) {Object} IGGTranslationType 返回翻译类型
     * @apiSuccess (iOSSDK) {Object} IGGTranslationType 返回翻译类型
     */
    public IGGSDKConstant.IGGTranslationType getType() {
        return type;
    }
}
