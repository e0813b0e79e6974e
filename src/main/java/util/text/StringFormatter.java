/*
 * Small string-building helpers. Factories start a StringBuilder from one to three strings, and
 * appenders add values to a caller's builder in argument order. Finishers append and return the
 * built String, and two helpers make one- or two-entry HashMaps. A null String part is written as
 * "null" by append and by concatenation. The builder constructors instead throw on a null start.
 * putText and applyTextColor each check one argument and raise a NullPointerException that names
 * the expression the caller passes.
 */
package util.text;

import android.widget.RemoteViews;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import push.notification.NotificationTextColors;

/**
 * StringBuilder and String helpers: each appends its arguments in the order given.
 */
public class StringFormatter {

    /**
     * Each of the six one-argument factories returns a fresh builder holding start; they differ
     * only by name.
     */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newJsonBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder builderOfPair(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder builderOfParts(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /** The indent, then the content. */
    public static StringBuilder indent(String content, String indent) {
        // Indent comes first: indent("x", "  ") gives "  x".
        return new StringBuilder(indent).append(content);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatParts(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatValue(String first, Object value) {
        // value goes through String.valueOf, so concatValue("id=", null) gives "id=null".
        return first + value;
    }

    public static String concatInt(String first, int value) {
        return first + value;
    }

    /** Ends a message with the parser's position, as "... at: <position>". */
    public static String withPosition(XmlPullParser parser, StringBuilder builder) {
        // The builder is changed in place and its whole content is returned, ending with the
        // position the parser reports at the time of the call.
        return builder.append(parser.getPositionDescription()).toString();
    }

    /**
     * Nothing is inserted between the parts, so separators must come in as arguments: appendAll(b,
     * "a", ',', "b") adds "a,b".
     */
    public static void appendAll(StringBuilder builder, String value, char end, String next) {
        builder.append(value).append(end).append(next);
    }

    public static void appendField(StringBuilder builder, String value, String end, String nextKey) {
        builder.append(value).append(end).append(nextKey);
    }

    /**
     * With separator "&", key "k", equals "=" and value 3, this adds "&k=3".
     */
    public static void appendParam(StringBuilder builder, String separator, String key, String equals, Object value) {
        builder.append(separator).append(key).append(equals).append(value);
    }

    public static void appendThree(StringBuilder builder, Object first, Object second, Object third) {
        builder.append(first).append(second).append(third);
    }

    public static void appendFour(StringBuilder builder, Object first, Object second, Object third, Object fourth) {
        builder.append(first).append(second).append(third).append(fourth);
    }

    /**
     * appendAndBuild, buildString, join and format behave alike. Each changes the caller's builder
     * and returns its full content, so the builder still holds the appended text afterwards.
     */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String buildString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String format(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String finishString(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String finishJson(StringBuilder builder, Object value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static HashMap<String, String> newMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static HashMap<String, String> newMap(String firstKey, String firstValue, String secondKey, String secondValue) {
        // The second pair is put after the first, so if the two keys are equal, the map keeps
        // secondValue.
        HashMap<String, String> map = newMap(firstKey, firstValue);
        map.put(secondKey, secondValue);
        return map;
    }

    public static HashMap<String, String> createMap(String key, String value) {
        return newMap(key, value);
    }

    /** Puts the view's text under key; the view named by expression must be there. */
    public static void putText(TextView view, String expression, Map<String, String> map, String key) {
        // The check comes before any use, so the failure names the missing view and the map is
        // left untouched.
        if (view == null) {
            throw new NullPointerException(expression + " must not be null");
        }
        map.put(key, view.getText().toString());
    }

    /** Gives the remote text view the notification text colour that attrs read from the system. */
    public static void applyTextColor(NotificationTextColors attrs, String expression, RemoteViews views, int viewId) {
        if (attrs == null) {
            throw new NullPointerException(expression + " must not be null");
        }
        // The colour is read from attrs at this call and recorded in views for viewId.
        views.setTextColor(viewId, attrs.getTextColor());
    }
}
