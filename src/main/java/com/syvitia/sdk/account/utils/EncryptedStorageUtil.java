/*
 * Stores a DataStruct (an access key and an optional SSO token) AES-encrypted on disk, hiding the
 * real file among decoy files that share the "VITAL" prefix and differ only by a trailing number.
 * setIndexSeed picks which numbered file holds the real data and fills the list of file numbers,
 * so write and read depend on it being called first. The three public instance methods are
 * synchronized because they all share index, list and indexSeed. A read that fails at any step
 * yields an empty DataStruct rather than an error.
 */
package com.syvitia.sdk.account.utils;

import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SecretKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedStorageUtil {

    private static final String TAG = "EncryptedStorageUtil";

    private static final String NAME = "VITAL";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final int AMOUNT = 10;

    private String indexSeed = "";
    private List<Integer> list = new ArrayList<Integer>();
    private int index;
    private String path;
    private String key;
    
    
    public EncryptedStorageUtil(String path) {
        this.path = path;
		// The key is derived once here and used for both encryption and decryption.
		key = new SecretKeyHelper().mix(SECRET_KEY);
    }

    public synchronized void setIndexSeed(String seed) {
        // Passing the same seed again is a no-op, so index and list are not rebuilt.
        if (!indexSeed.equals(seed)) {
            index = generateIndex(seed);
            indexSeed = seed;
        }
    }

    private int generateIndex(String seed) {
        // The remainder is folded into 0..4: for a remainder of 7, index becomes 10 - 7 - 1 = 2; a
        // remainder of 3 stays 3.
        int index = Math.abs(seed.hashCode()) % AMOUNT;

        if (index >= (AMOUNT/2)) {
            index = AMOUNT - index - 1;
        }

        // Appends file numbers 0 through 4, which write and read iterate over.
        for (int ii = 0; ii < AMOUNT/2; ii++) {
            list.add(ii);
        }

        return index;
    }

    public synchronized void write(DataStruct struct) {
        writeData(struct.toJson());
    }

    private void writeData(String data) {
        try {
        	String encryptString = AESUtils.encrypt(data, key);

            // the real data goes to the indexed file, the others get random filler of the same length
            int len = encryptString.length();
            for (int ii : list) {
                if (ii == index) {
                    writeFile(encryptString, ii);
                } else {
                    writeFile(getRandomString(len), ii);
                }
            }
        } catch (Exception e) {

        }
    }

    public synchronized DataStruct read() {
        String data = readData();
        return DataStruct.createFromJson(data);
    }

    private String readData() {
        try {
            for (int ii : list) {
                // If any listed file is missing, reading stops with "", which read turns into an
                // empty DataStruct.
                if (!new File(path + "/" + NAME + ii).exists()) return "";
            }

            String name = path + "/" + NAME + index;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(name);
                // Reads in 1024-byte chunks and converts each chunk with the platform default
                // charset before decrypting the joined text.
                byte[] b = new byte[1024];
                StringBuilder string = new StringBuilder("");
                int len;
                while ((len = fis.read(b)) > 0) {
                    string.append(new String(b, 0, len));
                }
                
                return AESUtils.decrypt(string.toString(), key);
            } catch (StreamCorruptedException e) {

            } catch (OptionalDataException e) {

            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {}
                }
            }
        } catch (Exception e) {}
        // Any exception, including one from decryption, ends here with "".
        return "";
    }

    private void writeFile(String str, int ii) {
        String name = path + "/" + NAME + ii;

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file, so each write fully replaces the
            // previous contents.
            fos = new FileOutputStream(name);
            fos.write(str.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }

    private static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // Filler characters are letters, digits, '/' and '='; a new Random is created on each
        // call.
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/=";
        for (int ii = 0; ii < length; ii++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static class DataStruct {

        private static final String KEY_ACCESS_KEY = "accessKey";
        private static final String KEY_SSO_TOKEN = "SSOToken";

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_ACCESS_KEY, accessKey);
                // In org.json, putting a null value removes the key, so a null token is omitted;
                // createFromJson's isNull check treats the missing key as null, keeping it null
                // after a round trip.
                json.put(KEY_SSO_TOKEN, SSOTokenData);
            } catch (JSONException e) {
            	LogUtils.e(TAG, "", e);
                return "";
            }
            return json.toString();
        }

        public static DataStruct createFromJson(String string) {

            if (TextUtils.isEmpty(string)) {
                return new DataStruct();
            }

            try {
                DataStruct struct = new DataStruct();

                JSONObject object = new JSONObject(string);
                // getString throws when accessKey is absent, and the catch below then returns an
                // empty struct.
                struct.accessKey = object.getString(KEY_ACCESS_KEY);

                if (!object.isNull(KEY_SSO_TOKEN)) {
                    struct.SSOTokenData = object.getString(KEY_SSO_TOKEN);
                }

                return struct;

            } catch (JSONException e) {
            	LogUtils.e(TAG, "", e);
            	return new DataStruct();
            }
        }

        public String accessKey = "";
        public String SSOTokenData;
    }

}
