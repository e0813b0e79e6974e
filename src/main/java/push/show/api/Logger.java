/*
 * Logging sink with one method per level, each taking a tag and a message.
 */
package push.show.api;

public interface Logger {
    void e(String tag, String msg);
    void w(String tag, String msg);
    void i(String tag, String msg);
    void d(String tag, String msg);
    void v(String tag, String msg);
}
