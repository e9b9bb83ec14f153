/*
 * A dialog for entering a new file name, anchored to the bottom of the screen at full width.
 * setName fills the field and places the cursor at the end. On OK, the trimmed text is checked: an
 * empty result shows an inline error and keeps the dialog open, and a non-empty name is passed to
 * the OnRenameListener before the dialog dismisses. The clear icon empties the field, and cancel
 * dismisses without calling the listener.
 */
package com.sylelin.xvideo.dialog;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.sylelin.xvideo.R;

public class RenameDialog extends AppCompatDialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvOk;
    private TextView tvCancel;
    private EditText etRename;
    private LinearLayout layoutError;
    private TextView tvError;
    private OnRenameListener listener;
    private ImageView ivClear;

    public interface OnRenameListener {
        void ok(String name);
    }

    public RenameDialog(Context context) {
        super(context, R.style.VBDialogTheme);
        setContentView(R.layout.dialog_rename);
        this.mContext = context;
        initView();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(false);
    }

    private void initView(){
        tvOk = (TextView) findViewById(R.id.rename_btn_ok);
        tvCancel = (TextView) findViewById(R.id.rename_btn_cancel);
        etRename = (EditText) findViewById(R.id.rename_et_name);
        layoutError = (LinearLayout) findViewById(R.id.rename_layout_error);
        tvError = (TextView) findViewById(R.id.rename_tv_error_msg);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }

    /**
     * name must be non-null. The text is set before the selection, so the index name.length() is
     * always within the new text.
     */
    public void setName(String name) {
        etRename.setText(name);
        etRename.setSelection(name.length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rename_btn_ok) {
            // Because of the trim, input of only spaces becomes empty and is rejected, while "
            // clip " is passed on as "clip".
            String name = etRename.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                // The dialog stays open here so the name can be corrected; the message says the
                // file name cannot be empty.
                showError("文件名不能为空");
            } else {
                // setListener must have been called first, because the listener is used without a
                // null check.
                listener.ok(name);
                dismiss();
            }

        } else if (v.getId() == R.id.iv_clear){
            clearText();
        } else  {
            dismiss();
        }
    }

    private void notifySystemToScanFile(String path) {
        /* 通知系统更新图库，显示最新的视频 */
        MediaScannerConnection.scanFile(getContext(), new String[] {path}, new String[] {"video/mp4"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * 设置错误提示
     *
     * @param error 为空时错误提示不显示
     */
    private void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            // INVISIBLE keeps the error row's space in the layout, so hiding it does not change
            // the dialog's height.
            layoutError.setVisibility(View.INVISIBLE);
        } else {
            layoutError.setVisibility(View.VISIBLE);
            tvError.setText(error);
        }
    }

    public void clearText(){
        // setText is skipped when the field is already empty, which avoids a redundant text
        // change.
        if (!TextUtils.isEmpty(etRename.getText().toString())){
            etRename.setText("");
        }
    }

    public void setListener(OnRenameListener listener){
        this.listener = listener;
    }
}
