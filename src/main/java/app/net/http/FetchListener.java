/*
 * Declares an empty public interface with no methods or constants.
 */
package app.net.http;

public interface FetchListener {
  
}
