package com.sylelin.xvideo.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment that knows the activity it belongs to, so it can be shown by tag alone.
 */
public class MyBaseDialogFragment extends DialogFragment {

    protected AppCompatActivity mActivity;

    public MyBaseDialogFragment() {
    }

    public MyBaseDialogFragment(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Shows the dialog at once, so its views exist when the caller goes on to update them.
     */
    public void show(String tag) {
        showNow(mActivity.getSupportFragmentManager(), tag);
    }
}
