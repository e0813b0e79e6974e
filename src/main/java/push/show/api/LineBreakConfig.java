package push.show.api;

/**
 * The notification views; line break modes: truncate with an ellipsis, or continue on the next line.
 */
public interface LineBreakConfig {
    LineBreakConfig setContent(android.widget.RemoteViews remoteViews);

    public enum LineBreakMode {
        ellipsis,
        nextLine
    }//enum
}
