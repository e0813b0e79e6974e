/*
 * IPC service whose base class gets the MainProcess singleton as its process context.
 */
package com.uc.vidchat.business.process.main;

import com.uc.processmodel.AbstractIpcService;

import app.ipc.message.ProcessManagerBase;

public class MainIpcService extends AbstractIpcService {

    @Override
    public ProcessManagerBase getProcessContext() {
        return app.feed.proto.MainProcess.getInstance();
    }
}
