/*
 * Job service for the resident process that links AbstractJobService to the ResidentProcess
 * manager and adds no behavior of its own.
 */
package cn.uc.com.pushchannel.resident;

import com.uc.processmodel.AbstractJobService;

import push.channel.monitor.ResidentProcess;

import app.ipc.message.ProcessManagerBase;

public class ResidentJobService extends AbstractJobService {
    @Override
    public ProcessManagerBase getProcessContext() {
        return ResidentProcess.getInstance();
    }
}
