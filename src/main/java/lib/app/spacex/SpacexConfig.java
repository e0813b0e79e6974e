/*
 * Plain settings holder read once by the ExperimentManager constructor into SpacexEnv and
 * ConfigHolder.
 */
package lib.app.spacex;

import lib.app.spacex.api.ConfigStore;

public class SpacexConfig {
    /**
     * 外部配置信息
     */
    public ConfigStore expConfig;

    public String mApplication;
    /**
     * HOST
     */
    public String mHost;
    /**
     * 实验开关
     */
    public boolean expEnabled = false;
}
