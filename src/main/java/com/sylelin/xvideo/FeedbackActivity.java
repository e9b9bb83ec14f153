/*
 * Feedback screen. The back button finishes it. Submit trims the typed text and shows a toast when
 * the text is empty. Otherwise it opens a chooser for an ACTION_SEND carrying the text, with the
 * feedback title as its subject.
 */
package com.sylelin.xvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.sylelin.xvideo.base.BaseActivity;
import com.sylelin.xvideo.utils.ToastUtils;

/**
 * 意见反馈: the text is handed to whatever app the user picks (a plain ACTION_SEND).
 */
public class FeedbackActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EditText content = findViewById(R.id.feedback_et_content);
        findViewById(R.id.feedback_iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.feedback_tv_submit).setOnClickListener(v -> {
            // Because of the trim, input made only of whitespace counts as empty.
            String text = content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showShort(R.string.feedback_empty);
                return;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
            send.putExtra(Intent.EXTRA_TEXT, text);
            // The screen sends nothing itself and stays open, so the user can submit again after
            // returning from the chosen app.
            startActivity(Intent.createChooser(send, getString(R.string.feedback_title)));
        });
    }
}
