package attr.activate.task;

import static org.junit.Assert.assertEquals;

import app.attr.AttrManager;
import app.attr.AttrServer;
import app.attr.core2.AttrCache;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events that fail to send are kept in the SDK's config for a batch upload at the next start. */
@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {
    static final String SAVED_EVENTS = "76266648360d0f74e07284ec4949359e";

    /** With the server down, the kept events' batch and then a new event fail: both old and new stay kept. */
    @Test
    public void keptEventsOutliveAFailedBatchAndAFailedSend() throws Exception {
        AttrServer.replies = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(503);
            }
        };
        AttrCache store = AttrManager.SingletonHolder.INSTANCE.configStore;
        store.putValue(SAVED_EVENTS, new JSONArray().put(new JSONObject().put("event_code", "kept")).toString());
        EventUploader uploader = new EventUploader(AttrManager.SingletonHolder.INSTANCE.eventLogger.info);
        uploader.restoreEvents();
        new EventUploadTask(uploader, "new", "log", "type", 1L).run();

        assertEquals(2, AttrServer.requests.size());
        JSONArray kept = new JSONArray((String) store.cache.get(SAVED_EVENTS));
        assertEquals(2, kept.length());
        assertEquals("kept", kept.getJSONObject(0).getString("event_code"));
        assertEquals("new", kept.getJSONObject(1).getString("event_code"));
    }
}
