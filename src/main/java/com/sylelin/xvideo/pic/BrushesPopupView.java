/*
 * A panel that inflates a layout with two radio groups, one for colours and one for widths.
 * Callers read or set the checked button in each group by position and attach change listeners to
 * them. The constructors only inflate; init() must be called afterwards, with setHasMosaic already
 * applied. init() drops the first colour button when needed and resizes margins for narrow
 * screens. show, hide and tryHide switch between VISIBLE and INVISIBLE, so the hidden panel still
 * takes layout space.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sylelin.xvideo.R;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

public class BrushesPopupView extends LinearLayout {
    private RadioGroup mColorsGroup;
    private RadioGroup mWidthGroup;
    /**
     * The default, true, keeps the first colour button in place.
     */
    private boolean mHasMosaic = true;

    public BrushesPopupView(Context context) {
        super(context);
        initilize();
    }
    
    public BrushesPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initilize();

    }
    
    /**
     * 是否显示马赛克笔
     * 
     * @param mHasMosaic
     */
    public void setHasMosaic(boolean mHasMosaic) {
        // This takes effect only if set before init(), which is where the flag is read.
        this.mHasMosaic = mHasMosaic;
    }

    private void initilize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.graffito_popup_brushes, this, true);
        mColorsGroup = (RadioGroup) findViewById(R.id.graffito_popup_brushes_colors_gp);
        mWidthGroup = (RadioGroup) findViewById(R.id.graffito_popup_brushes_width_gp);
    }
    
    public void init() {
        // Each call removes whatever child is currently first, so calling init() twice with the
        // flag false removes two buttons.
        if (!mHasMosaic)
            mColorsGroup.removeViewAt(0);
        // The second argument is the horizontal padding in dp assumed on each side of a 32 dp
        // button: 12 for colours, 8 for widths.
        countFitMargin(mColorsGroup, 12);
        countFitMargin(mWidthGroup, 8);
    }
    
    private void countFitMargin(RadioGroup radioGroup, int padding) {
        int count = radioGroup.getChildCount();
        int screenWidth = ComponentContext.getContext().getResources().getDisplayMetrics().widthPixels;
        // Margins change only when count slots of 32 + 2 * padding dp overflow the screen width;
        // otherwise the layout's own margins stay.
        if (DeviceUtils.dip2px(getContext(), 32 + 2 * padding) * count > screenWidth) {
            int perWidth = DeviceUtils.dip2px(getContext(), 32 + 2 * padding);
            float rate = (float) screenWidth / perWidth;
            int t = (int) rate;
            float l = rate - t;
            // a fractional fit between 0.5 and 0.7 keeps the existing margins
            if (l >= 0.5f && l <= 0.7f) {
                return;
            }
            // Slots are resized so the screen holds t + 0.58 of them. For example, if dip2px gives
            // 168 for 56 and 96 for 32 on a 1080 screen: rate 6.43, t = 6, slot = (int)(1080 /
            // 6.58) = 164, margin = (164 - 96) / 2 = 34 per side, so the next button shows partly
            // at the edge.
            l = 0.58f;
            rate = (int) (screenWidth / (t + l));
            perWidth = (int) rate;
            rate = (perWidth - DeviceUtils.dip2px(getContext(), 32));
            perWidth = (int) rate / 2;
            for (int i = 0; i < count; i++) {
                View view = radioGroup.getChildAt(i);
                RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) view.getLayoutParams();
                lp.leftMargin = perWidth;
                lp.rightMargin = perWidth;
                // Setting the params again asks for a new layout so the new margins are applied.
                view.setLayoutParams(lp);
            }
            
        }
    }

    /**
     * Returns null for a null container, and also for an index out of range, since
     * ViewGroup.getChildAt gives null there.
     */
    public RadioButton getRadioButton(RadioGroup container, int index) {
        if(container != null)
            return (RadioButton) container.getChildAt(index);
        return null;
    }    
    
    public void setColorCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        if (mColorsGroup != null) { 
            mColorsGroup.setOnCheckedChangeListener(listener);
        }
    }

    public void setWidthCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        if (mWidthGroup != null) {
            mWidthGroup.setOnCheckedChangeListener(listener);
        }
    }
    
    /**
     * An out-of-range position is silently ignored.
     */
    public void setWidthButtonChecked(int position, boolean checked) {
        RadioButton radioButton = getRadioButton(mWidthGroup, position);
        if (radioButton != null) {
            radioButton.setChecked(checked);
        }
    }

    public int getCheckedWidthIndex() {
        return getCheckedIndex(mWidthGroup);
    }

    public void setColorButtonChecked(int position, boolean checked) {
        RadioButton radioButton = getRadioButton(mColorsGroup, position);
        if (radioButton != null) {
            radioButton.setChecked(checked);
        }
    }

    public int getCheckedColorIndex() {
        return getCheckedIndex(mColorsGroup);
    }
    
    protected int getCheckedIndex(RadioGroup radioGroup) {
        if (radioGroup != null) {
            // When nothing is checked the id is -1, findViewById finds nothing, and the method
            // falls through to return -1.
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            if (radioButton != null) {
                return radioGroup.indexOfChild(radioButton);
            }
        }
        // -1 means either the group is null or no button in it is checked.
        return -1;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() { 
        setVisibility(INVISIBLE);
    }

    /**
     * Only a VISIBLE panel is changed, so a GONE panel stays GONE.
     */
    public void tryHide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

}
