package com.tormevo.applock.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of every activity; each one handles its own clicks and passes itself as click listener.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
}
