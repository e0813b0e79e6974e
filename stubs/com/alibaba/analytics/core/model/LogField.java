package com.alibaba.analytics.core.model;

/**
 * Stand-in for the analytics SDK's log field names (not served): the keys under which a hit map
 * carries its page, event id and arguments.
 */
public enum LogField {
    PAGE,
    EVENTID,
    ARG1,
    ARG2,
    ARG3,
    ARGS
}
