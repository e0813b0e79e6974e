package net.valsarex.policy;

/**
 * Holds the one connection policy of the network layer.
 */
public class PolicyCenter {
    private static final PolicyImpl instance = new PolicyImpl();

    public static PolicyImpl getInstance() {
        return instance;
    }
}
