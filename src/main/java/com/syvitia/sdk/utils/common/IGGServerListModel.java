/*
 * Holds an ordered list of server prefixes with a rule mode and an update stamp, and decides the
 * order in which callers should try those prefixes. A non-empty in-memory pick overrides
 * everything. Otherwise GENERAL mode returns the list unchanged. PICK_OVER mode reads a pick saved
 * in a private preferences file and rotates the list to start at it, but only while the saved
 * stamp equals the current updatedAt. setPickPrefix sets the in-memory pick and writes or clears
 * that saved state.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IGGServerListModel {
    private static final String TAG = "IGGServerListModel";
    /**
     * Keys under which the pick, the mode name and the stamp are kept in the preferences file
     * named by persistentFileName.
     */
    private static final String PICK_PREFIX = "pick_prefix";
    private static final String SAL_RULE_MODE = "sal_rule_mode";
    private static final String UPDATED_AT = "updated_at";

    /**
     * Set only by setPickPrefix; while non-empty, getPickPrefix returns just this one value and
     * ignores both sal and the mode.
     */
    private String pickPrefix;

    //相关字段
    private List<String> sal;
    private IGGSALRuleMode salRuleMode;
    private String updatedAt;

    /**
     * Models built with the same file name read and overwrite each other's saved pick.
     */
    private String persistentFileName;

    public IGGServerListModel(String persistentFileName) {
        this.persistentFileName = persistentFileName;
        // The same list object is kept for the model's lifetime; getSal hands out this internal
        // list, not a copy.
        sal = new ArrayList<String>();
        salRuleMode = IGGSALRuleMode.GENERAL;
    }

    public List<String> getSal() {
        return sal;
    }

    public void setSal(List<String> sal) {
        // A null argument leaves the current entries in place rather than clearing them.
        if (sal != null) {
            this.sal.clear();
            this.sal.addAll(sal);
        }
    }

    public IGGSALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    public void setSalRuleMode(IGGSALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    public List<String> getPickPrefix(Context context) {
        List<String> prefixes = new ArrayList<String>();
        if (!TextUtils.isEmpty(pickPrefix)) {
            prefixes.add(pickPrefix);
        } else {
            switch (salRuleMode) {
                case GENERAL:
                    prefixes.addAll(sal);
                    break;
                case PICK_OVER:
                    // The read default is an empty string. If this.updatedAt is null, equals is
                    // false and the full list is returned unrotated.
                    String updatedAt = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(UPDATED_AT, "");
                    if (updatedAt.equals(this.updatedAt)) {
                        String pickPrefix = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(PICK_PREFIX, "");
                        if (TextUtils.isEmpty(pickPrefix)) {
                            prefixes.addAll(sal);
                        } else {
                            // Rotate the list so that it starts at the persisted prefix
                            List<String> others = new ArrayList<String>();
                            boolean isFound = false;
                            // Example: sal [a,b,c,d] with saved pick c puts c,d into prefixes and
                            // a,b into others, giving [c,d,a,b]. A saved pick not in sal never
                            // sets isFound, so the original order comes back.
                            for (String item : sal) {
                                if (item.equals(pickPrefix)) isFound = true;
                                if (!isFound) {
                                    others.add(item);
                                } else {
                                    prefixes.add(item);
                                }
                            }
                            prefixes.addAll(others);
                        }
                    } else {
                        prefixes.addAll(sal);
                    }
                    break;
            }
        }

        for(String p:prefixes){
            LogUtils.i(TAG,"getPickPrefix:"+p);
        }
        return prefixes;
    }

    /**
     * Set up the top prefix.
     * The top prefix will directly bypass the acquisition decision logic to provide the prefix directly to URLBuilder for subsequent service URL splicing.
     */
    public void setPickPrefix(Context context, String pickPrefix) {
        // Passing null or an empty string clears the override, so later reads fall back to the
        // mode rules.
        this.pickPrefix = pickPrefix;
        switch (salRuleMode) {
            case GENERAL:
                //兼容，防止之前是PICK_OVER模式
                String lastSalRuleMode = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).getString(SAL_RULE_MODE, "");
                if (IGGSALRuleMode.PICK_OVER.name().equals(lastSalRuleMode)) {
                    updatePersistentInfo(context, "", "", "");
                }
                break;
            case PICK_OVER:
                // The pick is stored with the current stamp. A model whose updatedAt later differs
                // ignores it.
                updatePersistentInfo(context, pickPrefix, salRuleMode.name(), updatedAt);
                break;
        }
    }

    private void updatePersistentInfo(Context context, String pickPrefix, String salRuleModeName, String updatedAt) {
        SharedPreferences.Editor editor = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE).edit();
        editor.putString(PICK_PREFIX, pickPrefix);
        editor.putString(SAL_RULE_MODE, salRuleModeName);
        editor.putString(UPDATED_AT, updatedAt);
        // commit writes synchronously on the calling thread and returns only after the write.
        editor.commit();
    }

    @Override
    public String toString() {
        // The pick prefix and the stamp are not included.
        return "mode:" + salRuleMode.name() + "\n" +
                "prefixes:" + sal + "\n" +
                "persistentFileName:" + persistentFileName + "\n";
    }


}
