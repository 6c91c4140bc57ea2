/*
 * The private constructor means results are made only through success and failure. A success
 * carries a path and a null error; a failure carries an error and a null path. Callers should test
 * isSuccess and not which field is null.
 */
package com.lorrenia.quasato.controller;

/** How composing a recording ended: the file it made, or why it failed. */
public class ComposeResult {

    private final boolean success;
    private final String path;
    private final String error;

    private ComposeResult(boolean success, String path, String error) {
        this.success = success;
        this.path = path;
        this.error = error;
    }

    public static ComposeResult success(String path) {
        return new ComposeResult(true, path, null);
    }

    /**
     * The error text is stored as given, including null.
     */
    public static ComposeResult failure(String error) {
        return new ComposeResult(false, null, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPath() {
        return path;
    }

    public String getError() {
        return error;
    }
}
