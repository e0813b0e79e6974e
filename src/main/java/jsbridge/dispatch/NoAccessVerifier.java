package jsbridge.dispatch;

/**
 * Rejects every request; used when no access checker is registered.
 */
public final class NoAccessVerifier implements JsBridgeRegistry.AccessChecker {

    public static final NoAccessVerifier INSTANCE = new NoAccessVerifier();

    private NoAccessVerifier() {
    }

    @Override
    public final boolean isAllowed(JsRequest request) {
        // A registered checker is required; without one, every bridge request is refused.
        return false;
    }
}
