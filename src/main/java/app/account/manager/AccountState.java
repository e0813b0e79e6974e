/*
 * Plain mutable holder for platform id, app key and secret; the constructor sets nothing.
 */
package app.account.manager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AccountState {
    public int platformId;
    public String appKey;
    public String appSecret;

    public AccountState(DefaultConstructorMarker marker) {}
}
