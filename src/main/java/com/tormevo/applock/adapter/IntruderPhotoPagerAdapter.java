/*
 * Pages through intruder photos, one full ImageView per photo, loaded by Picasso with fit() so the
 * image is scaled to the view's bounds. instantiateItem adds the ImageView to the container and
 * also returns it as the page key, so isViewFromObject compares by identity. getItemPosition
 * always returns POSITION_NONE, so notifyDataSetChanged rebuilds every page, for example after the
 * photo list shrinks. Taps report the page position to an optional listener.
 */
package com.tormevo.applock.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevo.applock.bean.IntruderPhoto;
import com.tormevo.applock.pro.R;

import java.io.File;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class IntruderPhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<IntruderPhoto> photos;
    private OnPhotoClickListener photoClickListener;

    public IntruderPhotoPagerAdapter(Context context, List<IntruderPhoto> list) {
        this.context = context;
        this.photos = list;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView thumbnail = new ImageView(context);

        IntruderPhoto photo = photos.get(position);
        File photoFile = new File(photo.getFilePath());
        RequestCreator requestCreator = Picasso.with(context).load(photoFile);
        requestCreator.placeholder(R.drawable.ic_image_placeholder);
        requestCreator.fit();
        requestCreator.into(thumbnail);

        container.addView(thumbnail);

        // The listener is read only when a page is created, so pages built before
        // setOnPhotoClickListener have no click handler; set it before the pager shows pages.
        if (photoClickListener != null) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the page is built; because pages are rebuilt
                    // on every data change, the captured index matches the current list.
                    photoClickListener.onPhotoClick(position);
                }
            });
        }
        return thumbnail;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem always returns an ImageView.
        container.removeView((ImageView) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

}
