package com.sylelin.xvideo.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sylelin.xvideo.R;

/**
 * Spinner shown while a video is being read; it cannot be cancelled by the user.
 */
public class LoadingDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setCancelable(false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    public void showDialog(FragmentManager supportManager) {
        supportManager.beginTransaction().add(this, "loading").commitAllowingStateLoss();
    }

    /**
     * Like showDialog, closing does not fail after the activity saved its state.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
