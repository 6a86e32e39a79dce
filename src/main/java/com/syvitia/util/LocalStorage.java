/*
 * Wraps one private SharedPreferences file, opened once in the constructor, behind typed read and
 * write helpers. Each single write opens its own editor and commit()s it at once, so it is written
 * synchronously. A Transaction from getTransaction instead collects several puts on one editor and
 * writes them together only when end() is called.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class LocalStorage {
    private static final String TAG = LocalStorage.class.getSimpleName();
    private final Context context;
    private final String fileBaseName;
    private final SharedPreferences preferences;

    /**
     * Puts go to the held editor and reach the file only in end(). If end() is never called,
     * nothing is written. start() does nothing, so calling it is optional.
     */
    public static class Transaction {
        private Editor editor;

        private Transaction(Editor p) {
            this.editor = p;
        }

        public void start() {
        }

        public void writeInt(String key, Integer value) {
            this.editor.putInt(key, value.intValue());
        }

        public void writeLong(String key, Long value) {
            this.editor.putLong(key, value.longValue());
        }

        public void writeBoolean(String key, boolean value) {
            this.editor.putBoolean(key, value);
        }

        public void writeString(String key, String data) {
            this.editor.putString(key, data);
        }

        public void end() {
            this.editor.commit();
        }
    }

    public LocalStorage(Context context, String fileBaseName) {
        this.context = context;
        this.fileBaseName = fileBaseName;
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = this.context.getSharedPreferences(this.fileBaseName, 0);
    }

    public boolean keyExists(String key) {
        return this.preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    /**
     * Missing keys read as 0 here and in readLong, false in readBoolean(key), and "" in
     * readString. Use keyExists to tell a stored default from an absent key.
     */
    public Integer readInt(String key) {
        return Integer.valueOf(this.preferences.getInt(key, 0));
    }

    /**
     * value must not be null, because intValue() would throw NullPointerException; writeLong has
     * the same rule.
     */
    public void writeInt(String key, Integer value) {
        this.preferences.edit().putInt(key, value.intValue()).commit();
    }

    public void writeLong(String key, Long value) {
        this.preferences.edit().putLong(key, value.longValue()).commit();
    }

    public Long readLong(String key) {
        return Long.valueOf(this.preferences.getLong(key, 0));
    }

    public boolean readBoolean(String key) {
        return this.preferences.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public void writeBoolean(String key, boolean value) {
        this.preferences.edit().putBoolean(key, value).commit();
    }

    public void writeString(String key, String data) {
        this.preferences.edit().putString(key, data).commit();
    }

    public void remove(String key) {
        this.preferences.edit().remove(key).commit();
    }

    public String readString(String key) {
        return this.preferences.getString(key, "");
    }

    public Transaction getTransaction() {
        return new Transaction(this.preferences.edit());
    }
}
