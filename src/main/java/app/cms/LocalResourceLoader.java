/*
 * Reads every entry of the given directory into a CmsResource named after the file. It decodes the
 * bytes as UTF-8, parses them as a JSON object, and emits all resources in listing order.
 */
package app.cms;

import app.util.CommonUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class LocalResourceLoader implements Function<String, Observable<CmsResource>> {
    @Override
    public Observable<CmsResource> apply(String dirPath) throws Exception {

        File file = new File(dirPath);
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            // A missing or empty directory fails the stream instead of completing empty.
            throw new Exception("No local resources");
        }
        CmsResource[] cmsResources = new CmsResource[listFiles.length];
        for (int i = 0; i < cmsResources.length; ++i) {
            CmsResource cmsResource = new CmsResource();
            cmsResource.resCode = listFiles[i].getName();
            byte[] bytes = CommonUtils.readFileBytes(listFiles[i]);
            String json;
            // A null or zero-length read gives an empty string, which Gson parses to null content;
            // persistAndDispatch then neither writes nor dispatches it.
            if ((bytes == null ? 0 : bytes.length) == 0) {
                json = "";
            } else {
                try {
                    json = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    json = new String(bytes);
                }
            }
            // A file whose JSON is not an object makes fromJson throw, which ends the stream.
            cmsResource.content = new Gson().fromJson(json, JsonObject.class);
            cmsResources[i] = cmsResource;
        }
        return Observable.fromArray(cmsResources);
    }
}
