package net.valsarex.util;

/**
 * Text for the network channel's own negative status codes, else the HTTP reason.
 */
public class StatusText {

    public static String getMessage(int code) {
        switch (code) {
            case -201:
                return "no response";
            case -202:
                return "request timeout";
            case 200:
                return "OK";
            case 404:
                return "Not Found";
            case 500:
                return "Internal Server Error";
            default:
                return code < 0 ? "network error " + code : "HTTP " + code;
        }
    }
}
