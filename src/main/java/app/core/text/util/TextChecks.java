package app.core.text.util;

/** Text checks that the bindings' expressions call. */
public final class TextChecks {
    private TextChecks() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
