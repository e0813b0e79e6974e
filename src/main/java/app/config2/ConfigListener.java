/*
 * Declares no methods; DynamicConfig keeps values of this type as its sources.
 */
package app.config2;

public interface ConfigListener {

}
