/*
 * Shows intruder photos as grid thumbnails. Each image is loaded by Picasso from the file path of
 * the IntruderPhoto at that position, with a placeholder shown until it is decoded. Views are
 * recycled through a ViewHolder stored as the tag. getItem returns null and every id is 0, so
 * callers must index the photo list themselves.
 */
package com.tormevo.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormevo.applock.bean.IntruderPhoto;
import com.tormevo.applock.pro.R;

import java.io.File;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class IntruderPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<IntruderPhoto> photos;

    public IntruderPhotoAdapter(Context context, List<IntruderPhoto> list) {
        this.context = context;
        this.photos = list;
    }

    @Override
    public int getCount() {
        return photos.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_intruder, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.thumbnailIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Picasso ties each request to its target ImageView, so loading into a recycled thumbnail
        // replaces the request started for its previous row.
        IntruderPhoto photo = photos.get(position);
        File photoFile = new File(photo.getFilePath());
        RequestCreator requestCreator = Picasso.with(context).load(photoFile);
        requestCreator.placeholder(R.drawable.ic_image_placeholder);
        requestCreator.into(holder.thumbnail);
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
    }
}
