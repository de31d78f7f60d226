/*
 * Reports whether a theme extraction succeeded; success is false until set.
 */
package com.tormevo.applock.theme3;

public class ExtractResult {

    private boolean success;

    public ExtractResult() {

    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
