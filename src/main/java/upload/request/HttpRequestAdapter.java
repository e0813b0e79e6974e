/*
 * Base request adapter that sends prepared bytes by plain HTTP POST and returns the response body
 * and status code. encryptData passes the data through unchanged, with a null first field.
 * uploadSync opens the connection, writes the body, reads the whole reply into memory, and closes
 * every stream in finally. Errors are logged rather than thrown, so callers must check which
 * fields of the returned struct were set.
 */
package upload.request;

import android.util.Log;

import com.uc.datawings.DataWingsEnv;
import com.uc.datawings.upload.RequestAdapter;

import util.text.StringFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 请求的实现工具
 */

public abstract class HttpRequestAdapter extends RequestAdapter {
    public static final String TAG = "DataWings_wa_request_adapter";

    public HttpRequestAdapter(String url, String method) {
        super(url, method);
    }

    @Override
    public EncryptStruct encryptData(byte[] data) {
        return new EncryptStruct(null, data);
    }

    /**
     * 同步上传数据
     */
    @Override
    public DataWingsEnv.EnvBuilder.ResponseStruct uploadSync(String url, byte[] data) {
        // Returned even on failure. mResponse stays unset when the body cannot be read, and mCode
        // is set only if a connection object was created and getResponseCode succeeds.
        DataWingsEnv.EnvBuilder.ResponseStruct structure = new DataWingsEnv.EnvBuilder.ResponseStruct();
        ByteArrayOutputStream out = null;
        OutputStream os = null;
        BufferedInputStream in = null;
        HttpURLConnection conn = null;

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            //设置请求方式
            conn.setRequestMethod("POST");
            //设置是否从HttpUrlConnection中读入,默认true
            conn.setDoInput(true);
            //设置是否向连接中写出,默认false
            conn.setDoOutput(true);
            //设置连接超时
            conn.setConnectTimeout(15 * 1000);
            //设置读取超时
            conn.setReadTimeout(30 * 1000);
            //设置不自动跟随重定向
            conn.setInstanceFollowRedirects(false);

            //设置头部参数,设置请求参数的类型
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //设置输出流
            os = conn.getOutputStream();
            //将参数写入流中
            os.write(data);
            //刷新流
            os.flush();
            //关闭流
            os.close();

            // getResponseCode waits for the server reply. A status of 400 or above makes
            // getInputStream throw below, which leaves mResponse unset while finally still records
            // mCode.
            Log.d(TAG, "post data response code = " + conn.getResponseCode());
            Log.d(TAG, "post data response message = " + conn.getResponseMessage());

            in = new BufferedInputStream(conn.getInputStream());
            out = new ByteArrayOutputStream();

            // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
            byte read[] = new byte[1024];
            int len;
            while ((len = in.read(read)) != -1) {
                out.write(read, 0, len);
                out.flush();
            }

            structure.mResponse = out.toByteArray();

            // The finally block closes these streams again, which covers the case where an
            // exception skipped these lines.
            in.close();
            out.close();

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                try {
                    // The code is read in finally so it is recorded even when writing or reading
                    // the body failed.
                    structure.mCode = conn.getResponseCode();
                    conn.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        StringBuilder builder = StringFormatter.startBuilder("upload response = ");
        // Decodes the body with the platform default charset; when no body was read, the text null
        // is logged instead.
        Log.d("MyApplication", builder.append((structure.mResponse != null) ? new String(structure.mResponse) : null).toString());

        return structure;
    }
}
