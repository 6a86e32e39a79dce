package com.syvitia.sdk.translate;

/**
 * A text to translate under a name; the result is read back with IGGTranslationSet.getByName.
 */
public class IGGTranslationNamedSource extends IGGTranslationSource {
    private String name;

    public IGGTranslationNamedSource(String name, String text) {
        super(text);
        // Use distinct names within one batch, because results are looked up by name.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
