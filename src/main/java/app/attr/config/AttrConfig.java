/*
 * Holds mutable global flags and the service endpoint URL.
 */
package app.attr.config;

public class AttrConfig {

    public static boolean isDebug = false;

    public static boolean isTestEnv = false;

    public static String endpointUrl = "https://attr.service.example";

}
