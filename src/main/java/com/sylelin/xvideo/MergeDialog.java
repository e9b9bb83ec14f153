/*
 * Shows a progress dialog from the dialog_merge layout and sets up its length line once, in the
 * constructor. The bar starts at 0. Callers then push percentages through setProgress and finish
 * with setMergeSuccess, which pins the bar at 100 and changes the title. The close button's click
 * goes straight to the listener passed in, and nothing here dismisses the dialog, so closing is
 * the caller's job.
 */
package com.sylelin.xvideo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Progress of a merge or reverse run: a bar with its percentage, the total length when known,
 * and a close button that hands the click to the caller.
 */
public class MergeDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView tvProgress;
    private final TextView tvTitle;

    public MergeDialog(Context context, long duration, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_merge);
        // Back press cannot close the dialog, so the caller's button handling is the way out.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvTitle = findViewById(R.id.merge_dialog_tv_title);
        progressBar = findViewById(R.id.merge_dialog_progress);
        tvProgress = findViewById(R.id.merge_dialog_tv_progress);
        TextView tvDuration = findViewById(R.id.merge_dialog_tv_duration);
        // Duration in ms; 0 means unknown and hides the line.
        if (duration > 0) {
            long totalSec = duration / 1000;
            // Example: 3725000 ms gives totalSec 3725, which is at least 3600, so it shows
            // "1:02:05"; 125000 ms gives 125, shown as "02:05". Anything under a second gives
            // totalSec 0, and the line still shows "00:00".
            String shown = totalSec >= 3600
                    ? String.format(Locale.getDefault(), "%d:%02d:%02d",
                            totalSec / 3600, (totalSec / 60) % 60, totalSec % 60)
                    : String.format(Locale.getDefault(), "%02d:%02d", totalSec / 60, totalSec % 60);
            tvDuration.setText(context.getString(R.string.merge_dialog_duration, shown));
            tvDuration.setVisibility(View.VISIBLE);
        } else {
            tvDuration.setVisibility(View.GONE);
        }
        findViewById(R.id.merge_dialog_btn_close).setOnClickListener(listener);
        // The text reads "0%" from the start, not the layout's placeholder.
        setProgress(0);
    }

    /**
     * @param progress 0..100
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // No clamping here: 120 would show "120%" while the bar stops at its maximum.
        tvProgress.setText(progress + "%");
    }

    public void setMergeSuccess() {
        setProgress(100);
        tvTitle.setText(R.string.merge_dialog_success);
    }
}
