/*
 * Checks SyncResponse as a binder stub. Raw transactions block until onResponse supplies the
 * result from another thread, and the config timeout turns a result that never comes into a
 * RemoteException.
 */
package app.net.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.RemoteException;

import app.net.repeat.RequestConfig;

import net.talletra.api.NetworkInfo2;
import net.talletra.data.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The out-of-process channel's sync response: binder callers wait for the listener's result. */
@RunWith(RobolectricTestRunner.class)
public class SyncResponseTest {
    /**
     * Interface token written at the start of each request parcel, ahead of any arguments, as the
     * stub's onTransact expects.
     */
    private static final String TOKEN = "anetwork.channel.aidl.Connection";

    private static NetworkInfo2 result(int code) {
        return new NetworkInfo2() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getDesc() {
                return null;
            }

            @Override
            public ResponseBody getError() {
                return null;
            }
        };
    }

    /**
     * Runs one transaction code straight through onTransact and rewinds both parcels. It then
     * rethrows any exception the stub wrote into the reply, so the caller reads only a successful
     * result.
     */
    private static Parcel transact(SyncResponse response, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(TOKEN);
        data.setDataPosition(0);
        assertTrue(response.onTransact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void aBinderCallerGetsTheStatusAndItsTextOnceTheResponseArrives() throws Exception {
        SyncResponse response = new SyncResponse(new RequestConfig("seq1"));
        // The result arrives on another thread, so the transactions below must wait for it rather
        // than read an unset state.
        new Thread(() -> response.onResponse(result(404), null)).start();

        // Code 2 returns the status and code 3 its standard reason phrase, so 404 gives "Not
        // Found"; code 5 returns an int that is 0 here.
        assertEquals(404, transact(response, 2).readInt());
        assertEquals("Not Found", transact(response, 3).readString());
        assertEquals(0, transact(response, 5).readInt());
    }

    @Test
    public void aResponseThatNeverComesTimesOutAfterEveryTry() {
        RequestConfig config = new RequestConfig("seq2");
        // A 50 ms timeout keeps the test short; once its tries run out, the getter throws with the
        // message checked below.
        config.timeout = 50;
        SyncResponse response = new SyncResponse(config);
        try {
            response.getStatusCode();
            fail();
        } catch (RemoteException e) {
            assertEquals("wait time out", e.getMessage());
        }
    }
}
