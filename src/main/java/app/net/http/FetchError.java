/*
 * Carries a fetch failure's public code and message; toString renders them as "code : 3 msg :
 * timeout".
 */
package app.net.http;

public class FetchError {
    public int errorCode;
    public String message;

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("code : ");
        sb.append(errorCode);
        sb.append(" msg : ");
        sb.append(message);
        return sb.toString();
    }
}
