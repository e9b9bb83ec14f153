/*
 * A dialog for confirming an action, anchored to the bottom of the screen at full width, with a
 * message and OK and cancel buttons. The constructor sets the content view before initView, so the
 * button lookups find their views. A tap on OK calls the registered OkClickListener and then
 * dismisses the dialog. Any other click only dismisses it.
 */
package com.sylelin.xvideo.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.sylelin.xvideo.R;

public class CustomDialog extends AppCompatDialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvMessage;
    private OkClickListener listener;

    public interface OkClickListener {
        void ok();
    }

    public CustomDialog(Context context) {
        super(context, R.style.VBDialogTheme);
        setContentView(R.layout.dialog_custom);
        this.mContext = context;
        initView();
        // Gravity and size are applied only when a window is present; the width matches the parent
        // and the height wraps the content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Touches outside the dialog do not close it, so the user has to choose one of the
        // buttons.
        setCanceledOnTouchOutside(false);
    }

    private void initView(){
        tvOk = (TextView) findViewById(R.id.custom_btn_ok);
        tvMessage = (TextView) findViewById(R.id.custom_tv_message);
        tvCancel = (TextView) findViewById(R.id.custom_btn_cancel);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void setMessage(String message){
        tvMessage.setText(message);
    }

    public void setOk(String ok){
        tvOk.setText(ok);
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called before OK is tapped, because the listener is invoked
        // without a null check.
        if (v.getId() == R.id.custom_btn_ok) {
            listener.ok();
            dismiss();
        } else {
            dismiss();
        }
    }

    public void setListener(OkClickListener listener){
        this.listener = listener;
    }
}
