/*
 * Opens a loopback ServerSocket on a free port for each test and points a ProfileEditViewModel,
 * built on a SessionCenter named "test", at that address. Each test then drives start to connect
 * sessions and reads the results from the request's sessionPool, sessionStat and PolicyCenter's
 * fail counts. The pool keeps one session per connection, ordered by kind. A session closed with
 * true is reopened in the background, and one closed with false is only removed.
 */
package net.valsarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.uc.vidchat.Await.until;

import net.valsarex.entity.ConnectionType.Kind;
import net.valsarex.policy.PolicyCenter;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sessions of one host: pooled once connected, ordered by kind, reopened when a pooled one is lost. */
@RunWith(RobolectricTestRunner.class)
public class SessionPoolTest {
    private ServerSocket server;
    private ProfileEditViewModel request;

    @Before
    public void setUp() throws IOException {
        // Port 0 makes the system choose a free port. While this socket listens, connects to it
        // can succeed.
        server = new ServerSocket(0);
        request = new ProfileEditViewModel(new SessionCenter("test"), "127.0.0.1:" + server.getLocalPort());
    }

    @After
    public void tearDown() throws IOException {
        // The failure test has already closed the socket, and a second close has no effect.
        server.close();
    }

    @Test
    public void connectedSessionsArePooledOnceInKindOrderAndPickedByKind() {
        request.start(null, Kind.SHORT_LINK, "s1");
        request.start(null, Kind.LONG_LINK, "s2");

        List<Session> sessions = request.sessionPool.getSessions(request);
        assertEquals(2, sessions.size());
        // SHORT_LINK was started first, yet the LONG_LINK session s2 comes first, so the pool
        // orders sessions by kind and not by arrival.
        assertEquals("s2", sessions.get(0).seq);
        assertSame(sessions.get(1), request.sessionPool.getSession(request, Kind.SHORT_LINK));
        assertFalse(request.connecting);

        request.sessionPool.addSession(request, sessions.get(0));
        // Adding a session that is already pooled does not duplicate it.
        assertEquals(2, request.sessionPool.getSessions(request).size());
        sessions.get(0).close(false);
        // With a null kind, the request gets the remaining session. No LONG_LINK session is left
        // after the close(false).
        assertSame(sessions.get(1), request.sessionPool.getSession(request, null));
        assertNull(request.sessionPool.getSession(request, Kind.LONG_LINK));
    }

    @Test
    public void aFailedConnectIsNotPooledAndCountsAgainstTheStrategy() throws IOException {
        int port = server.getLocalPort();
        server.close();
        // An anonymous Strategy gives the test its own instance to key the fail count by.
        request.strategy = new Strategy() {
        };

        request.start(null, Kind.SHORT_LINK, "s1");

        assertTrue(request.sessionPool.getSessionKeys().isEmpty());
        assertEquals(0, request.sessionStat.ret);
        assertEquals(-1, request.sessionStat.errorCode);
        // Fail counts are kept per host and port string, then per strategy instance, so the closed
        // port shows exactly one failure.
        assertEquals(1, (int) PolicyCenter.getInstance().failCounts.get("127.0.0.1:" + port).get(request.strategy));
    }

    @Test
    public void aLostPooledSessionIsReopenedWithItsKindButOneClosedOnRequestIsNot() throws Exception {
        request.start(null, Kind.LONG_LINK, "s1");
        Session lost = request.sessionPool.getSession(request, null);

        lost.close(true);

        // The reopen is asynchronous, so the test polls until a LONG_LINK session appears again.
        until(() -> request.sessionPool.getSession(request, Kind.LONG_LINK) != null);
        Session reopened = request.sessionPool.getSession(request, Kind.LONG_LINK);
        // The reopened session gets a new seq instead of reusing s1.
        assertNotEquals("s1", reopened.seq);
        assertTrue(reopened.seq.startsWith("test."));
        assertEquals(1, request.sessionPool.getSessions(request).size());

        request.pendingClose = true;
        request.start(null, Kind.SHORT_LINK, "s3");
        // start clears pendingClose, and the SHORT_LINK session it opens is not added to the pool.
        assertFalse(request.pendingClose);
        assertEquals(1, request.sessionPool.getSessions(request).size());
    }
}
