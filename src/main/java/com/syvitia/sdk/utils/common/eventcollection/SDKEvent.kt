package com.syvitia.sdk.utils.common.eventcollection

import android.text.TextUtils
import com.syvitia.util.SensitiveUtils
import org.json.JSONObject
import java.net.URL

class SDKEvent {
    var host: String? = null
    var path: String? = null
    var code: String? = null
    var msg: String? = null


    /**
     * Normally we'll not accept a empty url, but in case we got it, here is the rule:
     *
     * 1. we will assign the url string to host field
     * 2. if the url is well formed, we will extract host and path from it.
     * */

    fun setURL(urlStr: String) {
        try {
            // A malformed string makes the URL constructor throw, so the raw text ends up in host
            // and path stays unset.
            setURL(URL(urlStr))
        } catch (ex: Exception) {
            // give it a chance to log the origin data in `host` field.
            this.host = urlStr
        }
    }

    fun setURL(url: URL) {
        val host = url.host
        if (TextUtils.isEmpty(host)) {
            // Without a host there is nothing to split on, so the whole URL is kept in host.
            this.host = url.toString()
        } else {
            this.host = host
            val urlStr = url.toString()

            val start = urlStr.indexOf(host, 0, false) + host.length
            this.path = urlStr.substring(start)
        }
    }

    /**
     * @param httpCode valid http status code or SDK handled status
     */
    fun setHTTPCode(httpCode: Int) {
        code = "http_$httpCode"
    }

    fun setException(exception: Throwable) {
        // Uses the fully qualified class name, so two exceptions with the same simple name stay
        // apart.
        code = "e_" + exception.javaClass.name
    }

    fun  setError(error: String) {
        code = "e_$error"
    }

    fun sensitiveData() {
        code = SensitiveUtils.process(code)
        host = SensitiveUtils.process(host)
        path = SensitiveUtils.process(path)
        msg = SensitiveUtils.process(msg)
    }

    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("code", code)
            it.put("host", host)
            it.put("path", path)
            it.put("msg", msg)
        }
    }
}
