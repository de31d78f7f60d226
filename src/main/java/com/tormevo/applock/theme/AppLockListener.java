package com.tormevo.applock.theme;

/**
 * Callbacks for start, progress, the downloaded archive's path once the theme is stored, completion
 * and errors.
 */
public interface AppLockListener {
    public void onStart();
    public void onProgress(int progress);
    public void onSelect(String path);
    public void onDone();
    public void onError(String msg);
}
