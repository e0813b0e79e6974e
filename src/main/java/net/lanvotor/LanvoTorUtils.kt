/*
 * Expands and strips the two-character parameter codes listed in a URL's uc_param_str query value.
 * parseParamKeys splits such a string into unique two-character keys. buildParamMap and
 * expandLanvoTorUrl pass each key through the ParamResolver held in lanvoTorRef to normalize it
 * and fetch a value, URL-encoding non-blank values. The first returns a map, the second appends
 * key=value pairs to the URL. stripUcParams works statically on the raw string and drops query
 * segments whose names are listed codes.
 */
package net.lanvotor

import android.net.Uri
import app.net.params.ParamResolver
import app.packages.isEmpty
import app.common.url.UrlUtils
import java.net.URLEncoder

/**
 * uc_param的校验及拼接等
 */
class LanvoTorUtils (iLanvoTor: ProcessContract){

    var lanvoTor = iLanvoTor

    /**
     * Captured once at construction, so later assignments to lanvoTor do not change the resolver
     * used below; the casts to ParamResolver throw ClassCastException if it is not one.
     */
    val lanvoTorRef = this.lanvoTor

    /**
     * 剔除uc_param中的重复数据
     */
    companion object {
        @JvmStatic
        fun stripUcParams(url: String): String {
            // Stays null when uc_param_str is absent or its value has odd length, and then no
            // segment is dropped.
            var paramNames: ArrayList<String>? = null
            if (!url.isBlank()) {
                var lanvoTorStart = url.indexOf("uc_param_str")
                if (lanvoTorStart >= 0) {
                    // 跳过 "uc_param_str" 及其后的 "="
                    lanvoTorStart += 12
                    // The +1 skips the character after the name, taken to be '='. Example:
                    // a.com?uc_param_str=dnfr&dn=1&x=2 gives dnfr&dn=1&x=2, which is cut to dnfr
                    // and split into dn and fr.
                    val lanvoTorStr = url.substring(lanvoTorStart + 1)
                    val lanvoTorEnd = lanvoTorStr.indexOf("&")
                    val lanvoTorStr2: String = if (lanvoTorEnd > 0)
                        lanvoTorStr.substring(0, lanvoTorStr.indexOf("&"))
                    else
                        lanvoTorStr
                    if (lanvoTorStr2.length % 2 == 0) {
                        paramNames = ArrayList()
                        for (i in 0 until lanvoTorStr2.length / 2) {
                            paramNames.add(lanvoTorStr2.substring(i * 2, i * 2 + 2))
                        }
                    }
                }
            }

            // Everything before the first & counts as one segment as well. Segments whose name
            // before = matches a listed code, ignoring case, are dropped, so the example yields
            // a.com?uc_param_str=dnfr&x=2.
            val urlParams = url.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val newParams = StringBuilder("")
            for (j in urlParams.indices) {
                val parList = urlParams[j].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val declared = parList.isNotEmpty() && paramNames != null
                        && paramNames.any { it.equals(parList[0], ignoreCase = true) }
                if (!declared) {
                    newParams.append("&").append(urlParams[j])
                }
            }
            // If every segment was dropped, the original url comes back unchanged; otherwise the
            // leading & is removed.
            return if (newParams.isEmpty()) url else newParams.substring(1)
        }
    }

