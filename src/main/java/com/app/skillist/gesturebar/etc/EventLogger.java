package com.app.skillist.gesturebar.etc;

/**
 * Both arguments are ignored, null included, so callers can log without any checks.
 */
public class EventLogger {

    // Does nothing in this build
    public static final void logEvent(String action, String label) {
    }
}
