package com.uc.datawings.upload;

import androidx.annotation.Keep;

import com.uc.datawings.DataWingsEnv;
import app.packages.CommonUtils;

/**
 *   The related configuration for upload or receive information
 *   {@code mUrl} request the url.
 */

public abstract class RequestAdapter {
    public String mAppName;
    public String mUrl;

    /**
     * url is the default upload address. RequestManager uses CommonUtils.applogUrl instead when
     * that is set.
     */
    public RequestAdapter(String url, String appName) {
        mUrl = url;
        mAppName = appName;
    }

    /*返回设备的 guid 信息*/
    public abstract String getUuid();

    /*返回的 Struct, 包含加密方式和加密后的数据*/
    public abstract EncryptStruct encryptData(byte[] input);

    /*返回的 Struct, 包含响应码及响应数据*/
    public abstract DataWingsEnv.EnvBuilder.ResponseStruct uploadSync(String url, byte[] data);

    @Keep
    public static class EncryptStruct {
        public String encryptType;
        public byte[] encryptData;

        public EncryptStruct(String type, byte[] data) {
            encryptData = data;
            encryptType = type;
        }
    }
}
