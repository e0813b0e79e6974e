/*
 * Bridges upload requests to a RequestAdapter supplied by the env configuration, and routes the
 * results back. onUpload turns a mode code into a name and queues an UploadTask on UploadExecutor.
 * The task builds the request URL, including MatcherHelper's cache version, makes up to three
 * attempts, and hands the last result to onResponse. onResponse posts a ResponseTask onto one
 * shared handler thread. In debug environments the task also decodes the payload and writes it to
 * a log file in external storage, while onEncrypt passes payloads to the adapter's encryptData.
 */
package com.uc.datawings.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.Keep;

import com.uc.datawings.DataWingsEnv;
import com.uc.datawings.match.MatcherHelper;

import app.packages.CommonUtils;
import upload.request.ResponseTask;
import upload.request.RequestUrlBuilder;
import upload.request.UploadCallback;
import upload.request.UploadExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RequestManager implements UploadCallback {

    public RequestAdapter mRequestAdapter;
    public DataWingsEnv mDataWingsEnv;
    public static final String TAG = "datawings_req";

    /**
     * Carries one request's parameters from onUpload to a worker thread; as an inner class it
     * reaches mRequestAdapter, mDataWingsEnv and onResponse of its manager.
     */
    private class UploadTask implements Runnable {
        public int     mIndex;
        public String  uploadMode;
        public String  dataTag;
        public String  compressType;
        public String  encryptType;
        public byte[]  mData;

        public String  mInstanceName;


        public UploadTask(String instanceName, int index, String mode, String tag, String compress, String encrypt, byte[] data) {
            mInstanceName = instanceName;
            mIndex        = index;
            uploadMode    = mode;
            dataTag       = tag;
            compressType  = compress;
            encryptType   = encrypt;
            mData         = data;
        }

        @Override
        public void run() {
            String uploadUrl;
            // CommonUtils.applogUrl, when set, replaces the adapter URL for every task.
            String logUrl = mRequestAdapter.mUrl;
            if (CommonUtils.applogUrl != null) {
                logUrl = CommonUtils.applogUrl;
            }
            // Loads the cache lazily so its version can go into the URL; the version argument is
            // null while cacheVersion is still -1, as after a load whose env lookup gave null.
            if (MatcherHelper.cacheVersion == -1) {
                MatcherHelper.loadCache(DataWingsEnv.getEnvInstance(mInstanceName));
            }
            uploadUrl = RequestUrlBuilder.getRequestUrl(logUrl, mRequestAdapter.mAppName,
                    dataTag, mRequestAdapter.getUuid(), encryptType, compressType,
                    MatcherHelper.cacheVersion == -1 ? null : String.valueOf(MatcherHelper.cacheVersion));

            DataWingsEnv.EnvBuilder.ResponseStruct response = null;

            Log.d(TAG, "\u540c\u6b65\u8bf7\u6c42\uff0cindex = " + mIndex + ", compressType = " + compressType + ", encryptType = " + encryptType + ", size = " + (mData == null ? 0 : mData.length));
            if (uploadUrl != null) {
                // At most three attempts, stopping at the first with code 200 and a non-null body;
                // after the loop, response holds the last attempt, which may be a failure. A null
                // URL skips sending entirely.
                for (int retryTime = 0; retryTime < 3; retryTime++) {
                    response = mRequestAdapter.uploadSync(uploadUrl, mData);
                    // 实际请求返回
                    int responseSize = 0;
                    if (response != null && response.mResponse != null) {
                        responseSize = response.mResponse.length;
                    }
                    Log.d(TAG, "\u8bf7\u6c42\u8fd4\u56de\uff0cindex = " + mIndex + ", \u8fd4\u56decode = " + (response == null ? -1 : response.mCode) + ", \u8fd4\u56de\u5185\u5bb9\u957f\u5ea6 = " + responseSize);
                    if (response != null && response.mCode == 200 && response.mResponse != null) { //success
                        break;
                    }
                }
            }
            // A null response is reported as code -1 with null data.
            onResponse(mIndex, response != null ? response.mCode : -1, response == null ? null : response.mResponse);

            // 调试环境则写入log
            if (mDataWingsEnv.isDebug()) {
                byte[] decodeRet;
                DataWingsEnv.EnvBuilder.INetworkEncryptor encryptor = mDataWingsEnv.getNetworkEncryptor();
                // Decrypts only when the task's encryptType equals the env encryptor's type;
                // otherwise the bytes are logged as sent.
                if (encryptor != null && encryptType != null && encryptType.equals(encryptor.getEncryptType())) {
                    decodeRet = encryptor.decrypt(mData).retData;
                } else {
                    decodeRet = mData;
                }
                // Gzip-compressed payloads are inflated after decryption, reversing the order in
                // which they were packed.
                if (compressType.equals("gzip")) {
                    decodeRet = CommonUtils.gunzip(decodeRet);
                }

                String dataLog = new String(decodeRet);
                // response txt
                // wa_upload_<key>.<mode>.<response>.log
                File externalFilesDir = DataWingsEnv.sGlobalEnvStruct.getApplication().getExternalFilesDir(null);
                if (externalFilesDir == null) {
                    Log.e(TAG, "\u83b7\u53d6sdcard\u8def\u5f84\u5931\u8d25, index = " + mIndex);
                    return;
                }
                File appDir = new File(externalFilesDir.getPath() + "/datawings/" + mDataWingsEnv.getInstanceName());
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                String dirPath = appDir.getPath();
                // The response text is put into the name with backticks, slashes and backslashes
                // turned into underscores, so it stays one path segment: a body of ok/1 with tag t
                // in timing mode gives wa_upload_t.timing.ok_1.log; rspnull marks a missing body.
                String fileName = "wa_upload_" + dataTag + "." + uploadMode + "." +
                        (response != null && response.mResponse != null ? new String(response.mResponse).replace('`','_').replace('/', '_').replace('\\', '_') : "rspnull") + ".log";
                Log.d(TAG, "debug \u8f93\u51fa\u8bf7\u6c42\u6570\u636e\uff0cindex = " + mIndex + ", upload file = " + dirPath + "/" + fileName + ", data.size = " + dataLog.length());
                File file = new File(dirPath);
                file.mkdirs();
                FileOutputStream fileOutputStream = null;
                file = new File(dirPath + "/" + fileName);
                try {
                    // Without append mode, an earlier log with the same name is overwritten.
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(decodeRet);
                    fileOutputStream.write("\n".getBytes());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Keep
    public RequestManager(long ptrNativeReqManager, String instance) {
        mPtrNativeReqManager = ptrNativeReqManager;
        mDataWingsEnv = DataWingsEnv.getEnvInstance(instance);
        mRequestAdapter = mDataWingsEnv.getUploadConfig().getUploadAdapter();

        if (sHandler == null) {
            HandlerThread handlerThread = new HandlerThread("dws_respnse");
            handlerThread.start();
            sHandler = new Handler(handlerThread.getLooper());
        }
    }

    @Keep
    private void onUpload(String instanceName, int index, int mode, String tag, String compress, String encrypt, byte[] content) {

        String modeStr;
        if (mode == 1) {
            modeStr = "timing";
        } else if (mode == 2) {
            modeStr = "retry";
        } else {
            modeStr = "realtime";
        }
        Log.d(TAG, "\u5f02\u6b65\u4e0a\u4f20!, req index = " + index + ", type = " + modeStr);
        UploadExecutor.getInstance().execute(new UploadTask(instanceName, index, modeStr, tag, compress, encrypt, content));
    }

    @Keep
    private RequestAdapter.EncryptStruct onEncrypt(byte[] content) {
        RequestAdapter.EncryptStruct encryptStruct = null;
        if (mRequestAdapter != null) {
            encryptStruct = mRequestAdapter.encryptData(content);
        }
        return encryptStruct;
    }

    public long mPtrNativeReqManager;
    /**
     * Single-threaded handler shared by every RequestManager instance.
     */
    public static Handler sHandler;

    public final native void onResponseNative(long ptr, int index, int code, byte[] data, int size);

    // 这个回调将被切换到固定线程中调用
    public void onResponse(int index, int code, byte[] response) {
        // Posting to sHandler runs ResponseTasks one at a time on the dws_respnse thread, in
        // posting order, whichever worker finished the upload.
        sHandler.post(new ResponseTask(this, response, index, code));
    }
}
