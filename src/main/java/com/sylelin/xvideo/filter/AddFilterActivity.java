/*
 * A subclass of VideoEditWithPlayerActivity that supplies the title and save-button string
 * resources and returns false from shouldShowInAppId.
 */
package com.sylelin.xvideo.filter;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.video.VideoEditWithPlayerActivity;

public class AddFilterActivity extends VideoEditWithPlayerActivity {

    @Override
    protected int getTitleName() {
        return R.string.add_filter;
    }

    @Override
    protected int getTvSaveName() {
        return R.string.save;
    }

    @Override
    protected boolean shouldShowInAppId() {
        return false;
    }

    @Override
    protected void onClickSave() {

    }
}
