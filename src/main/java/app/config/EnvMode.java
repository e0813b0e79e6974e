/*
 * Environment modes with integer codes, converted from an int by valueOf and read or overwritten
 * through the getter and setter.
 */
package app.config;

public enum EnvMode {
    ONLINE(0), PREPARE(1), TEST(2);

    public int envMode;

    EnvMode(int envMode) {
        this.envMode = envMode;
    }

    /**
     * Codes 1 and 2 map to PREPARE and TEST; any other value, such as 7 or -1, falls back to
     * ONLINE.
     */
    public static EnvMode valueOf(int envMode) {
        EnvMode mode;
        switch ((envMode)) {
            case 1:
                mode = PREPARE;
                break;
            case 2:
                mode = TEST;
                break;
            default:
                mode = ONLINE;
        }
        return mode;
    }

    public int getEnvMode() {
        return envMode;
    }

    public void setEnvMode(int envMode) {
        this.envMode = envMode;
    }
}
