/*
 * The text is fixed in the constructor and has no setter; IGGTranslationNamedSource extends it
 * with a name.
 */
package com.syvitia.sdk.translate;

/**
 * One text to translate.
 */
public class IGGTranslationSource {
    private String text;

    public IGGTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
