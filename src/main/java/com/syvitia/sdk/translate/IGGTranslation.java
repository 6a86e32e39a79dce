package com.syvitia.sdk.translate;

/**
 * @apiDefine 2.22 翻译服务
 */
public class IGGTranslation {
    /**
     * The translated text, already in the target language.
     */
    private String text;
    private String language;
    private String sourceLanguage;
    private IGGTranslationSource source;

    public IGGTranslation(final String text, final String language) {
        this.text = text;
        this.language = language;
    }

    /**
     * Attaches the detected or configured source language and the original input. It is kept apart
     * from the constructor because the set fills it in after building the object.
     */
    public void setSourceInfo(String sourceLanguage, IGGTranslationSource source) {
        this.sourceLanguage = sourceLanguage;
        this.source = source;
    }

    /**
     * @api {get} 2.22.7 getText()
     * @posible  /IGGTranslation
     * @apiSuccess {String} text 返回target语言的目标翻译内容
     * @apiSuccess (AndroidSDK) {String} text 返回target语言的目标翻译内容
     * @apiSuccess (iOSSDK) {NSString} text 返回target语言的目标翻译内容
     */
    public String getText() {
        return text;
    }

    /**
     * @api {get} 2.22.8 getLanguage()
     * @posible  /IGGTranslation
     * @apiSuccess {String} language 返回目标语言
     * @apiSuccess (AndroidSDK) {String} language 返回目标语言
     * @apiSuccess (iOSSDK) {NSString} language 返回目标语言
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @api {get} 2.22.9 getSourceLanguage()
     * @posible  /IGGTranslation
     * @apiSuccess {String} sourceLanguage 返回源文本的语言
     * @apiSuccess (AndroidSDK) {String} sourceLanguage 返回源文本的语言
     * @apiSuccess (iOSSDK) {NSString} sourceLanguage 返回源文本的语言
     */
    public String getSourceLanguage() {
        return sourceLanguage;
    }

    /**
     * Precondition: setSourceInfo must have run first, because source stays null until then.
     * getByName only calls it when a source with the same name exists.
     */
    public String getSourceText() {
        return source.getText();
    }
}
