/*
 * Starts the main process's IPC service as the system would and checks which receivers
 * MessageCenter then holds for MainProcess.
 */
package app.feed.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ipc.message.MessageCenter;
import app.ipc.message.ProcessBusinessReceiver;

import com.uc.vidchat.business.process.main.MainIpcService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainProcessTest {
    /**
     * The main process's IPC service, created as the system creates it, registers
     * MainProcess's push, CMS and account receivers under descriptor id 0.
     */
    @Test
    public void ipcServiceRegistersTheReceivers() {
        // create() runs only the service's onCreate; no bind or start command is issued.
        Robolectric.buildService(MainIpcService.class).create();
        MainProcess process = MainProcess.getInstance();
        Set<String> names = new HashSet<>();
        for (ProcessBusinessReceiver receiver : MessageCenter.getInstance().receiversOf(process)) {
            names.add(receiver.getClass().getSimpleName());
        }
        // containsAll lets other receivers be present as well; the failure message lists the
        // simple class names that were found.
        assertTrue(names.toString(), names.containsAll(Set.of("PushMainHandler", "CmsService", "AccountPresenter")));
        assertEquals(0, MainProcess.getDescriptor().getId());
    }
}
