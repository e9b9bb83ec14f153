/*
 * Checkable tab view that inflates a layout holding an image and a text view, then swaps the image
 * resource and text colour with the checked state. A click toggles the state and then calls any
 * external click listener, unless the button is already checked and mCheckedClickable is false.
 * setChecked refreshes the visuals and notifies two listeners, skipping notification when
 * mCheckful is false or a notification is already running. Styled attributes, read by index,
 * supply the layout, images, text, colours and flags.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelin.xvideo.R;
import com.zentetec.common.ui.widget.ripple.RippleRelativeLayout;

public class CustomTabButton extends RippleRelativeLayout implements Checkable {

	private boolean mChecked = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * Notified after the public listener, and settable only from within the package.
	 */
	private OnCheckedChangeListener mOnCheckedChangeWidgetListener;
	private ImageView mImageView;
	private TextView mTextView;
	/**
	 * -1 means no image for that state, and updateDrawableState then leaves the current image
	 * alone.
	 */
	private int mImageNormalResId,mImageCheckedResId;
	/**
	 * 0 means unset, so fully transparent black can never be chosen as a text colour.
	 */
	private int mTextNormalColor = 0;
	private int mTextCheckedColor = 0;

	/**
	 * When false, clicking an already checked button neither toggles it nor reaches
	 * mOnClickListener.
	 */
	private boolean mCheckedClickable = true;

	/**
	 * True while listeners run, so a listener that calls setChecked changes state and visuals
	 * without a nested notification.
	 */
	private boolean mBroadcasting;

	/**
	 * When false, setChecked still updates the visuals but notifies no listener.
	 */
	private boolean mCheckful = true;

	private OnClickListener mOnClickListener;

	/**
	 * This constructor leaves both image ids at 0 rather than -1 until setThemeImageRes is called.
	 */
	public CustomTabButton(Context context) {
		super(context);
		initilize(context);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_radio_tab_button_layout,this,true);
		mImageView = (ImageView) findViewById(R.id.image);
		mTextView = (TextView) findViewById(R.id.text);
	}

	public CustomTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initilize(context);
		initializeWithAttrs(attrs);
	}

	private void initilize(Context context) {
		setGravity(Gravity.CENTER);
		// super is used because this class's own setOnClickListener only stores the listener and
		// would not register this toggle handler.
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isChecked() && !mCheckedClickable) {
					return;
				}
				toggle();
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});

	}

	private void initializeWithAttrs(AttributeSet attrs) {
		// Indices follow the code: 0 layout, 1 checked, 2 checked-clickable, 3 checkful, 4 ripple,
		// 5 and 7 images, 8 text, 9 and 10 colours. They must match the attribute order in that
		// styleable.
		TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomRaidoTabButton);
		int layout = a.getResourceId(0, R.layout.custom_radio_tab_button_layout);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's views children of the button, so any custom
		// layout must contain R.id.image and R.id.text.
		inflater.inflate(layout,this,true);

		mImageView = (ImageView) findViewById(R.id.image);
		mTextView = (TextView) findViewById(R.id.text);
			mImageNormalResId = a.getResourceId(5, -1);
			mImageCheckedResId = a.getResourceId(7, -1);
			if (mImageNormalResId != -1) {
				mImageView.setImageResource(mImageNormalResId);
			}
			String text = a.getString(8);
			if (text != null) {
				mTextView.setText(text);
			}
			mTextNormalColor = a.getColor(9, 0);
			mTextCheckedColor = a.getColor(10, 0);
			// mChecked still holds its initial false here, so the normal colour applies until
			// setChecked below runs.
			if (!mChecked) {
				if (mTextNormalColor != 0) {
					mTextView.setTextColor(mTextNormalColor);
				}
			} else {
				if (mTextCheckedColor != 0) {
					mTextView.setTextColor(mTextCheckedColor);
				}
			}
			
			boolean checked = a.getBoolean(1, false);
			// setChecked acts only when the value differs, so true applies the checked visuals. No
			// listener is registered yet, so nothing is notified.
			setChecked(checked);
			boolean ripple_enable = a.getBoolean(4, true);
			setEffectEnabled(ripple_enable);
			// These flags are read after setChecked, so they cannot affect the initial state
			// change.
			mCheckedClickable = a.getBoolean(2, true);
			mCheckful = a.getBoolean(3, true);
			a.recycle();
	}
	/**
	 * Stores the id without refreshing, so it shows only at the next updateDrawableState.
	 */
	private void setImage(int resId) {
		mImageNormalResId = resId;
	}
	
	private void setCheckedImage(int resId) {
		mImageCheckedResId = resId;
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}
	
	public void setThemeImageRes(int imageResId,int checkedResId) {
		mImageNormalResId = imageResId;
		mImageCheckedResId = checkedResId;
		updateDrawableState();
	}
	
	/**
	 * A 0 argument keeps the previous colour. The normal colour is applied at once even when
	 * checked, while the checked colour is only stored. Example: setTextColor(0, red) changes
	 * nothing visible until the next checked refresh.
	 */
	public void setTextColor(int textColorReset,int textColorChecked) {
		if (textColorReset != 0) {
			mTextNormalColor = textColorReset;
			mTextView.setTextColor(textColorReset);
		}
		if (textColorChecked != 0) {
			mTextCheckedColor = textColorChecked;
		}
		
	}
	
	private void updateDrawableState() {
		if (isChecked()) {
			if (mImageCheckedResId != -1) {
				mImageView.setImageResource(mImageCheckedResId);
			}
			
			if (mTextCheckedColor != 0) {
				mTextView.setTextColor(mTextCheckedColor);
			}
		} else {
			if (mImageNormalResId != -1) {
				mImageView.setImageResource(mImageNormalResId);
			}
			
			if (mTextNormalColor != 0) {
				mTextView.setTextColor(mTextNormalColor);
			}
		}
		invalidate();
	}
	
	/**
	 * Paints the colour for the given state without changing mChecked, and does nothing for an
	 * unset colour.
	 */
	public void setTextColorStatus(boolean checked) {
		if (checked) {
			if (mTextCheckedColor != 0) {
				mTextView.setTextColor(mTextCheckedColor);
			}
		} else {
			if (mTextNormalColor != 0) {
				mTextView.setTextColor(mTextNormalColor);
			}
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * The text alpha is rebuilt from the default colour, which replaces the text's colour list
	 * with one colour. Example: alpha 128 on 0xFF336699 gives 0x80336699. The next
	 * updateDrawableState overwrites it with the stored colour.
	 */
	public void setAlpha(int alpha) {
		mImageView.setAlpha(alpha);
		ColorStateList list = mTextView.getTextColors();
		int color = list.getDefaultColor();
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		int textAlpha = Color.argb(alpha, r, g, b);
		mTextView.setTextColor(textAlpha);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same value again causes no refresh and no notification.
		if (mChecked != checked) {
			mChecked = checked;
			updateDrawableState();
			if (!mBroadcasting && mCheckful) {
				mBroadcasting = true;
				if (mOnCheckedChangeListener != null) {
					mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
				}
				if (mOnCheckedChangeWidgetListener != null) {
					mOnCheckedChangeWidgetListener.onCheckedChanged(this,
							mChecked);
				}
				mBroadcasting = false;
			}
		}
	}

	
	@Override
	public void toggle() {
		// Goes through setChecked, so a click toggle also notifies the listeners.
		setChecked(!mChecked);
	}
	
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * Register a callback to be invoked when the checked state of this button
	 * changes. This callback is used for internal purpose only.
	 * 
	 * @param listener
	 *            the callback call on checked state change
	 */
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeWidgetListener = listener;
	}

	/**
	 * Interface definition for a callback to be invoked when the checked state
	 * of a compound button changed.
	 */
	public static interface OnCheckedChangeListener {
		/**
		 * Called when the checked state of a compound button has changed.
		 *
		 * @param buttonView
		 *            The compound button view whose state has changed.
		 * @param isChecked
		 *            The new checked state of buttonView.
		 */
		void onCheckedChanged(CustomTabButton buttonView, boolean isChecked);
	}

}
