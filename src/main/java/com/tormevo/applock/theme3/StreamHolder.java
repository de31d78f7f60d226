/*
 * Holds one input stream that subclasses fill and callers read; it is null until set.
 */
package com.tormevo.applock.theme3;

import java.io.InputStream;

public abstract class StreamHolder {
    private InputStream stream;

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }
}
