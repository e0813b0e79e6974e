/*
 * Checks that a notification-delete broadcast carrying a bundled Message2 is forwarded by the
 * manifest's receiver onto the inter-process message bus and handed to a recorder in the collapsed
 * process. The bus singletons are reset and both IPC services set up first, so the run builds its
 * bus afresh against this test's application. Three broadcasts go out and only one carries a valid
 * message. After the loopers are drained, exactly that one delivery must be recorded, with its id
 * and content intact.
 */
package com.uc.vidchat.business.push.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.feed.proto.MainProcess;
import app.ipc.message.Message2;
import app.ipc.message.MessageBusTest;
import app.ipc.message.handler.MessageCacheManager;
import app.ipc.message.MessageCenter;
import app.ipc.message.MessageDispatcher;
import app.ipc.message.ProcessClient;
import app.process.collapsed.CollapsedProcess;

import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;
import com.uc.vidchat.business.process.main.MainIpcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broadcast a dismissed notification sends reaches the message bus through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushProxyReceiverTest {

    @Test
    public void deleteBroadcastIsForwardedToItsHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Static singletons outlive a test within the same JVM; clearing them makes the
        // getInstance() calls below build new ones for this run.
        MessageCenter.sInstance = null;
        MessageDispatcher.sInstance = null;
        MessageCacheManager.sInstance = null;
        ProcessClient.sInstance = null;
        MainProcess.sInstance = null;
        CollapsedProcess.sInstance = null;
        ProcessClient.getInstance().init(app, null, null);
        // Both services are created so a message addressed to either process has a host to arrive
        // at.
        Robolectric.setupService(MainIpcService.class);
        Robolectric.setupService(CollapsedIpcService.class);
        MessageBusTest.Recorder recorder = new MessageBusTest.Recorder(CollapsedProcess.getInstance());
        CollapsedProcess.getInstance().addReceiver(recorder);

        // Message id 412 goes from the main process to the collapsed one; the service filter
        // limits its delivery to Recorder receivers.
        Message2 message = Message2.obtainBusinessMessage((short) 412, MainProcess.getDescriptor(), CollapsedProcess.getDescriptor());
        message.getContent().putString("push_content", "{}");
        message.putServiceFilter(MessageBusTest.Recorder.class);
        // The message travels as a Bundle under buildin_key_pmessage, the key the receiver reads.
        Intent deleted = new Intent("com.uc.intent.action.app.delete").setPackage(app.getPackageName())
                .putExtra("buildin_key_pmessage", message.toBundle());
        app.sendBroadcast(deleted);
        // A broadcast without a message, or with something else under the key, is dropped.
        app.sendBroadcast(new Intent("com.uc.intent.action.app.delete").setPackage(app.getPackageName()));
        // Here the extra under that key is an Intent, not a message bundle, so it must be ignored.
        app.sendBroadcast(new Intent("com.uc.intent.action.app.delete").setPackage(app.getPackageName())
                .putExtra("buildin_key_pmessage", deleted));
        // Delivery hops between the main looper and each process's handler looper; repeating the
        // three idles lets a post made from one looper into another run on a later round.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(MainProcess.getInstance().getHandler().getLooper()).idle();
            shadowOf(CollapsedProcess.getInstance().getHandler().getLooper()).idle();
        }

        // Only the first broadcast may produce a delivery.
        assertEquals(1, recorder.got.size());
        assertEquals(412, recorder.got.get(0).getId());
        assertEquals("{}", recorder.got.get(0).getContent().getString("push_content"));
    }
}
