package com.sylelin.xvideo.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Popup holding one radio group, inflated from the layout given to initialize(); the root of that
 * layout is the group. Shown and hidden by its owner like BrushesPopupView.
 */
public class SelectorPopupView extends LinearLayout {
    private RadioGroup mRadioGroup;

    public SelectorPopupView(Context context) {
        super(context);
    }

    public SelectorPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once before the other methods, which do nothing until then.
     */
    public void initialize(int layoutRes) {
        mRadioGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(mRadioGroup);
    }

    public void setOnRadioCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        if (mRadioGroup != null) {
            mRadioGroup.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * An index out of range is ignored. Any child that is not a RadioButton makes the cast throw.
     */
    public void setButtonChecked(int index, boolean checked) {
        if (mRadioGroup != null) {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(index);
            if (radioButton != null) {
                radioButton.setChecked(checked);
            }
        }
    }
}
