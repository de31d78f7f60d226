/*
 * Describes a theme archive stored as an asset inside another installed package: the package name,
 * the asset path within it and a display name. It is Parcelable so it can be passed between
 * components, and openResource later turns the description into an input stream held through
 * StreamHolder for ThemeExtractor to unzip. Only the three strings are parcelled; an opened stream
 * is not carried along.
 */
package com.tormevo.applock.theme3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ThemeResource extends StreamHolder implements Parcelable {
    private static final String TAG = ThemeResource.class.getSimpleName();

    private String packageName;
    private String assetPath;
    private String name;

    /**
     * Fields are read in the order writeToParcel writes them; changing one order without the other
     * swaps the strings.
     */
    protected ThemeResource(Parcel in) {
        packageName = in.readString();
        assetPath = in.readString();
        name = in.readString();
    }

    public ThemeResource(String packageName, String assetPath, String name) {
        this.packageName = packageName;
        this.assetPath = assetPath;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(assetPath);
        dest.writeString(name);
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ThemeResource> CREATOR = new Creator<ThemeResource>() {
        @Override
        public ThemeResource createFromParcel(Parcel in) {
            return new ThemeResource(in);
        }

        @Override
        public ThemeResource[] newArray(int size) {
            return new ThemeResource[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public void openResource(Context context) {
        try {
            // CONTEXT_IGNORE_SECURITY ignores security restrictions on the requested package
            // context so its assets can be opened; the caller must close the stream.
            Context tempContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            AssetManager asset = tempContext.getAssets();
            InputStream stream = asset.open(assetPath);
            setStream(stream);
        } catch (IOException e) {
            Log.d(TAG, "openResource: " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "openResource: " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "openResource: " + e.getMessage());
        }
    }
}
