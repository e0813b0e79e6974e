/*
 * Unlike the real analytics SDK, which uploads what it records, nothing here opens a connection of
 * its own: hits stay in memory, and setup only stores what the app passes and registers a
 * DataWings instance whose callbacks forward to the app's builder objects, adding the device utdid
 * to the upload parameters.
 */
package com.ut.mini;

import android.app.Application;

import com.uc.datawings.DataWings;
import com.uc.datawings.DataWingsEnv;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's entry point (not served). It sends nothing itself: every hit
 * given to the default tracker is kept in sentHits (page, event id and arguments under the
 * LogField names, with the properties), where a run or a test reads it back. What the app hands
 * in at start (its parameters, uploader, encryptor) is kept in fields and handed on to the app's
 * own event store, whose instance of that name the app records into; an upload asked for starts
 * that instance's upload, which goes out through the app's uploader.
 */
public class UTAnalytics {
    public static final UTAnalytics s_instance = new UTAnalytics();

    public static final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The name of the DataWings instance that takes the analytics events. */
    public static String dataWingsInstanceName = "ut";

    public static Application application;
    public static DataWingsEnvBuilder.IRequiredParams requiredParams;
    public static DataWingsEnvBuilder envBuilder;

    private final UTTracker defaultTracker = new UTTracker();
    public boolean autoPageTrack = true;
    public IUTApplication appConfig;

    public static UTAnalytics getInstance() {
        return s_instance;
    }

    public static String getDataWingsInstanceName() {
        return dataWingsInstanceName;
    }

    public static void initDataWingsEnv(Application app, final DataWingsEnvBuilder.IRequiredParams params, DataWingsEnvBuilder builder) {
        application = app;
        requiredParams = params;
        envBuilder = builder;
        DataWingsEnv.EnvBuilder env = new DataWingsEnv.EnvBuilder().setDebug(builder.debug)
                .setRecordEncrypt(builder.recordEncryptVer, builder.recordEncryptKey)
                .setMatchConfig(builder.matchConfigVersion, builder.matchConfigSubVersion,
                        builder.matchConfigReleaseOrTrial, builder.matchConfigJson);
        final DataWingsEnvBuilder.IPublicParams publicParams = builder.publicParams;
        if (publicParams != null) {
            env.setPublicParams(new DataWingsEnv.EnvBuilder.IPublicParams() {
                public HashMap<String, String> getRecordBodies(boolean needCompress) {
                    return publicParams.getRecordBodies(needCompress);
                }

                public HashMap<String, String> getRecordHeaders() {
                    return publicParams.getRecordHeaders();
                }

                public HashMap<String, String> getUploadHeaders() {
                    return publicParams.getUploadHeaders();
                }
            });
        }
        final DataWingsEnvBuilder.INetworkEncryptor encryptor = builder.networkEncryptor;
        if (encryptor != null) {
            env.setNetworkEncryptor(new DataWingsEnv.EnvBuilder.INetworkEncryptor() {
                public DataWingsEnv.EnvBuilder.EncryptStruct decrypt(byte[] data) {
                    DataWingsEnvBuilder.EncryptStruct result = encryptor.decrypt(data);
                    return new DataWingsEnv.EnvBuilder.EncryptStruct(result.encryptType, result.retData);
                }

                public DataWingsEnv.EnvBuilder.EncryptStruct encrypt(byte[] data) {
                    DataWingsEnvBuilder.EncryptStruct result = encryptor.encrypt(data);
                    return new DataWingsEnv.EnvBuilder.EncryptStruct(result.encryptType, result.retData);
                }

                public String getEncryptType() {
                    return encryptor.getEncryptType();
                }
            });
        }
        final DataWingsEnvBuilder.IUploader uploader = builder.uploader;
        if (uploader != null) {
            env.setUploader(new DataWingsEnv.EnvBuilder.IUploader() {
                public DataWingsEnv.EnvBuilder.ResponseStruct upload(String url, byte[] data) {
                    DataWingsEnvBuilder.ResponseStruct response = uploader.upload(url, data);
                    DataWingsEnv.EnvBuilder.ResponseStruct result = new DataWingsEnv.EnvBuilder.ResponseStruct();
                    result.mResponse = response.mResponse;
                    result.mCode = response.mCode;
                    return result;
                }
            });
        }
        // The uploads are keyed by the device's utdid, as the app's own requests are.
        final String uuid = CommonUtils.getUtdid(app);
        DataWingsEnv.initInstance(dataWingsInstanceName, new DataWingsEnv.EnvBuilder.IRequiredParams() {
            public WaUploadParams getWaUploadParams() {
                DataWingsEnvBuilder.IRequiredParams.WaUploadParams wa = params.getWaUploadParams();
                return new WaUploadParams(wa.waUrl, wa.waAppId, uuid);
            }
        }, env);
    }

