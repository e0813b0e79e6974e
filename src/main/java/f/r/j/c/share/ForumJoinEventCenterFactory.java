/*
 * Supplies the initializer for ForumJoinEventCenter's lazy singleton. invoke builds a new center
 * on every call, and the Lazy holder keeps only the first result.
 */
package f.r.j.c.share;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ForumJoinEventCenterFactory extends Lambda<ForumJoinEventCenter> implements Function0<ForumJoinEventCenter> {
    public static final ForumJoinEventCenterFactory INSTANCE = new ForumJoinEventCenterFactory();

    public ForumJoinEventCenterFactory() {
        super(0);
    }

    @Override
    public final ForumJoinEventCenter invoke() {
        return new ForumJoinEventCenter(null);
    }
}
