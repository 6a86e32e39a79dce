/*
 * Mutable holder for a character name, written and read through plain accessors.
 */
package com.syvitia.sdk.bean;

public class IGGCharacter {
    private String charName;

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }
}
