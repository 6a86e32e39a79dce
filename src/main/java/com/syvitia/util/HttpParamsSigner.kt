package com.syvitia.util

import android.util.Log
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.LinkedHashMap

class HttpParamsSigner {

    fun signByOrderAsc(params: Map<String, String?>): String {
        // Sort params by field key
        val sortParams = sort(params)
        // The sorted map is a LinkedHashMap, so these keys come out in ascending order.
        val keys = ArrayList(sortParams.keys)
        val sb = StringBuilder()
        var i = 0
        // Every pair except the last gets an encoded value and a trailing "&"; an empty map makes
        // keys[-1] throw.
        val sizeOk = keys.size - 1
        while (i < sizeOk) {
            val key = keys[i]
            sb.append(buildKeyValue(key, sortParams[key], true)).append("&")
            i++
        }
        val key = keys[keys.size - 1]
        // The last value is appended without URL-encoding, so a signer elsewhere must treat the
        // last key the same way.
        sb.append(buildKeyValue(key, sortParams[key], false))
        Log.d(TAG, "sign data:$sb")
        return MD5().getMD5ofStr(sb.toString())
    }

    private fun sort(signDatas: Map<String, String?>): MutableMap<String, String?> {
        val keys = signDatas.keys.toTypedArray()
        var i = 0
        // Bubble sort by compareString; keys are few, so quadratic cost is fine.
        while (i < keys.size - 1) {
            var j = 0
            while (j < keys.size - i - 1) {
                if (compareString(keys[j], keys[j + 1])) {
                    val temp = keys[j]
                    keys[j] = keys[j + 1]
                    keys[j + 1] = temp
                }
                j++
            }
            i++
        }
        val sortMap: MutableMap<String, String?> = LinkedHashMap()
        var k = 0
        val sizeOk = keys.size
        while (k < sizeOk) {
            // A null value is kept and signed as empty by buildKeyValue.
            sortMap[keys[k]] = signDatas[keys[k]]
            k++
        }
        return sortMap
    }

    private fun compareString(pre: String?, next: String?): Boolean {
        // Null keys never swap and stay where they are.
        if (pre == null || next == null) return false
        val p = pre.toCharArray()
        val n = next.toCharArray()
        var i = 0
        val last = Math.min(p.size, n.size)
        while (i < last) {
            if (p[i] > n[i]) {
                return true
            } else if (p[i] < n[i]) {
                return false
            }
            i++
        }
        // When one key is a prefix of the other, the shorter one goes first, so "a" sorts before
        // "ab" and the empty key before all others.
        return p.size > n.size
    }

    // Builds "key=value", URL-encoding the value when requested.
    private fun buildKeyValue(key: String?, value: String?, isEncode: Boolean): String {
        val sb = StringBuilder()
        sb.append(key).append("=")
        val v = value ?: ""
        if (isEncode) {
            try {
                sb.append(IGGURLEncoder.encode(v))
            } catch (e: UnsupportedEncodingException) {
                sb.append(v)
            }
        } else {
            sb.append(v)
        }
        return sb.toString()
    }

    companion object {
        private const val TAG = "HttpParamsSigner"
    }
}
