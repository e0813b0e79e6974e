/*
 * Job service whose base class gets the CollapsedProcess singleton as the process context it runs
 * against.
 */
package com.uc.vidchat.business.process.collapsed;

import com.uc.processmodel.AbstractJobService;

import app.ipc.message.ProcessManagerBase;
import app.process.collapsed.CollapsedProcess;

public class CollapsedJobService extends AbstractJobService {
    @Override
    public ProcessManagerBase getProcessContext() {
        return CollapsedProcess.getInstance();
    }
}
