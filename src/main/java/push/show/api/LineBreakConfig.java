package push.show.api;

/**
 * Line break modes: truncate with an ellipsis, or continue on the next line.
 */
public interface LineBreakConfig {
    public enum LineBreakMode {
        ellipsis,
        nextLine
    }//enum
}
