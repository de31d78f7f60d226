/*
 * Front-camera utilities for the intruder photo: set up the legacy Camera parameters, work out
 * preview orientation, save the captured bitmap as JPEG, read its EXIF rotation and turn the
 * bitmap upright. Every method catches and logs its own exceptions, so callers get a no-op or a
 * default value instead of a thrown error. A typical path reads the rotation with getExifRotation,
 * passes it to overlayBitmap, then writes the result with saveBitmap.
 */
package com.tormevo.applock.access;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Helpers for the intruder selfie taken with the front camera.
 */
public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();

    /**
     * Stops the preview and releases the camera; null is ignored.
     */
    public static void releaseCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        // Any failure is logged, not thrown; the camera object must not be used again after this
        // call.
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            Log.e(TAG, "releaseCamera: " + e.getMessage());
        }
    }

    /**
     * JPEG pictures, with auto focus when the camera supports it.
     */
    public static void initCamera(Camera camera) {
        // A null camera or a parameter the device rejects lands in the catch block, so the camera
        // keeps whatever parameters it had before.
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(90);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "initCamera: " + e.getMessage());
        }
    }

    /**
     * Degrees for Camera.setDisplayOrientation of the front camera, so the preview is upright for
     * the current screen rotation. The front camera is mirrored, hence the compensation.
     */
    public static int getDisplayRotation(Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        // Stays 0 when the device has no front camera, so the result then depends on the screen
        // rotation alone.
        int orientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = info.orientation;
                break;
            }
        }

        // Example: front sensor orientation 270 with the screen at ROTATION_0 gives result 270 and
        // a return of 90; at ROTATION_90 the result is 0 and the return is 0.
        int result = (orientation + degrees) % 360;
        return (360 - result) % 360;
    }

    /**
     * Writes the bitmap to the file as a JPEG; a null bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Opening the stream replaces any existing file; a missing parent directory throws
            // here and is only logged.
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The rotation recorded in the file's EXIF orientation tag: 0, 90, 180 or 270.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the tag reads as ORIENTATION_NORMAL; mirrored and transposed values
            // also fall to the default and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "getExifRotation: " + e.getMessage());
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by the given degrees; with 0 (or a null bitmap) it is returned
     * as it is.
     */
    public static Bitmap overlayBitmap(int degrees, Bitmap bitmap) {
        // Any multiple of 360, including negatives, counts as no turn; negative values turn
        // counter-clockwise.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap is filtered, and its width and height swap for 90 or 270 degrees; the
        // source bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
