package com.tormevo.applock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tormevo.applock.access.FileUtils;
import com.tormevo.applock.adapter.IntruderPhotoPagerAdapter;
import com.tormevo.applock.bean.IntruderPhoto;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a full-screen pager over intruder photos. Tapping a photo toggles the top and bottom
 * bars, and the photo can be deleted or copied to public Pictures.
 */
public class IntruderViewerActivity extends BaseActivity {

    private ViewPager photoPager;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private IntruderPhotoPagerAdapter pagerAdapter;
    private List<IntruderPhoto> photos;

    private void hideBottomBar() {
        // This slides down 300 px over 500 ms. fillAfter holds the end position, and the bar
        // becomes GONE only when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 300);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomBar.startAnimation(animation);
    }

    private void initViews() {
        photoPager = findViewById(R.id.photoPager);
        topBar = findViewById(R.id.topRl);
        bottomBar = findViewById(R.id.bottomRl);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);

        ImageView deleteIv = findViewById(R.id.deleteIv);
        deleteIv.setOnClickListener(this);

        ImageView moveOutIv = findViewById(R.id.moveOutIv);
        moveOutIv.setOnClickListener(this);

        ArrayList<IntruderPhoto> data = getIntent().getParcelableArrayListExtra("intruderPhotos");
        int currentIndex = getIntent().getIntExtra("intruderPhotos_currentIndex", -1);
        // -1 is the default, meaning no index was passed. Return here so that nothing below runs
        // with a null list.
        if (data == null || currentIndex == -1) {
            finish();
            return;
        }
        // The activity keeps its own list, so removals here leave the intent's extra untouched.
        photos = new ArrayList<>();
        photos.addAll(data);
        pagerAdapter = new IntruderPhotoPagerAdapter(this, photos);
        pagerAdapter.setOnPhotoClickListener(new IntruderPhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                // Bars hide only when both are VISIBLE. Visibility changes at animation end, so a
                // tap during an animation falls into the show branch.
                if (topBar.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
                    hideTopBar();
                    hideBottomBar();
                } else {
                    showTopBar();
                    showBottomBar();
                }
            }
        });
        photoPager.setAdapter(pagerAdapter);
        photoPager.setCurrentItem(currentIndex);
    }

    private void hideTopBar() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -300);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topBar.startAnimation(animation);
    }

    private void showBottomBar() {
        // Showing takes 400 ms, against 500 ms for hiding.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 300, 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomBar.startAnimation(animation);
    }

    private void moveOutPhoto() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(R.string.dialog_message_moveout);
        int currentIndex = photoPager.getCurrentItem();
        IntruderPhoto photo = photos.get(currentIndex);
        // Copies go to Pictures/UAppLock on external storage, and the folder is created on first
        // use.
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/UAppLock");
        if (!publicDir.exists()) {
            publicDir.mkdirs();
        }
        // The substring keeps the leading "/", so ".../.intruderPhoto/123.jpg" becomes "<public
        // dir>/123.jpg" with the same file name.
        String newFilePath = publicDir.getAbsolutePath() + photo.getFilePath().substring(photo.getFilePath().lastIndexOf("/"));
        File oldFile = new File(photo.getFilePath());
        File newFile = new File(newFilePath);
        // The private file is not deleted here, and the photo stays in the list.
        FileUtils.copyFile(oldFile, newFile);
        Uri contentUri = Uri.fromFile(newFile);
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));//通知媒体库扫描新文件
        dialog.showDialog();
        Toast.makeText(this,R.string.toast_moveout_success,Toast.LENGTH_SHORT).show();
    }

    private void showTopBar() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, -300, 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topBar.startAnimation(animation);
    }

    private void deletePhoto() {
        int currentIndex = photoPager.getCurrentItem();
        IntruderPhoto photo = photos.get(currentIndex);
        FileUtils.delete(new File(photo.getFilePath()));
        // Removal uses the same index as the deleted file, so the list and pager stay aligned with
        // the files on disk.
        photos.remove(currentIndex);
        pagerAdapter.notifyDataSetChanged();
        // Once the last photo is removed there is nothing left to page through, so the viewer
        // closes.
        if (photos.size() < 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.deleteIv:
                deletePhoto();
                break;
            case R.id.moveOutIv:
                moveOutPhoto();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intruderviewer);

        initViews();
    }

}
