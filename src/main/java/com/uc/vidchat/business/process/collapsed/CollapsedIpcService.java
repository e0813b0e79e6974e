/*
 * IPC service whose base class gets the CollapsedProcess singleton as the process context it runs
 * against.
 */
package com.uc.vidchat.business.process.collapsed;

import com.uc.processmodel.AbstractIpcService;

import app.ipc.message.ProcessManagerBase;
import app.process.collapsed.CollapsedProcess;

public class CollapsedIpcService extends AbstractIpcService {

    @Override
    public ProcessManagerBase getProcessContext() {
        return CollapsedProcess.getInstance();
    }
}