    /** Hands the pending records of the analytics instance to the app's upload path. */
    public static void notifyUploadDataWings() {
        DataWings dws = DataWings.getInstance(dataWingsInstanceName);
        if (dws != null && !dws.noop) {
            dws.startUpload();
        }
    }

    /**
     * Only keeps the application and config in fields, unlike the real SDK, which starts its own
     * tracking setup from them here.
     */
    public void setAppApplicationInstance(Application app, IUTApplication config) {
        application = app;
        appConfig = config;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    /**
     * Only clears the flag: the stub has no automatic page tracking to stop, whereas the real SDK
     * stops logging activities as pages on its own.
     */
    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }

    /** The settings of the SDK's event store, as the app gives them. */
    public static class DataWingsEnvBuilder {
        public boolean debug;
        public byte recordEncryptVer;
        public byte[] recordEncryptKey;
        public IPublicParams publicParams;
        public String matchConfigVersion;
        public String matchConfigSubVersion;
        public boolean matchConfigReleaseOrTrial;
        public String matchConfigJson;
        public INetworkEncryptor networkEncryptor;
        public IBoolValue bridgeDebugApprove;
        public IUploader uploader;

        public DataWingsEnvBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DataWingsEnvBuilder setRecordEncrypt(byte encryptVer, byte[] key32Bytes) {
            this.recordEncryptVer = encryptVer;
            this.recordEncryptKey = key32Bytes;
            return this;
        }

        public DataWingsEnvBuilder setPublicParams(IPublicParams publicParams) {
            this.publicParams = publicParams;
            return this;
        }

        public DataWingsEnvBuilder setMatchConfig(String version, String subVersion, boolean releaseOrTrial, String json) {
            this.matchConfigVersion = version;
            this.matchConfigSubVersion = subVersion;
            this.matchConfigReleaseOrTrial = releaseOrTrial;
            this.matchConfigJson = json;
            return this;
        }

        public DataWingsEnvBuilder setNetworkEncryptor(INetworkEncryptor networkEncryptor) {
            this.networkEncryptor = networkEncryptor;
            return this;
        }

        public DataWingsEnvBuilder setBridgeDebugApprove(IBoolValue approve) {
            this.bridgeDebugApprove = approve;
            return this;
        }

        public DataWingsEnvBuilder setUploader(IUploader uploader) {
            this.uploader = uploader;
            return this;
        }

        public interface IBoolValue {
            boolean isTrue();
        }

        public interface IPublicParams {
            HashMap<String, String> getRecordBodies(boolean needCompress);

            HashMap<String, String> getRecordHeaders();

            HashMap<String, String> getUploadHeaders();
        }

        public interface IRequiredParams {
            WaUploadParams getWaUploadParams();

            IRequiredPublicParams getRequiredPublicParams();

            interface IRequiredPublicParams {
                String getBrandId();

                String getProfileId();

                String getCity();

                String getProvince();

                String getSubVersion();

                String getVersion();

                String getChannel();

                String getNation();

                String getCountryCode();

                String getGoogleAdid();

                String getUserId();
            }

            class WaUploadParams {
                public final String waUrl;
                public final String waAppId;

                public WaUploadParams(String waUrl, String waAppId) {
                    this.waUrl = waUrl;
                    this.waAppId = waAppId;
                }
            }
        }

        public interface IUploader {
            ResponseStruct upload(String url, byte[] data);
        }

        public interface INetworkEncryptor {
            EncryptStruct encrypt(byte[] data);

            EncryptStruct decrypt(byte[] data);

            String getEncryptType();
        }

        public static class EncryptStruct {
            public String encryptType;
            public byte[] retData;

            public EncryptStruct(String type, byte[] data) {
                this.encryptType = type;
                this.retData = data;
            }
        }

        public static class ResponseStruct {
            public byte[] mResponse;
            /** -1 until the uploader sets a response code. */
            public int mCode = -1;
        }
    }
}
