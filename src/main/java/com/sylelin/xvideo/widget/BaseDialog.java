/*
 * Builds a dialog on a fixed layout with a title row, a content frame and a button row; callers
 * fill the content and show the rows they need. Every child view is looked up once in the
 * constructor, so the layout must contain each referenced id. The negative button and the close
 * icon both dismiss the dialog until a caller gives them other listeners.
 */
package com.sylelin.xvideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelin.xvideo.R;

public class BaseDialog extends Dialog {

    protected final View mContain;
    protected FrameLayout mContentPanel;
    protected TextView mPosBtn;
    protected TextView mNegBtn;

    private LinearLayout mllTitlePanel;
    private TextView mTvTitle;
    private ImageView mBtnClose;
    private LinearLayout mLLBtnPanel;

    private View.OnClickListener mDismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public BaseDialog(Context context) {
        super(context, R.style.Basedialog);

        setContentView(R.layout.base_dialog);

        mContain = findViewById(R.id.container);

        mContentPanel = (FrameLayout) findViewById(R.id.content_panel);

        mllTitlePanel = (LinearLayout) findViewById(R.id.title_panel);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBtnClose = (ImageView) findViewById(R.id.dialog_close);

        mLLBtnPanel = (LinearLayout) findViewById(R.id.btn_panel);
        mPosBtn = (TextView) findViewById(R.id.pos_btn);
        mNegBtn = (TextView) findViewById(R.id.neg_btn);

        // These are only defaults: setBtnNegClickListener or setBtnCloseClickListener replaces the
        // listener, and from then on that button no longer dismisses the dialog by itself.
        mNegBtn.setOnClickListener(mDismissClickListener);
        mBtnClose.setOnClickListener(mDismissClickListener);
    }

    /**
     * The row and both buttons are set visible one by one, so each is shown however the layout
     * starts them.
     */
    public void showBtnPanel() {
        mLLBtnPanel.setVisibility(View.VISIBLE);
        mPosBtn.setVisibility(View.VISIBLE);
        mNegBtn.setVisibility(View.VISIBLE);
    }

    public void showTitlePanel() {
        mllTitlePanel.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.VISIBLE);
    }

    /**
     * Appends without clearing, so two calls stack both views in the frame; a null view is
     * ignored.
     */
    public void setContenPanel(View view) {
        if (view != null) {
            mContentPanel.addView(view);
        }
    }

    /**
     * Unlike the View overload, this clears the frame first and inflates straight into it, so
     * repeated calls replace the content.
     */
    public void setContenPanel(int layoutId){
        mContentPanel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mContentPanel, true);
    }

    public void setTitleName(String str) {
        mTvTitle.setText(str);
    }

    public void setBtnCloseClickListener(View.OnClickListener l) {
        mBtnClose.setOnClickListener(l);
    }

    public void setBtnPosClickListener(View.OnClickListener l) {
        mPosBtn.setOnClickListener(l);
    }

    public void setBtnNegClickListener(View.OnClickListener l) {
        mNegBtn.setOnClickListener(l);
    }
}
