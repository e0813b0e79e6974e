/*
 * Keeps an app's SharedPreferences and a file-backed preference store in a folder on external
 * storage as mirrored copies. The constructor reconciles the two at startup by comparing stamp
 * keys ("t" normally, "t2" when the external side is primary) and copying the whole content of one
 * side over the other. Setters queue each change in an editor for both sides, and commit()
 * persists them, stamps "t" and reopens the stores. Reads prefer the internal copy. Reads and
 * writes first check that the external file exists and call commit() if it does not, so a pending
 * batch can be flushed as a side effect.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import app.util.CommonUtils;

public class PrefsSync {
    /**
     * Name of both the SharedPreferences file and the external prefs file; kept so commit() can
     * reopen them.
     */
    public String prefsName = "";
    public String folderName = "";
    /**
     * Both flags are set once in the constructor from the storage state. Only externalWritable
     * gates creating the external editor; commit() reads the storage state again on its own.
     */
    public boolean externalReadable = false;
    public boolean externalWritable = false;
    public SharedPreferences internalPrefs = null;
    public PrefsStore externalStore = null;
    /**
     * Pending-change editors, created lazily by openEditors() and never cleared, so later puts
     * keep reusing them after a commit.
     */
    public SharedPreferences.Editor internalEditor = null;
    public PrefsStore.Editor externalEditor = null;


    public Context mContext = null;
    public ExternalStore storage = null;
    /**
     * Selects the "t2" comparison in the constructor, stops commit() from stamping "t", and makes
     * a late-created external store overwrite the internal one instead of the reverse.
     */
    public boolean externalPrimary = false;
    
    public PrefsSync(Context context, String folder, String name, boolean readOnly, boolean outerPrimary){
        externalPrimary = outerPrimary;

        long internalTs = 0;
        long externalTs = 0;
        prefsName=name;
        folderName=folder;
        mContext = context;

        if (mContext != null){
            internalPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            // commit() writes "t"; 0 means no commit has been recorded or there is no context.
            internalTs = internalPrefs.getLong("t",0);
        }

        String state = Environment.getExternalStorageState();

        // Any state other than mounted or mounted read-only leaves both flags false, so the
        // external store is skipped entirely.
        if (!CommonUtils.isEmpty(state)){
            if (state.equals(Environment.MEDIA_MOUNTED)){
                externalReadable = true;
                externalWritable = true;
            }else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
                externalReadable = true;
                externalWritable = false;
            }
        }

        // A context is required because reconciliation writes into internalPrefs, which only
        // exists when a context was given.
        if ((externalReadable || externalWritable) && (mContext != null) && !CommonUtils.isEmpty(folder)){
            storage = createStorage(folder);

            if (storage != null) {
                try {
                    externalStore=storage.openPrefs(name, 0);
                    // Any failure in this block, including the casts, is swallowed by the catch
                    // below and leaves the stamps as last read.
                    externalTs = ((ExternalStore.PrefsFile) externalStore).getLong("t", 0);

                    // Traces: internal t2=1000, external t2=2000 takes the first branch and copies
                    // internal over external; internal 0, external 2000 copies external into
                    // internal; equal stamps, including both 0, copy internal over external.
                    if (externalPrimary) {
                        // External-primary mode compares the "t2" stamps of both stores
                        internalTs = internalPrefs.getLong("t2", 0);
                        externalTs = ((ExternalStore.PrefsFile) externalStore).getLong("t2", 0);

                        if (internalTs < externalTs && internalTs > 0) {
                            copyToExternal(internalPrefs, externalStore);
                            // Reopens after the copy so the field refers to a newly opened handle
                            // on the rewritten file.
                            externalStore = storage.openPrefs(name, 0);

                        } else if (internalTs > externalTs && externalTs > 0) {
                            copyToInternal(externalStore, internalPrefs);
                            internalPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);

                        } else if (internalTs == 0 && externalTs > 0) {
                            copyToInternal(externalStore, internalPrefs);
                            internalPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);

                        } else if (externalTs == 0 && internalTs > 0) {
                            copyToExternal(internalPrefs, externalStore);
                            externalStore=storage.openPrefs(name, 0);

                        }else if (internalTs == externalTs){
                            copyToExternal(internalPrefs, externalStore);
                            externalStore=storage.openPrefs(name, 0);

                        }

                    }else {
                        // Normal mode: the larger "t" wins and ties push internal over external.
                        // Example: internal t=5000, external t=3000 copies internal to external.
                        // Because "t" and "t2" are ordinary keys, the copy carries the stamps
                        // along, so at the next start both sides read equal.
                        if (internalTs > externalTs) {
                            copyToExternal(internalPrefs, externalStore);
                            externalStore=storage.openPrefs(name, 0);
                        } else if (internalTs < externalTs) {
                            copyToInternal(externalStore, internalPrefs);
                            internalPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
                        } else if (internalTs == externalTs) {
                            copyToExternal(internalPrefs, externalStore);
                            externalStore=storage.openPrefs(name, 0);
                        }
                    }

                } catch (Exception ex) {

                }
            }
        }

        // Matching non-zero stamps mean both stores are already in sync
        if (internalTs==externalTs && internalTs!=0){
            return;
        }

        // Reached when the stamps differ or are both 0, including when no external store was
        // opened (externalTs stays 0). The stamps are not re-read after a copy, so the 5000 vs
        // 3000 example still gets here and both sides receive a fresh "t2".
        long currentTime=System.currentTimeMillis();

        // && binds tighter than ||: in external-primary mode only a pair with both "t2" stamps at
        // 0 is stamped, and existing stamps are left as they are.
        if (!externalPrimary || externalPrimary && (internalTs==0 && externalTs ==0)) {
            if (internalPrefs != null) {
                SharedPreferences.Editor editor = internalPrefs.edit();
                editor.putLong("t2", currentTime);
                editor.commit();
            }

            try {
                if (externalStore != null) {
                    // Wrapped in try so a failed cast or write does not abort construction after
                    // the internal stamp was already committed.
                    ExternalStore.PrefsFile.Batch editor = (ExternalStore.PrefsFile.Batch) ((ExternalStore.PrefsFile) externalStore).edit();
                    editor.putLong("t2",currentTime);
                    editor.commit();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds <external root>/<dirName> and ignores the mkdirs result. It also stores the result in
     * the storage field, which commit() relies on to reopen the store later. Returns null only
     * when the root directory is null.
     */
    public final ExternalStore createStorage(String dirName) {
        File rootPath  = Environment.getExternalStorageDirectory();
        File toPath = null;
        if (rootPath != null) {
            toPath = new File(String.format("%s%s%s", rootPath.getAbsolutePath(), File.separator, dirName));
            if (!toPath.exists()) {
                toPath.mkdirs();
            }
        }
        if (toPath != null) {
            storage = new ExternalStore(toPath.getAbsolutePath());
            return storage;
        }
        return null;

    }

    /**
     * Returns false if either editor reports a failed commit, and true when nothing is pending.
     */
    public boolean commit() {
        boolean success = true;
        long currentTime=System.currentTimeMillis();

        if (internalEditor !=null) {
            // "t" is advanced only in normal mode, which is the stamp the constructor compares on
            // the next start.
            if (externalPrimary) {
                // Do Nothing
            } else if (internalPrefs != null) {
                internalEditor.putLong("t", currentTime );
            }
            if (!internalEditor.commit()) {
                success = false;
            }
        }
        
        // Reopens by name after the commit so the field is fetched again for later reads and
        // copies.
        if (internalPrefs != null && mContext != null){
            internalPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        String externalState = Environment.getExternalStorageState();

        if (!CommonUtils.isEmpty(externalState)) {
            if (externalState.equals(Environment.MEDIA_MOUNTED)) {
                // Covers media that became mounted after construction: creates the folder, opens
                // the store and does a full copy in the mode's direction. In external-primary mode
                // the internal store is replaced by external content, including edits committed
                // just above. The fresh editor then collects later puts.
                if (externalStore==null){
                    ExternalStore tmpInfo = createStorage(folderName);

                    if (tmpInfo != null) {
                        externalStore = tmpInfo.openPrefs(prefsName, 0);
                        if (!externalPrimary){
                            copyToExternal(internalPrefs,externalStore);
                        }else{
                            copyToInternal(externalStore,internalPrefs);
                        }
                        externalEditor = ((ExternalStore.PrefsFile) externalStore).edit();

                    }
                }else{
                    if (externalEditor!=null){
                        if (!((ExternalStore.PrefsFile.Batch)externalEditor).commit()){
                            success=false;
                        }
                    }
                }
            }

            // Reload the external store so it reflects the latest data
            if (externalState.equals(Environment.MEDIA_MOUNTED) || (externalState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalStore!=null) ) {
                try {
                    if (storage != null) {
                        externalStore = storage.openPrefs(prefsName, 0);
                    }
                } catch (Exception ex) {

                }
            }
        }

        return success;
    }


    /**
     * The external editor is created only when the constructor saw writable media. The final check
     * can trigger commit(), flushing edits queued so far before the caller adds its own.
     */
    public final void openEditors() {
        if (internalEditor == null && internalPrefs != null) {
            internalEditor = internalPrefs.edit();
        }
        if (externalWritable && externalEditor == null) {
            if (externalStore != null) {
                externalEditor = ((ExternalStore.PrefsFile) externalStore).edit();
            }
        }

        verifyExternalFile();
    }

    /**
     * Returns false without committing when there is no external store. When the store's file is
     * missing it calls commit(), which flushes both pending editors.
     */
    public final boolean verifyExternalFile(){
        boolean result = false;
        if (externalStore != null) {
            File argFile = ((ExternalStore.PrefsFile) externalStore).file;
            if (argFile != null) {
                File dbFile = new File(argFile.getAbsolutePath());
                result = dbFile.exists();
            }
            if (!result) {
                commit();
            }
        }
        return result;
    }

    /**
     * Full replace: clears the target, then writes only String, Integer, Long, Float and Boolean
     * values, so string sets are dropped. A separate Batch is used, so edits pending in
     * externalEditor are not included.
     */
    public final void copyToExternal(SharedPreferences intPrefs, PrefsStore extPrefs){
        if (intPrefs==null || extPrefs==null){
            return;
        }

        ExternalStore.PrefsFile prefsFile = (ExternalStore.PrefsFile) extPrefs;
        ExternalStore.PrefsFile.Batch editor = prefsFile.new Batch();

        Map<String,?> keys = intPrefs.getAll();
        editor.clear();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            if (val instanceof String){
                editor.putString(key,(String) val);
            } else if (val instanceof Integer){
                editor.putInt(key,(Integer) val);
            } else if (val instanceof Long){
                editor.putLong(key,(Long) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            } else if (val instanceof Boolean){
                editor.putBoolean(key,(Boolean) val);
            }
        }
        editor.commit();

    }

    /**
     * Mirror of copyToExternal in the other direction, with the same type filter; the commit
     * result is ignored.
     */
    public final void copyToInternal(PrefsStore extPrefs, SharedPreferences intPrefs){
        if (extPrefs==null || intPrefs==null){
            return;
        }

        SharedPreferences.Editor editor = intPrefs.edit();

        if (editor==null){
            return;
        }

        editor.clear();

        Map<String,?> keys = ((ExternalStore.PrefsFile)extPrefs).getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            if (val instanceof String){
                editor.putString(key,(String) val);
            } else if (val instanceof Integer){
                editor.putInt(key,(Integer) val);
            } else if (val instanceof Long){
                editor.putLong(key,(Long) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            } else if (val instanceof Boolean){
                editor.putBoolean(key,(Boolean) val);
            }
        }

        editor.commit();

    }

    /**
     * Returns "" when the key is absent from both stores. An internal value of "" falls through to
     * the external store, so an empty internal value cannot hide a non-empty external one.
     */
    public String getString(String key){
        verifyExternalFile();
        if (internalPrefs!=null){
            String result = internalPrefs.getString(key,"");
            if (!CommonUtils.isEmpty(result)){
                return result;
            }
        }
        if (externalStore != null) {
            String result=((ExternalStore.PrefsFile)externalStore).getString(key,"");
            return result;
        }
        return "";
    }

    /**
     * Only queues the change in both editors; nothing persists until commit(). Empty keys are
     * ignored.
     */
    public void putString(String key,String val){
        if (CommonUtils.isEmpty(key) || key.equals("t")){
            // "t" is reserved for the commit timestamp
            return;
        }
        openEditors();

        if (internalEditor!=null) {
            internalEditor.putString(key,val);
        }

        if (externalEditor!=null) {
            ((ExternalStore.PrefsFile.Batch)externalEditor).putString(key, val);
        }
    }

    /**
     * Queues removal in both editors; like putString it takes effect at commit() and ignores empty
     * or reserved keys.
     */
    public void remove(String key){
        if (CommonUtils.isEmpty(key) || key.equals("t")){
            // "t" is reserved for the commit timestamp
            return;
        }
        openEditors();

        if (internalEditor!=null) {
            internalEditor.remove(key);
        }

        if (externalEditor!=null) {
            ((ExternalStore.PrefsFile.Batch)externalEditor).remove(key);
        }
    }


}
