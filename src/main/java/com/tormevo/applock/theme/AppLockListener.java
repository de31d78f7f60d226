package com.tormevo.applock.theme;

/**
 * Callbacks for start, progress, selected packages, completion and errors.
 */
public interface AppLockListener {
    public void onStart();
    public void onProgress(int progress);
    public void onSelect(String path);
    public void onDone();
    public void onError(String msg);
}
