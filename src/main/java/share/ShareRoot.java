/*
 * Declares an empty public class that holds no state or behaviour.
 */
package share;

public class ShareRoot { }