    fun buildParamMap(needExpandParamString: String, v2Enabled: Boolean):
            MutableMap<String, String>? {
        // An odd-length string passes this check but yields an empty map, because parseParamKeys
        // then returns no keys.
        if (isEmpty(needExpandParamString)) return null
        val paramList = parseParamKeys(needExpandParamString)
        val keyValueMap = mutableMapOf<String, String>()
        for (key in paramList) {
            val paramResolver = lanvoTorRef as ParamResolver
            val validKey= paramResolver.normalizeKey(key)
            val value = paramResolver.getValue(validKey, v2Enabled).let { it1 ->
                if (!it1.isNullOrBlank()) {
                    try {
                        URLEncoder.encode(it1, "UTF8")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } else ""
            }
            // Keyed by the normalized key, so two codes that normalize to the same key keep only
            // the later value. Blank values and encoding failures are stored as an empty string.
            keyValueMap[validKey] = value
        }
        return keyValueMap
    }

    /**
     * 根据uc_param_str展开成对应的键值对形式，以&链接
     *
     * @param url 原始url(里面包含uc_param_str)
     * @param v2Enabled v2 enable Flag
     * @return 组拼后的url(包含展开后的uc_param)
     */
    fun expandLanvoTorUrl(url: String, v2Enabled: Boolean): String {
        if (isEmpty(url)) {
            return url
        }

        val uri = Uri.parse(url)
        // Opaque URIs such as mailto: addresses throw here; the null result makes the method
        // return the url unchanged.
        val queryKeys = try {
            /*
             * uri.queryParameterNames: java.lang.UnsupportedOperationException: Cannot get key-value pairs from opaque URIs.
             */
            uri.queryParameterNames
        } catch (exception: UnsupportedOperationException) {
            exception.printStackTrace()
            null
        }

        //不存在参数时或链接中已添加过uc_param时，不做处理直接返回
        if (queryKeys == null || queryKeys.isEmpty()
            || queryKeys.contains("exp_uc_param")
            || !queryKeys.contains("uc_param_str")) {
            return url
        }

        val lanvoTorStr = uri.getQueryParameter("uc_param_str")
        if (lanvoTorStr.isNullOrEmpty()) {
            return url
        }

        var ucStr = ""
        val paramList = parseParamKeys(lanvoTorStr)
        if (!paramList.isNullOrEmpty()) {
            val expandedParams: MutableList<String> = ArrayList(paramList.size)
            // v2 is never expanded itself; it only switches the output to the exp_uc_param form
            // below.
            var v2Exists = false
            for (key in paramList) {
                if ("v2".equals(key, ignoreCase = true)) {
                    //uc_param_str 中包含v2时，以 exp_uc_param 的形式拼接
                    v2Exists = true
                    continue
                }
                // Compares the raw two-character code, before normalizeKey, against the URL's
                // existing parameter names.
                if (!queryKeys.contains(key) && !expandedParams.contains(key)) {
                    //如果原url中已经存在且uc_param_str 中同样存在，则不重复添加
                    expandedParams.add(key)
                }
            }
            if (expandedParams.isNotEmpty()) {
                val lanvoTorBuilder = StringBuilder()
                val size = expandedParams.size
                val paramResolver = lanvoTorRef as ParamResolver
                for (i in 0 until size) {
                    val key = expandedParams[i]
                    val validKey = paramResolver.normalizeKey(key)
                    val value = paramResolver.getValue(validKey, v2Enabled)
                    lanvoTorBuilder.append(validKey).append("=")
                        .append(if (value.isNullOrBlank()) "" else try {
                            URLEncoder.encode(value, "UTF8") //对参数值进行urlencode
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        })
                    if (i != size - 1) {
                        lanvoTorBuilder.append('&')
                    }
                }
                ucStr = lanvoTorBuilder.toString()
                if (ucStr.isNotEmpty()) {
                    //存在 v2 标识，将展开后的参数编码后作为 exp_uc_param 的值
                    ucStr = if (v2Exists) {
                        "&" + "exp_uc_param" +
                                "=" + (ucStr.let {
                                    if(it.isNotBlank()) {
                                        try {
                                            URLEncoder.encode(it, "UTF8") //对参数值进行urlencode
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ""
                                        }
                                    } else ""
                                    })
                    } else {
                        ucStr
                    }
                }
            }
        }

        // When nothing was expanded, for example because every code was already present or only v2
        // was listed, ucStr is passed on empty.
        return UrlUtils.appendQuery(url, ucStr)
    }

    /**
     * 解析出uc_param_str中用到的参数keys集合，(即如uc_param_str = aabbaa，表明uc_param中的参数有aa,bb两个参数)
     * 相同的参数key过滤掉(即如uc_param_str = aabbaa，则返回mutableList[aa,bb])
     *
     * @param param uc_param_str
     * @return uc_param_str中参数keys集合
     */
    fun parseParamKeys(param: String?): MutableList<String> {
        val paramKeys: MutableList<String> = ArrayList()
        // Empty input and odd lengths both give an empty list, since each key takes exactly two
        // characters.
        if (isEmpty(param)) {
            return paramKeys
        }
        val size = param!!.length
        if (size % 2 != 0) { //uc_param_str因两个字符代表一个key，所以其长度必然为偶数
            return paramKeys
        }
        val keyArraySize = size / 2
        for (i in 0 until keyArraySize) {
            val key: String = param.substring(i * 2, i * 2 + 2)
            if (!paramKeys.contains(key)) {
                paramKeys.add(key)
            }
        }
        return paramKeys
    }
}
