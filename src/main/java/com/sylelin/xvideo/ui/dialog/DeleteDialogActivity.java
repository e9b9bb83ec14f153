/*
 * A confirmation dialog that deletes a photo or video once the user confirms, then reports the
 * outcome on the default EventBus. Four static starters each set a different mix of intent extras.
 * onCreate reads those extras to pick the title, and the confirm click reads them again to choose
 * one of three paths: post a bulk photo event, delete a screenshot file directly, or remove a
 * video from the MediaStore and then from disk. Cancel only closes the dialog.
 */
package com.sylelin.xvideo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.event.DeleteVideoEvent;
import com.sylelin.xvideo.event.NotifityScreenShots;
import com.sylelin.xvideo.event.PreviewFinishEvent;
import com.sylelin.xvideo.event.RecordDialogDismiss;
import com.sylelin.xvideo.event.ScreenShotsDelectSuccessEvent;
import com.sylelin.xvideo.event.ShareDeleteEvent;
import com.sylelin.xvideo.utils.ToastUtils;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DeleteDialogActivity extends Activity {

    @BindView(R.id.tv_title)
    TextView mTitleView;

    /**
     * Photo mode sets no file path, so on confirm this dialog deletes nothing itself and only
     * posts ScreenShotsDelectSuccessEvent.
     */
    public static void start(Context context, boolean isSinglePhoto) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_forresult", true);
        intent.putExtra("extra_single_photo", isSinglePhoto);
        context.startActivity(intent);
    }

    /**
     * Screenshot mode: NEW_TASK lets a non-activity context start it, and confirm deletes the file
     * directly, bypassing the MediaStore.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("from_screen_shot", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Record mode: when fromRecord is true, confirm also posts RecordDialogDismiss after the video
     * is removed.
     */
    public static void startFromRecord(Context context, String filePath, boolean fromRecord) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("from_record", fromRecord);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No NEW_TASK flag here, so the context must be an activity. needFinish decides whether
     * confirm posts PreviewFinishEvent; other starters leave the extra unset, so it reads as true.
     */
    public static void startFromMain(Context context, String filePath, int position, boolean needFinish) {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("extra_video_position", position);
        intent.putExtra("extra_need_finish", needFinish);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_delete_folder);
        ButterKnife.bind(this);
        // Touches outside the window do not close it, so the dialog is dismissed through one of
        // its two buttons.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        // The for-result flag is checked before the screenshot flag. Every other mode, including
        // record and main-list, gets the video title.
        if (intent.getBooleanExtra("extra_forresult", false)) {
            boolean isSingleDelete = intent.getBooleanExtra("extra_single_photo", false);
            if (isSingleDelete) {
                mTitleView.setText(ComponentContext.getContext().getString(R.string.delete_this_photo));
            } else {
                mTitleView.setText(ComponentContext.getContext().getString(R.string.delete_photos));
            }
        } else if (intent.getBooleanExtra("from_screen_shot", false)) {
            mTitleView.setText(ComponentContext.getContext().getString(R.string.delete_this_photo));
        } else {
            mTitleView.setText(ComponentContext.getContext().getString(R.string.delete_this_video));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                Intent intent = getIntent();
                String filePath = intent.getStringExtra("extra_file_path");
                boolean isFromRecord = intent.getBooleanExtra("from_record", false);
                boolean isFromScreenShot = intent.getBooleanExtra("from_screen_shot", false);
                intent.getIntExtra("extra_video_position", 0);
                // This defaults to true, so record-mode deletes also post PreviewFinishEvent.
                boolean needFinish = intent.getBooleanExtra("extra_need_finish", true);
                // Bulk photo mode is checked before the path test because that mode carries no
                // path.
                if (intent.getBooleanExtra("extra_forresult", false)) {
                    EventBus.getDefault().post(new ScreenShotsDelectSuccessEvent());
                    finish();
                    return;
                }
                // A missing or empty path leaves the dialog open with nothing done.
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                File file = new File(filePath);
                // The toast, finish and NotifityScreenShots event follow whether or not delete()
                // succeeded. finish() only schedules closing, so the post after it still runs.
                if (isFromScreenShot) {
                    file.delete();
                    ToastUtils.showShort(ComponentContext.getContext().getString(R.string.screenshot_deleted));
                    finish();
                    EventBus.getDefault().post(new NotifityScreenShots(filePath, true));
                    return;
                }
                int result;
                try {
                    // Removes MediaStore video rows whose DATA column equals the absolute path and
                    // returns the number of rows deleted.
                    result = getContentResolver().delete(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                } catch (SecurityException e) {
                    // On SecurityException the dialog stays open and no events are posted.
                    return;
                }
                // The file leaves the disk only when a media row was deleted. With zero rows the
                // file stays, yet the dialog still closes and the events below are posted.
                if (result > 0) {
                    // 删除成功
                    file.delete();
                } else {
                    DLog.e("DeleteFailed", "删除文件失败");
                }
                finish();
                if (isFromRecord)
                    EventBus.getDefault().post(new RecordDialogDismiss());
                if (needFinish)
                    EventBus.getDefault().post(new PreviewFinishEvent());
                // DeleteVideoEvent and ShareDeleteEvent carry on even when no row matched, so
                // listeners cannot tell from them whether anything was removed.
                EventBus.getDefault().post(new DeleteVideoEvent(filePath));
                EventBus.getDefault().post(new ShareDeleteEvent());
                break;
        }
    }
}
