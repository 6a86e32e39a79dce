/*
 * Decrypts a server-list payload with an RSA public key recovered from the asset image
 * "iggsdk_icon.png". decrypt first turns the payload text into bytes, two characters per byte. It
 * then reads the key bits stored in the image's pixels and builds an X.509 RSA public key from the
 * Base64 result. Finally it runs PKCS#1 decryption block by block. Failures are logged and decrypt
 * returns an empty string; a key that fails to build makes decryptByRSA return null, which decrypt
 * passes on.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.syvitia.util.Base64;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class IGGServerListDecryptUtil {

    private static final String TAG = "ServerListDecrypt";

    /**
     * Row and column of the next pixel to read, advanced row by row through incrementPixel.
     */
    private int pixelRow;
    private int pixelCol;

    public String decrypt(Context context, String payload) {
        String result = "";

        try {
            byte[] rawBytes = encryptDataToBinary(payload);
            String base64Key = decryptRSAPKey(context);
            RSAPublicKey key = createPublicKey(base64Key);
            result = decryptByRSA(rawBytes,key);
        } catch (Exception e) {
            LogUtils.e(TAG,"",e);
        }
        return result;
    }

    /**
     * Moves one pixel right and wraps to column 0 of the next row at imgWidth; with width 4, (row
     * 0, col 3) becomes (row 1, col 0).
     */
    private void incrementPixel(int imgWidth){
        pixelCol++;
        if (pixelCol == imgWidth)    {
            pixelCol = 0;
            pixelRow++;
        }
    }

    // The public key is hidden in the lowest bits of the icon's pixels: a 64-bit length, then the key bytes.
    private String decryptRSAPKey(Context context){
        // Reset so each key read starts at the top-left pixel.
        pixelRow = 0;
        pixelCol = 0;
        try {
            AssetManager aM = context.getAssets();
            InputStream iS = aM.open("iggsdk_icon.png");
            long numBytes = 0;
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Copied to ARGB_8888 so getPixel returns full colour values whatever format the
            // decoder chose.
            Bitmap bImg = BitmapFactory.decodeStream(iS).copy(Bitmap.Config.ARGB_8888 , true);

            // Bits cycle through the lowest bit of red, blue and green, most significant first.
            // The cursor moves only after green, so each pixel holds three bits and the 64 length
            // bits cover 21 full pixels plus the red of a 22nd.
            for (int bitIdx = 0; bitIdx < 64;bitIdx++)
            {
                if (bitIdx % 3 == 0){
                    if ((Color.red(bImg.getPixel(pixelCol,pixelRow)) & 0x1) == 0x1){
                        numBytes |= 1 << (8 * 8 - 1 - bitIdx);
                    }
                }else if (bitIdx % 3 == 1){
                    if ((Color.blue(bImg.getPixel(pixelCol,pixelRow)) & 0x1) == 0x1){
                        numBytes |= 1 << (8 * 8 - 1 - bitIdx);
                    }
                }else{
                    if ((Color.green(bImg.getPixel(pixelCol,pixelRow)) & 0x1) == 0x1){
                        numBytes |= 1 << (8 * 8 - 1 - bitIdx);
                    }
                    incrementPixel(bImg.getWidth());
                }
            }

            LogUtils.v(TAG,"numBytes:" + numBytes);
            LogUtils.v(TAG,"got number of bytes from overhead");
            // The last length bit used only the red of its pixel, so that pixel's blue and green
            // are skipped before data starts.
            incrementPixel(bImg.getWidth());

            // Restarting at 0 puts the first data bit on a red channel. The counter then runs on
            // across bytes: byte one fills two pixels and the red and blue of a third, whose green
            // starts byte two.
            int bitIdx = 0;
            for (int byteCount = 0; byteCount < numBytes;byteCount++){
                int dataByte = 0;
                for (int bitCount = 7 ;bitCount >= 0;bitCount--,bitIdx++){

                    if (bitIdx % 3 == 0){
                        if ((Color.red(bImg.getPixel(pixelCol,pixelRow)) & 0x1) == 0x1){
                            dataByte |= 1 << bitCount;
                        }
                    }else if (bitIdx % 3 == 1){
                        if ((Color.blue(bImg.getPixel(pixelCol,pixelRow)) & 0x1) == 0x1){
                            dataByte |= 1 << bitCount;
                        }
                    }else{
                        if ((Color.green(bImg.getPixel(pixelCol,pixelRow)) & 0x1) == 0x1){
                            dataByte |= 1 << bitCount;
                        }
                        incrementPixel(bImg.getWidth());
                    }
                }
                result.write(dataByte);
            }
            // Converted with the platform default charset; the text is expected to be Base64 for
            // createPublicKey.
            return result.toString();
        } catch (Exception e) {
            LogUtils.e(TAG,"exception",e);
        }

        return "";

    }
    /**
     * Each character pair gives one byte and an odd trailing character is ignored; a 5-character
     * input yields 2 bytes.
     */
    private byte[] encryptDataToBinary(String input){

        byte[] result = new byte[input.length() / 2];

        for (int i = 0; i < input.length() / 2; i++)    {
            result[i] = convertToByte(input.charAt(i * 2), input.charAt(i * 2 + 1));
        }

        return result;
    }

    private byte convertToByte(char a, char b) {
        int x = charToInt(a);
        int y = charToInt(b);

        // Reads the pair as two base-62 digits, and the cast keeps the low 8 bits: "1a" gives
        // 1*62+10 = 72, "zz" gives 3843, stored as 3.
        int result = x * 62 + y;
        return (byte)result;
    }

    private RSAPublicKey createPublicKey(String base64Key){
        try {
            String publicKeyStr = base64Key;
            // The key text is Base64-decoded and read as an X.509 public key; any failure is
            // logged and null returned.
            byte[] buffer= Base64.decode(publicKeyStr);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            return key;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    private String decryptByRSA(byte[] input, RSAPublicKey key) throws Exception {
        if(key == null){
            // A key that failed to build yields null here instead of an exception.
            return null;
        }

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] decipherByte = rsaSplitCodec(cipher, input,
                key.getModulus().bitLength());
        return new String(decipherByte);
    }


    private static void printHexString(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            s.append(hex.toUpperCase() + " ");
        }
    }

    private byte[] rsaSplitCodec(Cipher cipher, byte[] srcBytes, int keySize) {
        // Works in blocks of the modulus size in bytes: a 2048-bit key gives 256-byte blocks, so a
        // 512-byte input needs two doFinal calls whose outputs are joined.
        int splitLength = keySize / 8;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int nSplit = 0;
        try {
            int i = 0;
            while (srcBytes.length > i) {
                byte[] destBytes;
                if (srcBytes.length - i > splitLength) {
                    destBytes = cipher.doFinal(srcBytes, i, splitLength);
                } else {
                    destBytes = cipher.doFinal(srcBytes, i, srcBytes.length - i);
                }
                bos.write(destBytes, 0, destBytes.length);
                nSplit++;
                // The offset is recomputed from the block count rather than added up, so it is
                // always a whole number of blocks.
                i = nSplit * splitLength;
            }
        } catch (Exception e) {
            // Cipher errors are rethrown with the block size, and decrypt's catch logs them.
            throw new RuntimeException("加解密阀值为[" + splitLength
                    + "]的数据时发生异常", e);
        }
        byte[] destBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
        }

        return destBytes;
    }

    /**
     * Maps '0'-'9' to 0-9, 'a'-'z' to 10-35 and 'A'-'Z' to 36-61 ('A' is 65-29 = 36); any other
     * character gives 0.
     */
    private int charToInt(char input) {
        if (input >= '0' && input <= '9') {
            int result = input - 48;
            return result;
        } else if(input >= 'a' && input <= 'z'){
            int result = input - 87;
            return result;
        } else if(input >= 'A' && input <= 'Z'){
            int result = input - 29;
            return result;
        }

        return 0;
    }
}
