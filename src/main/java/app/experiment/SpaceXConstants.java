/*
 * Holds the SpaceX SDK's string constants: the scenario name, the two scenario ids that
 * SpaceXExperimentManager chooses between, and the DynamicConfig keys read during SDK setup. Each
 * static getter returns its matching field.
 */
package app.experiment;

public final class SpaceXConstants {
    public static final String KEY_USER_ID ="user_id";
    public static final String SCENARIO_NAME = "YOUR_SPACEX_APP";
    /**
     * getExperimentMap uses this id when SpacexEnv does not report expEnabled, and "49" when it
     * does.
     */
    public static final String SCENARIO_ID_PRIMARY = "24";
    public static final String SCENARIO_ID_SECONDARY = "49";
    /**
     * Read as a boolean that defaults to false and becomes the SDK config's expEnabled.
     */
    public static final String ENABLE_DEV_KEY ="enable_spacex_dev";
    public static final String SDK_SWITCH_KEY ="spacex_sdk_switch";
    public static final String SDK_HOST_KEY ="spacex_sdk_host";
    public static final String getUserIdKey() {
        return KEY_USER_ID;
    }

    public static final String getScenarioName() {
        return SCENARIO_NAME;
    }

    public static final String getScenarioIdPrimary() {
        return SCENARIO_ID_PRIMARY;
    }

    public static final String getScenarioIdSecondary() {
        return SCENARIO_ID_SECONDARY;
    }

    public static final String getEnableDevKey() {
        return ENABLE_DEV_KEY;
    }

    public static final String getSdkSwitchKey() {
        return SDK_SWITCH_KEY;
    }

    public static final String getSdkHostKey() {
        return SDK_HOST_KEY;
    }
}
