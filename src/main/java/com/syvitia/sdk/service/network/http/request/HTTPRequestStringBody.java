/*
 * Holds request body text and encodes it to UTF-8 on demand, built either from a raw string or
 * from a map turned into a form-encoded string of key=value pairs. getBytes() returns null rather
 * than an empty array when there is no text, and length() counts the encoded bytes.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HTTPRequestStringBody extends HTTPRequestBody {
    private final static String TAG = "HTTPRequestStringBody";
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public byte[] getBytes() {
        byte[] postData;
        if (content == null || "".equals(content)) {
            postData = null;
        } else {
            try {
                postData = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e("", "", e);
                postData = null;
            }
        }

        return postData;
    }

    @Override
    public long length() {
        if (content != null) {
            // length in encoded bytes, matching getBytes()
            byte[] bytes = getBytes();
            return bytes != null ? bytes.length : 0;
        }

        return 0;
    }

    /**
     * 拼装表单内容
     */
    public HTTPRequestStringBody(Map<String, String> param) {
        // A null or empty map leaves content null. Keys are appended unencoded, values go through
        // URLEncoder (which also turns spaces into '+'), and entries with null values are skipped
        // with a warning. Example: {name→"a b", x→null} gives "name=a+b"; if every value is null
        // the result is the empty string.
        if (param == null || param.size() == 0) {
            return;
        }
        Set<String> params = param.keySet();
        StringBuilder formStringBuilder = new StringBuilder("");
        for (String k:params) {
            String v = param.get(k);
            if (v == null) {
                LogUtils.w(TAG, "param {" + k + "} is null,make sure param is valid!");
            } else {
                try {
                    v = URLEncoder.encode(v, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the raw value is appended instead.
                    LogUtils.e(TAG, "", e);
                }
                formStringBuilder.append(k);
                formStringBuilder.append("=");
                formStringBuilder.append(v);
                formStringBuilder.append("&");
            }
        }
        if (formStringBuilder.length() > 0) {
            //清除末尾的&
            formStringBuilder.deleteCharAt(formStringBuilder.length() - 1);
        }
        content = formStringBuilder.toString();
    }

    public HTTPRequestStringBody(String content) {
        this.content = content;
    }

    /**
     * Takes the source's text as is, without re-encoding it.
     */
    public HTTPRequestStringBody(HTTPRequestStringBody httpRequestBody) {
        this.content = httpRequestBody.content;
    }
}
