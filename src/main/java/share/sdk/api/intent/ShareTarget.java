/*
 * Table entry mapping a package name to the sender class used for it.
 */
package share.sdk.api.intent;

public class ShareTarget {

    public String  packageName;
    public Class   cls;

    public ShareTarget(String name, String packageName, Class cls) {
        this.packageName = packageName;
        this.cls = cls;
    }
}
