package app.entry;

/**
 * How the app was entered this session (entry1: the channel such as "desk", entry2: the detail),
 * sent with every analytics record.
 */
public final class EntrySource {
    public static final Companion Companion = new Companion();

    public static String entry1 = "";

    public static String entry2 = "";

    public static final class Companion {
    }
}
