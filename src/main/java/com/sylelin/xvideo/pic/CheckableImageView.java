/*
 * An image view with a checked state that swaps both its image and its background between a normal
 * and a checked drawable. The four drawables come from XML attributes at construction, or from the
 * setter pairs later. Every path that changes the drawables or the state reapplies the pair that
 * matches mChecked. If the matching drawable is null, the current image or background stays as it
 * is. A click always checks the view and never unchecks it, so unchecking happens only through
 * setChecked or toggle.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.sylelin.xvideo.R;
import com.zentetec.common.ui.widget.ripple.RippleImageView;

/**
 * 可点击（类似button点击可改变状态）<br>
 * 设置相关属性，可达到点击改变背景和图片的效果
 */
public class CheckableImageView extends RippleImageView implements Checkable {
    private boolean mChecked = false;

    private Drawable mDrawable;
    private Drawable mCheckedDrawable;
    private Drawable mBgDrawable;
    private Drawable mBgCheckedDrawable;
    /**
     * This holds the caller's listener, which the wrapper installed in setOnClickListener calls
     * after checking the view.
     */
    private OnClickListener mListener;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttr(attrs);
        initView();
    }

    private void initWithAttr(AttributeSet attr) {
        if (attr != null) {
            // Attribute indices: 3 normal image, 4 checked image, 0 normal background, 1 checked
            // background, 2 initial checked state.
            TypedArray attrArray = getContext().obtainStyledAttributes(attr, R.styleable.CheckableImageView);
            int normalId, checkedId, normalBgId, checkedBgId;
            normalId = attrArray.getResourceId(3, -1);
            checkedId = attrArray.getResourceId(4, -1);
            normalBgId = attrArray.getResourceId(0, -1);
            checkedBgId = attrArray.getResourceId(1, -1);

            if (normalId != -1) {
                mDrawable = getResources().getDrawable(normalId);
            }
            if (checkedId != -1) {
                mCheckedDrawable = getResources().getDrawable(checkedId);
            }
            // If attribute 0 is not a resource reference, it is read as a colour. A colour of 0
            // (fully transparent) counts as no background at all.
            if (normalBgId == -1) {
                int color = attrArray.getColor(0, 0);
                if (color != 0) {
                    mBgDrawable = new ColorDrawable(color);
                }
            } else {
                mBgDrawable = getResources().getDrawable(normalBgId);
            }
            if (checkedBgId == -1) {
                int color = attrArray.getColor(1, 0);
                if (color != 0) {
                    mBgCheckedDrawable = new ColorDrawable(color);
                }
            } else {
                mBgCheckedDrawable = getResources().getDrawable(checkedBgId);
            }
            // The initial state is assigned directly, bypassing setChecked, so the matching
            // drawables are applied by hand just below.
            mChecked = attrArray.getBoolean(2, false);
            if (mChecked) {
                if (mBgCheckedDrawable != null) {
                    setBackgroundDrawable(mBgCheckedDrawable);
                }
                if (mCheckedDrawable != null) {
                    setImageDrawable(mCheckedDrawable);
                }
            } else {
                if (mBgDrawable != null) {
                    setBackgroundDrawable(mBgDrawable);
                }
                if (mDrawable != null)
                    setImageDrawable(mDrawable);
            }
            attrArray.recycle();
        }
    }

    private void initView() {

    }

    /**
     * 设置可点击按钮的图片
     * 
     * @param normal
     * @param checked
     */
    public void setImageDrawable(Drawable normal, Drawable checked) {
        // Passing null for the drawable that matches the current state leaves the previous image
        // showing.
        mDrawable = normal;
        mCheckedDrawable = checked;

        if (mChecked) {
            if (mBgCheckedDrawable != null) {
                setBackgroundDrawable(mBgCheckedDrawable);
            }
            if (mCheckedDrawable != null) {
                // This calls the one-argument ImageView overload, not this two-argument method, so
                // there is no recursion.
                setImageDrawable(mCheckedDrawable);
            }
        } else {
            if (mBgDrawable != null) {
                setBackgroundDrawable(mBgDrawable);
            } 
            if (mDrawable != null)
                setImageDrawable(mDrawable);
        }
    }

    /**
     * 设置可点击背景
     * 
     * @param background
     * @param checked
     */
    public void setBackgroundDrawable(Drawable background, Drawable checked) {
        mBgDrawable = background;
        mBgCheckedDrawable = checked;
        if (mChecked) {
            if (mBgCheckedDrawable != null) {
                // This is View's one-argument setBackgroundDrawable, not this two-argument
                // overload.
                setBackgroundDrawable(mBgCheckedDrawable);
            }
            if (mCheckedDrawable != null) {
                setImageDrawable(mCheckedDrawable);
            }
        } else {
            if (mBgDrawable != null) {
                setBackgroundDrawable(mBgDrawable);
            }
            if (mDrawable != null)
                setImageDrawable(mDrawable);
        }
    }

    public void setBackgroundColor(int bgColor, int bgCheckedColor) {
        // ColorDrawable objects are never null, so the background is always replaced here, and a
        // colour of 0 gives a transparent background rather than none.
        mBgDrawable = new ColorDrawable(bgColor);
        mBgCheckedDrawable = new ColorDrawable(bgCheckedColor);
        if (mChecked) {
            if (mBgCheckedDrawable != null) {
                setBackgroundDrawable(mBgCheckedDrawable);
            }
            if (mCheckedDrawable != null) {
                setImageDrawable(mCheckedDrawable);
            }
        } else {
            if (mBgDrawable != null) {
                setBackgroundDrawable(mBgDrawable);
            }
            if (mDrawable != null)
                setImageDrawable(mDrawable);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again does nothing, so the drawables are not reapplied.
        if (mChecked != checked) {
            mChecked = checked;
            if (mChecked) {
                if (mBgCheckedDrawable != null) {
                    setBackgroundDrawable(mBgCheckedDrawable);
                }
                if (mCheckedDrawable != null) {
                    setImageDrawable(mCheckedDrawable);
                }
            } else {
                if (mBgDrawable != null) {
                    setBackgroundDrawable(mBgDrawable);
                }
                if (mDrawable != null)
                    setImageDrawable(mDrawable);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // toggle goes through setChecked, so it reapplies the drawables just as a direct call
        // would.
        setChecked(!mChecked);
    }

    /**
     * 该控件，点击完后会变更状态，这里加以控制
     * 
     * @param listener
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
        // A wrapper is installed even when listener is null, so clicks still check the view and
        // View marks it clickable.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is checked before the caller's listener runs, so isChecked is already
                // true inside it, and a click on a checked view leaves it checked.
                setChecked(true);
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }
}
