package net.talletra.data;

import java.io.Serializable;

/**
 * The error body of a finished request, sent across processes as a Serializable.
 */
public class ResponseBody implements Serializable {
    private static final long serialVersionUID = 1L;
}
