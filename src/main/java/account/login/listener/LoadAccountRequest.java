/*
 * Marker type for the argument that loadAccount accepts; it declares no methods.
 */
package account.login.listener;

public interface LoadAccountRequest {
}
