package com.tormevo.applock.theme2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevo.applock.pro.R;

import java.io.File;

import u2bb.u2bc.u2be.u2bb.u2ca;

import u2bc.u2bc.u2bb.u1d54;

/**
 * Shows one locally stored theme's preview image, read from the file path passed in the arguments.
 */
public class LocalThemePreviewFragment extends u2ca {

    private String path;

    public LocalThemePreviewFragment() {
    }

    /**
     * The bundle must carry a non-null "path" string, since new File(null) throws
     * NullPointerException when the view is built.
     */
    public static LocalThemePreviewFragment newInstance(Bundle bundle) {
        LocalThemePreviewFragment fragment = new LocalThemePreviewFragment();
        fragment.ʽʾ(bundle);
        return fragment;
    }

    @Override
    public View ʻʽ(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_local_theme_preview, container, false);

        ImageView imageView = (ImageView) root.findViewById(R.id.preview_theme_image);
        u1d54.ᐧ(י()).ˎ(new File(path)).ʿ(imageView);

        return  root;
    }

    @Override
    public void ʻʾ() {
        super.ʻʾ();
    }

    @Override
    public void ﹳﹳ(Bundle savedInstanceState) {
        super.ﹳﹳ(savedInstanceState);
        path = ˏ().getString("path");
    }
}
