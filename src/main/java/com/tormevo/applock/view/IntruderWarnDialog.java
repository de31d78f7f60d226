/*
 * Dialog content showing an intruder photo with a close icon and a button to view intruders. Both
 * the close icon and the button notify the listener, and the button also opens IntruderActivity.
 * setIntruderPhoto loads a photo file into the image view through Picasso; it works any time after
 * construction, since photoView is bound in the constructor.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormevo.applock.activity.IntruderActivity;
import com.tormevo.applock.pro.R;

import java.io.File;

import com.squareup.picasso.Picasso;

@SuppressLint("ViewConstructor")
public class IntruderWarnDialog extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept for starting IntruderActivity and for Picasso, both of which run after construction.
     */
    private Context context;
    private DialogCallbacks.ConfirmDialog listener;

    private ImageView photoView;

    public IntruderWarnDialog(Context context, DialogCallbacks.ConfirmDialog listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.dialog_intruder_warn, this, true);

        // close
        ImageView closeView = findViewById(R.id.closeIv);
        closeView.setOnClickListener(this);

        // view intruders
        Button viewBt = findViewById(R.id.viewBt);
        viewBt.setOnClickListener(this);

        // intruder photo
        photoView = findViewById(R.id.photoIv);
        photoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The photo view also has this listener but matches no case, so a tap on it falls to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.closeIv:
                listener.onConfirm();
                break;
            case R.id.viewBt:
                listener.onConfirm();

                Intent intent = new Intent(context, IntruderActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void setIntruderPhoto(String photoPath) {
        File photo = new File(photoPath);
        Picasso.with(context).load(photo).into(photoView);
    }

}
