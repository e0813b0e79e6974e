/*
 * Persists raw push message strings and reads them back as parsed PushMessage objects. Both
 * methods synchronize on mLock, so a save cannot interleave with a load that refills and reads the
 * reader's shared message cache.
 */
package push.message;

import app.packages.CommonUtils;
import app.push.parse.PushBodyParser;
import app.share.bean.StringBean;
import app.tree.codec.ByteData;
import push.route.traffic.TrafficMessageReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushMessageStore {
    public final Object mLock = new Object();
    public TrafficMessageReader store;
    public PushBodyParser parser;
    public PushMessageStore(TrafficMessageReader store, PushBodyParser parser) {
        this.store = store;
        this.parser = parser;
    }
    public void saveMessage(String json) {
        synchronized (mLock) {
            store.saveString("datapushnotifydata", json, 50);
        }//lock
    }
    public List<PushMessage> loadMessages() {
        synchronized (mLock) {
            TrafficMessageReader store = this.store;
            // Refills messageCache from the saved entry before reading it, so each load reflects
            // the latest save.
            store.parseCached("datapushnotifydata", store.messageCache);
            // 取出缓存中非空的消息串
            List<String> datas = new ArrayList<>();
            for (StringBean bean : store.messageCache.getStrings()) {
                if (bean != null) {
                    ByteData string = bean.string;
                    String data;
                    if (string == null) {
                        data = null;
                    } else {
                        data = string.toString();
                    }
                    // Null beans, null strings and empty strings are skipped before parsing.
                    if (CommonUtils.isNotEmpty(data)) {
                        datas.add(data);
                    }//if
                }//if
            }//for
            if(datas.isEmpty()) {
                // The returned empty list is immutable, so callers must not add to it.
                return Collections.emptyList();
            } else {
                List<PushMessage> msgs = new ArrayList<>();
                for (String data : datas) {
                    PushMessage message = parser.parse(data);
                    // Strings the parser returns null for are dropped, so the result can be
                    // shorter than the cached entries.
                    if(message != null) {
                        msgs.add(message);
                    }//if
                }//for
                return msgs;
            }//if
        }//lock
    }
}
