/*
 * Shows a two-column grid of locally installed lock themes, with a built-in default theme at
 * position 0, so themes.get takes position - 1. The cell size is computed once from the screen
 * width. The applied theme is marked by comparing each theme's package name with the stored
 * "lock_theme_package_name"; the default counts as applied when that value is empty. A tap opens
 * the default viewer for position 0 and the local viewer with the ThemeInfo for any other cell.
 * notifyDataSetChanged re-reads the stored package so the marker follows a newly applied theme.
 */
package com.tormevo.applock.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.activity.DefaultThemeViewerActivity;
import com.tormevo.applock.activity.LocalThemeViewerActivity;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.pro.R;

import java.io.File;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class LocalThemeAdapter extends BaseAdapter {
    private Context context;
    private List<ThemeInfo> themes;
    private int itemWidth, itemHeight;
    private String lockThemePackage;

    public LocalThemeAdapter(Context context, List<ThemeInfo> list) {
        this.context = context;
        this.themes = list;

        // Two columns share the screen width minus three gaps (left, middle, right). For example,
        // a 1080px screen with 30px spacing gives (1080 - 90) / 2 = 495 wide and (int)(495 * 1.6)
        // = 792 high.
        itemWidth = (int) ((ScreenUtils.getScreenWidth(context) - 3 * context.getResources().getDimension(R.dimen.girdview_spacing))
                / 2.0f);
        itemHeight = (int) (itemWidth * 1.6);

        // Read here and again in notifyDataSetChanged; other code reads only this cached copy.
        lockThemePackage = AppSettings.getInstance().getString("lock_theme_package_name");
    }

    // The first item is the built-in default theme
    @Override
    public int getCount() {
        return themes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.thumbnailIv);
            holder.applyIcon = convertView.findViewById(R.id.applyIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Applies the precomputed cell size on every bind, overriding whatever size the inflated
        // layout declared.
        ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.thumbnail.setLayoutParams(params);

        ThemeInfo theme = null;
        if (position == 0) {
            RequestCreator requestCreator = Picasso.with(context).load(R.mipmap.ic_theme_default_perview);
            requestCreator.placeholder(R.drawable.ic_image_placeholder);
            requestCreator.into(holder.thumbnail);
            // TextUtils.isEmpty treats both null and "" as "no theme stored", which means the
            // default is the applied one.
            if (!TextUtils.isEmpty(lockThemePackage)) {
                holder.applyIcon.setVisibility(View.GONE);
            } else {
                holder.applyIcon.setVisibility(View.VISIBLE);
            }
        } else {
            theme = themes.get(position - 1);
            // Uses the second preview entry, so every listed ThemeInfo needs at least two previews
            // or get throws.
            File previewFile = new File(theme.getPreviewList().get(1));
            RequestCreator requestCreator = Picasso.with(context).load(previewFile);
            requestCreator.placeholder(R.drawable.ic_image_placeholder);
            requestCreator.into(holder.thumbnail);
            // When no package is stored, equals against null is false, so no local theme is
            // marked.
            if (!theme.getPackageName().equals(lockThemePackage)) {
                holder.applyIcon.setVisibility(View.GONE);
            } else {
                holder.applyIcon.setVisibility(View.VISIBLE);
            }
        }

        // Null selects the default viewer in the click handler; that viewer then receives a null
        // "themeInfo" extra.
        final ThemeInfo clickedInfo = theme;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewerIntent;
                if (clickedInfo == null) {
                    viewerIntent = new Intent(context, DefaultThemeViewerActivity.class);
                } else {
                    viewerIntent = new Intent(context, LocalThemeViewerActivity.class);
                }
                viewerIntent.putExtra("themeInfo", clickedInfo);
                context.startActivity(viewerIntent);
            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Refreshes the cached package so rows rebound after this call show the current applied
        // marker.
        lockThemePackage = AppSettings.getInstance().getString("lock_theme_package_name");
    }

    static class ViewHolder {
        ImageView thumbnail;
        ImageView applyIcon;
    }
}
