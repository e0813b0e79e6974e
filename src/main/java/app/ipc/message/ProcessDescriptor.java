/*
 * Describes a process for routing: an id plus the classes of its process manager, IPC service and
 * job service, with their names kept as strings. Instances come from ProcessDescriptorBuilder.
 * Equality and hashing use only the process manager class name, so descriptors built separately
 * for the same manager class compare equal.
 */
package app.ipc.message;

import com.uc.processmodel.AbstractIpcService;
import com.uc.processmodel.AbstractJobService;

import java.io.Serializable;

import util.text.StringFormatter;

/**
 * 标记一个进程信息
 */
public class ProcessDescriptor implements Serializable {
    public static final long serialVersionUID = -3002317801171568755L;

    /**
     * Must be non-negative, which build enforces; ProcessClient shifts it left 16 bits into an
     * alarm job id.
     */
    public short mId;
    public Class<? extends AbstractIpcService> mClzIpcService;
    public Class<?> mClzJobService;
    public Class<? extends ProcessManagerBase> mClzProcess;

    /**
     * Derived from the classes at construction and null when a class was not set; ProcessClient
     * keys its connections by the IPC service name.
     */
    public String mProcessClzName;
    public String mIpcServiceName;
    public String mJobServiceName;

    /**
     * Copies the id and classes from the builder and derives each name, which is null when its
     * class is null.
     */
    public ProcessDescriptor(ProcessDescriptorBuilder descriptorBuilder, DescriptorMarker marker) {
        this.mId = descriptorBuilder.mId;
        this.mProcessClzName = descriptorBuilder.mClzProcess == null ? null : descriptorBuilder.mClzProcess.getName();
        this.mClzProcess = descriptorBuilder.mClzProcess;
        this.mIpcServiceName = descriptorBuilder.mClzIpcService == null ? null : descriptorBuilder.mClzIpcService.getName();
        this.mClzIpcService = descriptorBuilder.mClzIpcService;
        this.mJobServiceName = descriptorBuilder.mClzJobService == null ? null : descriptorBuilder.mClzJobService.getName();
        this.mClzJobService = descriptorBuilder.mClzJobService;
    }

    public Class<? extends AbstractIpcService> getClzIpcService() {
        return this.mClzIpcService;
    }

    public Class<?> getClzJobService() {
        return this.mClzJobService;
    }

    public Class<? extends ProcessManagerBase> getClzProcess() {
        return this.mClzProcess;
    }

    public short getId() {
        return this.mId;
    }

    public String getIpcServiceName() {
        return this.mIpcServiceName;
    }

    public String getJobServiceName() {
        return this.mJobServiceName;
    }

    public String getProcessClzName() {
        return this.mProcessClzName;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringFormatter.newBuilder("ProcessDescriptor{mId=");
        builder.append(mId);
        builder.append(", mProcessClzName='");
        StringFormatter.appendAll(builder, mProcessClzName, '\'', ", mIpcServiceName='");
        StringFormatter.appendAll(builder, mIpcServiceName, '\'', ", mJobServiceName='");
        return builder.append(mJobServiceName).append('\'').append('}').toString();
    }

    /**
     * Two descriptors are equal only when both have a non-null process class name and the names
     * match. The id and service classes play no part, and a null name never matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ProcessDescriptor)) {
            return false;
        }

        ProcessDescriptor descriptor = (ProcessDescriptor)obj;
        if( descriptor.getProcessClzName() == null || getProcessClzName() == null ){
            return false;
        }

        return descriptor.getProcessClzName().equals(getProcessClzName());
    }

    /**
     * Hashes the same name that equals compares, with 0 for a null name, so equal descriptors
     * share a hash.
     */
    @Override
    public int hashCode() {
        return getProcessClzName() == null ? 0 : getProcessClzName().hashCode();
    }

    public static class ProcessDescriptorBuilder {
        /**
         * -1 means unset; build throws an Error until a non-negative id is assigned.
         */
        public short mId = -1;
        public Class<? extends AbstractIpcService> mClzIpcService;
        public Class<?> mClzJobService;
        public Class<? extends ProcessManagerBase> mClzProcess;

        public ProcessDescriptor build() {
            if (mId < 0) {
                throw new Error("ProcessDescriptor id must set and not negative");
            }

            return new ProcessDescriptor(this, null);
        }

        /**
         * Accepts only a class whose direct superclass is AbstractJobService; a null class or a
         * deeper subclass throws.
         */
        public ProcessDescriptorBuilder setJobServiceClass(Class<?> clzJobService) {
            if (!clzJobService.getSuperclass().equals(AbstractJobService.class)) {
                throw new RuntimeException("Must extends AbstractJobService");
            } else {
                this.mClzJobService = clzJobService;
                return this;
            }
        }
    }
}
