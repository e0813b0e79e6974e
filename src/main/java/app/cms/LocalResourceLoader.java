package app.cms;

import app.util.CommonUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

/**
 * Turns a directory path into one resource per file, with the file name as the resource code.
 */
public class LocalResourceLoader implements Function<String, Observable<CmsResource>> {
    @Override
    public Observable<CmsResource> apply(String s) throws Exception {

        File file = new File(s);
        File[] listFiles = file.listFiles();
        // A missing, unreadable or empty directory fails the stream rather than completing it
        // empty.
        if (listFiles == null || listFiles.length == 0) {
            throw new Exception("No local resources");
        }
        CmsResource[] cmsResources = new CmsResource[listFiles.length];
        for (int i = 0; i < cmsResources.length; ++i) {
            CmsResource cmsResource = new CmsResource();
            cmsResource.resCode = listFiles[i].getName();
            byte[] bytes = CommonUtils.readFileBytes(listFiles[i]);
            String s1;
            // Missing or empty file bytes become an empty string, which Gson parses to null
            // content; persistAndDispatch skips such resources.
            if ((bytes == null ? 0 : Array.getLength(bytes)) == 0) {
                s1 = "";
            } else {
                try {
                    s1 = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Platform charset fallback; UTF-8 is always supported by Java, so this branch
                    // is not expected to run.
                    s1 = new String(bytes);
                }
            }
            cmsResource.content = new Gson().fromJson(s1, JsonObject.class);
            cmsResources[i] = cmsResource;
        }
        return Observable.fromArray(cmsResources);
    }
}
