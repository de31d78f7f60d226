/*
 * Shows a two-column grid of downloadable themes from a server response, with each thumbnail
 * loaded by Picasso from the theme's getThumbnail value. Cells use the same size formula as the
 * local theme grid. A tap opens OnlineThemeViewerActivity with the tapped position and a copy of
 * the whole list, so the viewer can page through every theme starting at the one chosen. The
 * activity is started through AccountStoreHelper.safeStartActivity.
 */
package com.tormevo.applock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormevo.applock.access.AccountStoreHelper;
import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.activity.OnlineThemeViewerActivity;
import com.tormevo.applock.bean.ThemeResponse;
import com.tormevo.applock.pro.R;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class OnlineThemeAdapter extends BaseAdapter {
    private Context context;
    private List<ThemeResponse.DataBean.ThemesBean> themes;
    private int itemWidth, itemHeight;

    public OnlineThemeAdapter(Context context, List<ThemeResponse.DataBean.ThemesBean> list) {
        this.context = context;
        this.themes = list;

        // Same layout math as the local grid: screen width minus three gaps, split into two
        // columns, with height 1.6 times the width.
        itemWidth = (int) ((ScreenUtils.getScreenWidth(context) - 3 * context.getResources().getDimension(R.dimen.girdview_spacing))
                / 2.0f);
        itemHeight = (int) (itemWidth * 1.6);
    }

    @Override
    public int getCount() {
        return themes.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.thumbnailIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.thumbnail.setLayoutParams(params);

        // There is no built-in entry here, so the position indexes the list directly.
        ThemeResponse.DataBean.ThemesBean theme = themes.get(position);
        RequestCreator requestCreator = Picasso.with(context).load(theme.getThumbnail());
        requestCreator.placeholder(R.drawable.ic_image_placeholder);
        requestCreator.into(holder.thumbnail);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewerIntent = new Intent(context, OnlineThemeViewerActivity.class);
                // The position comes from the final parameter captured for this bind.
                viewerIntent.putExtra("position", position);
                // putParcelableArrayListExtra needs an ArrayList, so the list is copied when the
                // tap happens, reflecting its contents at that moment.
                viewerIntent.putParcelableArrayListExtra("themeList",
                        new ArrayList<>(themes));

                AccountStoreHelper.safeStartActivity(context, viewerIntent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
    }
}
