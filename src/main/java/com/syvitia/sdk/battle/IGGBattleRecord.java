/*
 * Wraps a local battle-record file and its file name; the upload name is that name prefixed with
 * "br_", so "a.gz" becomes "br_a.gz".
 */
package com.syvitia.sdk.battle;

import java.io.File;

public class IGGBattleRecord {
    private String baseName;
    private File localFile;

    public IGGBattleRecord(File file) {
        baseName = file.getName();
        localFile = file;
    }

    public String uniqueName(){
        return "br_" + baseName;
    }

    public String getBaseName() {
        return baseName;
    }

    public File getLocalFile() {
        return localFile;
    }
}
