/*
 * Shows one locally stored theme image at full size. newInstance attaches the caller's bundle as
 * arguments, onCreate reads the file path from its "path" key, and onCreateView loads that file
 * into the preview image with Picasso.
 */
package com.tormevo.applock.theme2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevo.applock.pro.R;

import java.io.File;

import android.support.v4.app.Fragment;

import com.squareup.picasso.Picasso;

public class LocalThemePreviewFragment extends Fragment {

    private String path;

    public LocalThemePreviewFragment() {
    }

    /**
     * The bundle is used as given and must carry a "path" string, because onCreate reads it
     * without a null check.
     */
    public static LocalThemePreviewFragment newInstance(Bundle bundle) {
        LocalThemePreviewFragment fragment = new LocalThemePreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_local_theme_preview, container, false);

        ImageView imageView = root.findViewById(R.id.preview_theme_image);
        // path is already set here, since the fragment lifecycle runs onCreate before
        // onCreateView.
        Picasso.with(getContext()).load(new File(path)).into(imageView);

        return  root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getArguments().getString("path");
    }
}
