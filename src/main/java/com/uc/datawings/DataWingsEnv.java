/*
 * Holds the configuration for a data recording and upload component: one process-wide
 * GlobalEnvStruct, plus one DataWingsEnv per named instance kept in sEnvMap. initGlobal must run
 * before initInstance or init, because both read sGlobalEnvStruct for the application, the root
 * path name and the debug flag. initInstance turns an EnvBuilder's EnvStruct into a RecordConfig
 * and an UploadConfig. Their callbacks defer to the builder's public params, encryptor and
 * uploader. It then calls init, which derives the instance's storage path, pid and encode values
 * and registers the instance. The first initInstance call also schedules an upload broadcast on
 * the main looper, and the @Keep getters expose the resulting state, caching a few values lazily.
 */
package com.uc.datawings;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Keep;

import com.uc.datawings.runtime.RuntimeStates;
import com.uc.datawings.upload.RequestAdapter;

import app.packages.CommonUtils;
import app.wings.env.ConstantBoolValue;
import app.wings.loader.NativeLoader;
import network.monitor.NetworkMonitor;
import upload.request.HttpRequestAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-instance environment; its static members hold the process-wide struct and the registry of
 * instances.
 */
public class DataWingsEnv {
    public static final String TAG = "DataWings_Env";
    /**
     * Registry of instances by tag. init puts into it, so a second init with the same tag replaces
     * the earlier instance, and getEnvInstance returns null for a tag that was never initialised.
     */
    public static volatile ConcurrentHashMap<String, DataWingsEnv> sEnvMap = new ConcurrentHashMap<>();
    /**
     * True only when the first initGlobal call came from a non-module builder. Later calls use it
     * to reject a root builder that arrives after a module builder or a null builder.
     */
    public static boolean sIsRootGlobalInited;
    /**
     * Set by the first initInstance call, so later calls skip scheduling the upload broadcast,
     * even when the first call's delay was not positive and nothing was posted.
     */
    public static boolean sIsUploadTriggered = false;
    public static GlobalEnvStruct sGlobalEnvStruct;
    /**
     * Set from the RecordConfig fields in init, so later setEncodeKey calls on that config do not
     * change what these fields hold.
     */
    public byte[] mEncodeKey32Bytes;
    public byte[] mEncodeNonce8Bytes;
    public byte[] mEncodeSigma16Bytes;
    public byte mEncodeVer;
    public EnvStruct mEnvStruct;
    public String mInstanceName;
    public DataWings mDatawings;
    public Context mContext;
    public boolean mIsDebug = false;
    /**
     * Zero means not yet read; getLastUpdateTime fills it from the package manager.
     */
    public long mLastUpdateTime = 0L;
    public String mPackageName;
    public String mPid;
    public String mProcessName;
    public RecordConfig mRecordConfig;
    /**
     * Record headers cached by the first getRecordConfigHeaders call.
     */
    public HashMap<String, String> mRecordHead;
    public String mRootPath;
    public RuntimeStates mRuntimeStates;
    public UploadConfig mUploadConfig;

    /**
     * Builds an instance and registers it under tag. sGlobalEnvStruct must already be set by
     * initGlobal, otherwise reading its root path name throws NullPointerException. The path is
     * dataDir/<root path name>/insts/<dirName>; with the default root path name and dirName "main"
     * that gives <dataDir>/dws/insts/main. Registration is the last step, so getEnvInstance only
     * returns an instance whose fields are filled.
     */
    public static void init(String tag, EnvStruct envStruct, Context context, String dirName, boolean isDebug, RecordConfig recordConfig, UploadConfig uploadConfig) {
        DataWingsEnv environment = new DataWingsEnv(tag);
        // The application context is kept so the instance does not hold on to a short-lived
        // context.
        environment.mContext = context.getApplicationContext();
        environment.mEnvStruct = envStruct;
        environment.mIsDebug = isDebug;
        // The process id is captured once at init and stored as a string for getPid.
        environment.mPid = String.valueOf(Process.myPid());
        environment.mPackageName = context.getApplicationInfo().packageName;
        environment.mRootPath = (context.getApplicationInfo().dataDir + "/" + sGlobalEnvStruct.getRootPathName()) + "/insts/" + dirName;
        environment.mEncodeVer = recordConfig.encodeVer;
        environment.mEncodeKey32Bytes = recordConfig.encodeKey32Bytes;
        environment.mEncodeNonce8Bytes = recordConfig.encodeNonce8Bytes;
        environment.mEncodeSigma16Bytes = recordConfig.encodeSigma16Bytes;
        environment.mRecordConfig = recordConfig;
        environment.mUploadConfig = uploadConfig;
        environment.mRuntimeStates = new RuntimeStates();
        // NetworkMonitor receives this instance's RuntimeStates, and each init creates a fresh
        // one.
        NetworkMonitor.init(context, environment.mRuntimeStates);
        sEnvMap.put(tag, environment);
    }

