package app.update;

/**
 * 上传策略类, 提供多种的上传策略
 */
public enum UpdatePolicy {
    /**
     * 实时上传
     */
    REALTIME,

    /**
     * 批量上传
     */
    BATCH,

    /**
     * 启动的时候上传
     */
    LAUNCH,

    /**
     * 间隔指定时长后上传
     */
    INTERVAL,

    /**
     * 开发者调用接口时上传
     */
    DEVELOPMENT
}
