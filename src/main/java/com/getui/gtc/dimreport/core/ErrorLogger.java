/*
 * Prints the stack trace of each caught error to standard error; nothing is rethrown or kept.
 */
package com.getui.gtc.dimreport.core;

/**
 * Writes errors that the DIM report code catches to standard error.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable e) {
        e.printStackTrace();
    }
}