    /**
     * Sets up or merges the process-wide GlobalEnvStruct. The first call adopts the builder's
     * struct, or a default one when the builder is null, and starts the debug bridge when an
     * approval value is set or global debug is on. Later calls with a builder only fill the upload
     * delay and the bridge approval where these are still unset. Later calls with a null builder
     * do nothing.
     */
    public static void initGlobal(Application vApplication, GlobalEnvBuilder globalEnvBuilder) {
        // A null builder, or one marked as a module, never counts as root.
        boolean isRoot = globalEnvBuilder != null && !globalEnvBuilder.isModule();

        if (sGlobalEnvStruct == null) {
            // The builder's own struct is used, not a copy, so builder setters called afterwards
            // still change the global state.
            sGlobalEnvStruct = globalEnvBuilder == null ? new GlobalEnvStruct() : globalEnvBuilder.mGlobalEnvStruct;
            sGlobalEnvStruct.mApplication = vApplication;
            GlobalEnvBuilder.IBoolValue approveBridgeDebug = sGlobalEnvStruct.getApproveBridgeDebug();

            // An explicit approval value wins. Otherwise global debug starts the bridge with a
            // constant true value, and with neither set the bridge is not started.
            if (approveBridgeDebug != null) {
                CommonUtils.initDebugBridge(vApplication, approveBridgeDebug);
            } else if (sGlobalEnvStruct.isDebug()) {
                CommonUtils.initDebugBridge(vApplication, new ConstantBoolValue(true));
            }

            sIsRootGlobalInited = isRoot;
        } else if (globalEnvBuilder != null) {
            // Order rule: if the first call came from a module or had no builder, a root builder
            // arriving later throws an Error. A root call followed by module calls is accepted.
            if (!sIsRootGlobalInited && isRoot) {
                throw new Error("Please call DataWingsEnv.initGlobal first !!");
            } else {
                GlobalEnvStruct globalEnvStruct = globalEnvBuilder.mGlobalEnvStruct;

                // Null means unset, which is why the delay is an Integer. A value from the first
                // builder is never overwritten, and a value from a later builder is adopted only
                // if none was given before.
                if (sGlobalEnvStruct.mUploadProcessLaunchDelay == null) {
                    sGlobalEnvStruct.mUploadProcessLaunchDelay = globalEnvStruct.mUploadProcessLaunchDelay;
                }

                if (sGlobalEnvStruct.mIsApproveBridgeDebug == null) {
                    sGlobalEnvStruct.mIsApproveBridgeDebug = globalEnvStruct.mIsApproveBridgeDebug;

                    // The bridge is started here only when this merge supplies the first approval
                    // value.
                    if (sGlobalEnvStruct.mIsApproveBridgeDebug != null) {
                        CommonUtils.initDebugBridge(vApplication, sGlobalEnvStruct.mIsApproveBridgeDebug);
                    }
                }
            }
        }
    }

