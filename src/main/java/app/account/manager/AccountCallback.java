/*
 * Empty interface in the manager package; it declares no methods.
 */
package app.account.manager;

public interface AccountCallback {
}