    /**
     * Creates an instance keyed by rootDirName from an optional EnvBuilder, using the global
     * application as context. It requires initGlobal first, since it reads sGlobalEnvStruct for
     * the delay, the application and the debug flag.
     */
    public static void initInstance(String rootDirName, EnvBuilder.IRequiredParams requiredParams, EnvBuilder envBuilder) {
        if (!sIsUploadTriggered) {
            sIsUploadTriggered = true;
            // Defaults to 10000 ms when no delay was set; a value of 0 or below skips the
            // broadcast entirely.
            int delay = sGlobalEnvStruct.getUploadProcessLaunchDelay();

            if (delay > 0) {
                // Posting to the main looper lets this run from any thread. The broadcast fires
                // delay ms later, for example 10000 ms with the default.
                Handler handler = new Handler(sGlobalEnvStruct.getApplication().getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataWings.sendUploadInitBroadcast();
                    }
                }, delay);
            }
        }

        // As with the global builder, the builder's own struct is used, so its setters still
        // affect this instance's callbacks after init.
        EnvStruct envStruct = envBuilder == null ? new EnvStruct() : envBuilder.mEnvStruct;
        envStruct.mRequiredParams = requiredParams;

        // A root dir name set on the builder wins over the parameter, but the map key is still the
        // parameter. For example, rootDirName "a" with setRootDirName("b") registers under "a" but
        // stores under insts/b.
        if (envStruct.mRootDirName == null) {
            envStruct.mRootDirName = rootDirName;
        }

        // The anonymous configs read envStruct on every call rather than capturing values. They
        // substitute an empty map whenever public params are absent or return null.
        init(rootDirName, envStruct, sGlobalEnvStruct.getApplication(), envStruct.getRootDirName(), envStruct.isDebug(), (new RecordConfig() {
            @Override
            public HashMap<String, String> getRecordBodies(boolean needCompress) {
                EnvBuilder.IPublicParams iPublicParams = envStruct.getPublicParams();
                HashMap<String, String> publicParams = null;
                if (iPublicParams != null) {
                    publicParams = iPublicParams.getRecordBodies(needCompress);
                }

                return publicParams == null ? new HashMap<String, String>() : publicParams;
            }

            @Override
            public HashMap<String, String> getRecordHeaders() {
                EnvBuilder.IPublicParams iPublicParams = envStruct.getPublicParams();
                HashMap<String, String> publicParams = null;
                if (iPublicParams != null) {
                    publicParams = iPublicParams.getRecordHeaders();
                }

                return publicParams == null ? new HashMap<String, String>() : publicParams;
            }
        }).setEncodeKey(envStruct.getRecordEncryptVer(), envStruct.getRecordEncryptKey32Bytes()), new UploadConfig() {
            @Override
            public RequestAdapter getUploadAdapter() {
                // getUploadAdapter builds a new adapter on every call. mRequiredParams must be
                // non-null here, since it is dereferenced directly.
                EnvBuilder.IRequiredParams.WaUploadParams waUploadParams = envStruct.mRequiredParams.getWaUploadParams();
                HttpRequestAdapter adapter = new HttpRequestAdapter(waUploadParams.getWaUrl(), waUploadParams.getWaAppId()) {
                    @Override
                    public RequestAdapter.EncryptStruct encryptData(byte[] byteData) {
                        EnvBuilder.INetworkEncryptor iNetworkEncryptor = envStruct.mNetworkEncryptor;

                        // Without a custom encryptor the adapter's own encryption is used.
                        // Otherwise the encryptor's result is rewrapped into the RequestAdapter
                        // type, keeping any null type that a failed AES step returns.
                        if (iNetworkEncryptor == null) {
                            return super.encryptData(byteData);
                        } else {
                            EnvBuilder.EncryptStruct oriEncryptStruct = iNetworkEncryptor.encrypt(byteData);
                            return new RequestAdapter.EncryptStruct(oriEncryptStruct.encryptType, oriEncryptStruct.retData);
                        }
                    }

                    @Override
                    public String getUuid() {
                        return envStruct.mRequiredParams.getWaUploadParams().getUuid();
                    }

                    @Override
                    public EnvBuilder.ResponseStruct uploadSync(String url, byte[] data) {
                        EnvBuilder.IUploader iUploader = envStruct.getUploader();

                        // A custom uploader replaces the adapter's built-in request, and its
                        // response is returned unchanged.
                        if (iUploader != null) {
                            EnvBuilder.ResponseStruct respStruct = iUploader.upload(url, data);
                            return respStruct;
                        } else {
                            return super.uploadSync(url, data);
                        }
                    }
                };
                return adapter;
            }

            @Override
            public HashMap<String, String> getUploadHeaders() {
                EnvBuilder.IPublicParams iPublicParams = envStruct.getPublicParams();
                HashMap<String, String> publicParams = null;

                if (iPublicParams != null) {
                    publicParams = iPublicParams.getUploadHeaders();
                }

                return publicParams == null ? new HashMap<String, String>() : publicParams;
            }
        });
    }

    /**
     * These getters read the EnvStruct passed at init, so they also reflect builder changes made
     * after init.
     */
    public String getMatchConfigHardcodeJson() {
        return this.mEnvStruct.mMatchConfigHardcodeJson;
    }

    public String getMatchConfigSubVersion() {
        return this.mEnvStruct.mMatchConfigSubVersion;
    }

    public String getMatchConfigVersion() {
        return this.mEnvStruct.mMatchConfigVersion;
    }

    public EnvBuilder.INetworkEncryptor getNetworkEncryptor() {
        return this.mEnvStruct.mNetworkEncryptor;
    }

    public boolean isMatchConfigReleaseOrTrial() {
        return this.mEnvStruct.mMatchConfigReleaseOrTrial;
    }

    public DataWingsEnv(String tag) {
        this.mInstanceName = tag;
    }

    public static DataWingsEnv getEnvInstance(String tag) {
        return sEnvMap.get(tag);
    }

    public static Map<String, DataWingsEnv> getEnvMap() {
        return sEnvMap;
    }

    public static GlobalEnvStruct getGlobalEnv() {
        return sGlobalEnvStruct;
    }

    // Reads /proc/self/cmdline up to the first NUL byte; returns "" if reading fails.
    private String getProcessNameFromCmdline() {
        BufferedReader reader = null;

        try {
            // ISO-8859-1 maps each byte to exactly one char, so the name's bytes pass through
            // without decoding errors.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline"), "iso-8859-1"));
            StringBuilder nameBuilder = new StringBuilder();

            int c;
            // read returns 0 at a NUL separator and -1 at end of file. The > 0 test stops on
            // either, so only the first argument is kept.
            while ((c = reader.read()) > 0) {
                nameBuilder.append((char) c);
            }

            nameBuilder.trimToSize();
            return nameBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure yields an empty string, which getProcessName then caches, so the read is not
            // retried.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    public void enableAllowEmptyUuuid() {

    }

    public DataWings getDataWings() {
        return this.mDatawings;
    }

    @Keep
    public byte[] getEncodeKey32Bytes() {
        return this.mEncodeKey32Bytes;
    }

    @Keep
    public byte[] getEncodeNonce8Bytes() {
        return this.mEncodeNonce8Bytes;
    }

    @Keep
    public byte[] getEncodeSigma16Bytes() {
        return this.mEncodeSigma16Bytes;
    }

    @Keep
    public byte getEncodeVer() {
        return this.mEncodeVer;
    }

    public String getInstanceName() {
        return this.mInstanceName;
    }

    @Keep
    public long getLastUpdateTime() {
        // Zero or below means not loaded. A failed lookup leaves the value at 0, so the next call
        // tries again.
        if (this.mLastUpdateTime <= 0L) {
            try {
                this.mLastUpdateTime = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).lastUpdateTime;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return this.mLastUpdateTime;
    }

    @Keep
    public String getPackageName() {
        return this.mPackageName;
    }

    @Keep
    public String getPid() {
        return this.mPid;
    }

    @Keep
    public String getProcessName() {
        // Computed on first use and cached from then on.
        if (this.mProcessName == null) {
            this.mProcessName = this.getProcessNameFromCmdline();
        }

        return this.mProcessName;
    }

    @Keep
    public RecordConfig getRecordConfig() {
        return this.mRecordConfig;
    }

    @Keep
    public String[] getRecordConfigHeaders() {
        // Headers are fetched from the config once and reused, so later changes in the public
        // params are not seen here. getUploadConfigHeaders, by contrast, asks for its headers on
        // every call.
        if (this.mRecordHead == null) {
            this.mRecordHead = this.mRecordConfig.getRecordHeaders();
        }

        return NativeLoader.toKeyValueArray(this.mRecordHead);
    }

    @Keep
    public String getRootPath() {
        return this.mRootPath;
    }

    @Keep
    public RuntimeStates getRuntimeStates() {
        return this.mRuntimeStates;
    }

    @Keep
    public UploadConfig getUploadConfig() {
        return this.mUploadConfig;
    }

    @Keep
    public String[] getUploadConfigHeaders() {
        return NativeLoader.toKeyValueArray(this.mUploadConfig.getUploadHeaders());
    }

    @Keep
    public boolean isDebug() {
        return this.mIsDebug;
    }

    /**
     * getDataWings returns null until this has been called.
     */
    public void setDataWings(DataWings datawings) {
        this.mDatawings = datawings;
    }

    /**
     * Fluent builder for per-instance settings. Every setter writes into the same mEnvStruct,
     * which initInstance then takes over.
     */
    public static class EnvBuilder {
        public EnvStruct mEnvStruct = new EnvStruct();

        public EnvBuilder setDebug(boolean isDebug) {
            this.mEnvStruct.mIsDebug = isDebug;
            return this;
        }

        public EnvBuilder setMatchConfig(String version, String subVersion, boolean releaseOrTrial) {
            this.mEnvStruct.mMatchConfigVersion = version;
            this.mEnvStruct.mMatchConfigSubVersion = subVersion;
            this.mEnvStruct.mMatchConfigReleaseOrTrial = releaseOrTrial;
            return this;
        }

        /**
         * Same as the three-argument form, plus a hardcoded JSON config.
         */
        public EnvBuilder setMatchConfig(String version, String subVersion, boolean releaseOrTrial, String hardcodeJson) {
            this.setMatchConfig(version, subVersion, releaseOrTrial);
            this.mEnvStruct.mMatchConfigHardcodeJson = hardcodeJson;
            return this;
        }

        /**
         * Both directions use CommonUtils with the given key. A null result is logged and becomes
         * an EncryptStruct with a null type and empty data, rather than an exception.
         */
        public EnvBuilder setNetworkEncryptAes(final byte[] aesKey) {
            this.mEnvStruct.mNetworkEncryptor = new INetworkEncryptor() {
                @Override
                public EncryptStruct decrypt(byte[] data) {
                    byte[] retData = CommonUtils.decryptStat(data, aesKey);
                    if (retData != null) {
                        return new EncryptStruct(this.getEncryptType(), retData);
                    }
                    Log.println(Log.ERROR, "DataWings", "aes decrypt fail");
                    return new EncryptStruct(null, new byte[0]);
                }

                @Override
                public EncryptStruct encrypt(byte[] data) {
                    byte[] retData = CommonUtils.encryptStat(data, aesKey);
                    if (retData != null) {
                        return new EncryptStruct(this.getEncryptType(), retData);
                    }
                    Log.println(Log.ERROR, "DataWings", "aes encrypt fail");
                    return new EncryptStruct(null, new byte[0]);
                }

                @Override
                public String getEncryptType() {
                    return "aes";
                }
            };
            return this;
        }

        public EnvBuilder setNetworkEncryptor(INetworkEncryptor networkEncryptor) {
            this.mEnvStruct.mNetworkEncryptor = networkEncryptor;
            return this;
        }

        public EnvBuilder setPublicParams(IPublicParams publicParams) {
            this.mEnvStruct.mPublicParams = publicParams;
            return this;
        }

        public EnvBuilder setRecordEncrypt(byte encryptVer, byte[] key32Bytes) {
            this.mEnvStruct.mRecordEncryptVer = encryptVer;
            this.mEnvStruct.mRecordEncryptKey32Bytes = key32Bytes;
            return this;
        }

        public EnvBuilder setRootDirName(String rootDirName) {
            this.mEnvStruct.mRootDirName = rootDirName;
            return this;
        }

        public EnvBuilder setUploader(IUploader uploader) {
            this.mEnvStruct.mUploader = uploader;
            return this;
        }

        /**
         * Returns the live struct, not a copy.
         */
        public EnvStruct getInstance() {
            return this.mEnvStruct;
        }

        public interface IPublicParams {
            HashMap<String, String> getRecordBodies(boolean needCompress);

            HashMap<String, String> getRecordHeaders();

            HashMap<String, String> getUploadHeaders();
        }

        public interface IRequiredParams {
            WaUploadParams getWaUploadParams();

            public static class WaUploadParams {
                public String mUuid;
                public String mWaAppId;
                public String mWaUrl;

                public WaUploadParams(String waUrl, String watAppId, String uuid) {
                    this.mWaUrl = waUrl;
                    this.mWaAppId = watAppId;
                    this.mUuid = uuid;
                }

                public String getUuid() {
                    return this.mUuid;
                }

                public String getWaAppId() {
                    return this.mWaAppId;
                }

                public String getWaUrl() {
                    return this.mWaUrl;
                }
            }
        }

        public interface IUploader {
            ResponseStruct upload(String url, byte[] data);
        }

        public interface INetworkEncryptor {
            EncryptStruct decrypt(byte[] data);

            EncryptStruct encrypt(byte[] data);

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
            /**
             * Stays -1 unless an uploader sets a status code.
             */
            public int mCode = -1;
        }
    }

    /**
     * Encode settings plus providers for headers and bodies; init reads the encode fields once.
     */
    @Keep
    public abstract static class RecordConfig {
        public byte encodeVer;
        public byte[] encodeKey32Bytes;
        public byte[] encodeNonce8Bytes;
        public byte[] encodeSigma16Bytes;

        /**
         * Always sets the version, but sets the key, nonce and sigma only when key32Bytes is
         * non-null. With a null key the earlier values stay.
         */
        public RecordConfig setEncodeKey(byte encodeVer, byte[] key32Bytes) {
            this.encodeVer = encodeVer;
            if (key32Bytes != null) {
                this.encodeKey32Bytes = key32Bytes;
                // Placeholder nonce and sigma; supply the real 8-byte and 16-byte values.
                this.encodeNonce8Bytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
                this.encodeSigma16Bytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            }

            return this;
        }

        /**
         * Sets all four values exactly as given, including nulls.
         */
        public RecordConfig setEncodeKey(byte encodeVer, byte[] key32Bytes, byte[] nonce8Bytes, byte[] sigma16Bytes) {
            this.encodeVer = encodeVer;
            this.encodeKey32Bytes = key32Bytes;
            this.encodeNonce8Bytes = nonce8Bytes;
            this.encodeSigma16Bytes = sigma16Bytes;
            return this;
        }

        public abstract HashMap<String, String> getRecordBodies(boolean needCompress);

        public abstract HashMap<String, String> getRecordHeaders();
    }

    @Keep
    public abstract static class UploadConfig {
        public abstract RequestAdapter getUploadAdapter();

        public abstract HashMap<String, String> getUploadHeaders();
    }

    /**
     * Per-instance settings gathered by EnvBuilder; any field left unset stays null, false or 0.
     */
    static class EnvStruct {
        public boolean mIsDebug;
        public String mMatchConfigHardcodeJson;
        public String mMatchConfigSubVersion;
        public String mMatchConfigVersion;
        public boolean mMatchConfigReleaseOrTrial;
        public EnvBuilder.INetworkEncryptor mNetworkEncryptor;
        public EnvBuilder.IPublicParams mPublicParams;
        public byte[] mRecordEncryptKey32Bytes;
        public byte mRecordEncryptVer = 0;
        public EnvBuilder.IRequiredParams mRequiredParams;
        public String mRootDirName;
        public EnvBuilder.IUploader mUploader;

        public EnvStruct() {
        }

        public String getMatchConfigHardcodeJson() {
            return this.mMatchConfigHardcodeJson;
        }

        public String getMatchConfigSubVersion() {
            return this.mMatchConfigSubVersion;
        }

        public String getMatchConfigVersion() {
            return this.mMatchConfigVersion;
        }

        public EnvBuilder.IPublicParams getPublicParams() {
            return this.mPublicParams;
        }

        public byte[] getRecordEncryptKey32Bytes() {
            return this.mRecordEncryptKey32Bytes;
        }

        public byte getRecordEncryptVer() {
            return this.mRecordEncryptVer;
        }

        public EnvBuilder.IRequiredParams getRequiredParams() {
            return this.mRequiredParams;
        }

        public String getRootDirName() {
            return this.mRootDirName;
        }

        public EnvBuilder.IUploader getUploader() {
            return this.mUploader;
        }

        /**
         * Global debug forces every instance into debug mode; this needs sGlobalEnvStruct to be
         * set.
         */
        public boolean isDebug() {
            return sGlobalEnvStruct.isDebug() || this.mIsDebug;
        }

        public boolean isMatchConfigReleaseOrTrial() {
            return this.mMatchConfigReleaseOrTrial;
        }
    }

    public static class GlobalEnvStruct {
        public Application mApplication;
        public GlobalEnvBuilder.IBoolValue mIsApproveBridgeDebug;
        public boolean mIsDebug;
        public GlobalEnvBuilder.ILibLoader mLibLoader;
        public Integer mUploadProcessLaunchDelay;
        public String mRootPathName;

        /**
         * The delay starts as null so initGlobal can tell an unset delay from one that was
         * explicitly given; the root path name defaults to "dws".
         */
        public GlobalEnvStruct() {
            this.mUploadProcessLaunchDelay = null;
            this.mRootPathName = "dws";
        }

        public Application getApplication() {
            return this.mApplication;
        }

        public GlobalEnvBuilder.IBoolValue getApproveBridgeDebug() {
            return this.mIsApproveBridgeDebug;
        }

        public GlobalEnvBuilder.ILibLoader getLibLoader() {
            return this.mLibLoader;
        }

        public String getRootPathName() {
            return this.mRootPathName;
        }

        /**
         * An unset delay falls back to 10000 ms.
         */
        public int getUploadProcessLaunchDelay() {
            return this.mUploadProcessLaunchDelay == null ? 10000 : this.mUploadProcessLaunchDelay;
        }

        public boolean isDebug() {
            return this.mIsDebug;
        }
    }

    /**
     * Builder for the process-wide struct; setModule(true) marks a caller that does not count as
     * root in initGlobal.
     */
    public static class GlobalEnvBuilder {
        public boolean mIsModule = false;
        public GlobalEnvStruct mGlobalEnvStruct = new GlobalEnvStruct();

        public GlobalEnvBuilder setBridgeDebugApprove(IBoolValue approve) {
            this.mGlobalEnvStruct.mIsApproveBridgeDebug = approve;
            return this;
        }

        public GlobalEnvBuilder setDebug(boolean isDebug) {
            this.mGlobalEnvStruct.mIsDebug = isDebug;
            return this;
        }

        public GlobalEnvBuilder setLibLoader(ILibLoader libLoader) {
            this.mGlobalEnvStruct.mLibLoader = libLoader;
            return this;
        }

        public GlobalEnvBuilder setRootPathName(String rootPathName) {
            this.mGlobalEnvStruct.mRootPathName = rootPathName;
            return this;
        }

        /**
         * Passing null keeps the delay unset, so a later initGlobal merge can still fill it.
         */
        public GlobalEnvBuilder setUploadProcessLaunchDelay(Integer delay) {
            this.mGlobalEnvStruct.mUploadProcessLaunchDelay = delay;
            return this;
        }

        public boolean isModule() {
            return this.mIsModule;
        }

        public void setModule(boolean isModule) {
            this.mIsModule = isModule;
        }

        public interface IBoolValue {
            boolean isTrue();
        }

        public interface ILibLoader {
            boolean loadLibrary(String libName);
        }
    }
}
