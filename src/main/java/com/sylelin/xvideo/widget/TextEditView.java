/*
 * A subtitle text editing overlay. show(bean) copies a SubtitleBean's text, color, style state and
 * font key into an EditText. The color radio group, a four-state style button and a horizontal
 * font list then restyle the text live. init() must run before show, dismiss or any click, because
 * it looks up every child view and wires the listeners; onFinishInflate does not call it. dismiss
 * writes color, style and trimmed text back into the bean, reports it through onFinishEdit, then
 * hides the view and keyboard and calls onTextViewHide. The methods share mSelectColor, mState,
 * mFontKey and mTextBean.
 */
package com.sylelin.xvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.adapter.FontAdapter;
import com.sylelin.xvideo.bean.StoreOnlineBean;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.utils.AnimatedRadioGroup;
import com.sylelin.xvideo.utils.FontHelper;
import com.sylelin.xvideo.utils.KeyBoardHelper;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.List;

public class TextEditView extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ItemClickSupport.OnItemClickListener {
    /**
     * Style states that the style button cycles through in order. updateStyle maps them as
     * follows: 0 has no background and uses the selected text color, 1 tints the background with
     * the selected color and uses black or white text, 2 uses a gray background and 3 a black one.
     */
    public static final int TEXT_STATE_0 = 0;
    public static final int TEXT_STATE_1 = 1;
    public static final int TEXT_STATE_2 = 2;
    public static final int TEXT_STATE_3 = 3;



    private EditText mEditText;
    private TextView mFinishBtn;
    private Drawable mDrawable;
    private MultiToggleImageButton mTextStyleBtn;

    private boolean mIsShadow = false;
    private boolean mIsBold = false;
    /**
     * Index into the four button images set in init. It is read from the bean in show and written
     * back in dismiss.
     */
    private int mState = TEXT_STATE_0;

    private final String COLORS[] = {
            "#bb0000",//红色
            "#e93f2d",
            "#ff6e3f",
            "#ffb939",
            "#fdff2b",
            "#c4ff30",
            "#77e118",
            "#00b300",
            "#00d47f",
            "#00f3d4",
            "#00b2f4",
            "#0078f2",
            "#0035c3",
            "#00238c",
            "#4c4eff",
            "#965aff",
            "#d181ff",
            "#ff9eff",
            "#ff6c97",
            "#e73f57",//玫红色

            "#60608c",//深紫色
            "#000000",//黑色
            "#3c3c3c",
            "#999999",
            "#ffffff",//白色
            "#feff9d", //浅黄色
    };
    /**
     * Packed ARGB int taken from ColorRadioButton.getColor or the bean. It is compared against
     * Color.WHITE to pick contrasting text in state 1.
     */
    private int mSelectColor;

    private AnimatedRadioGroup mColorsGroup;
    private RelativeLayout mTopLayout;

    private HRecyclerView mFontListView;
    private FontAdapter mFontAdapter;

    private TextViewListener mTextViewListener;

    public interface TextViewListener {
        void onTextViewShow();
        void onTextViewHide();

        void onFinishEdit(SubtitleBean bean);
    }


    /**
     * The bean being edited. It is non-null only between show and dismiss or cancel, and
     * onItemClick applies fonts only while it is set.
     */
    private SubtitleBean mTextBean;
    /**
     * Package name of the chosen font. If it is null, empty or matches no list entry, updateFont
     * falls back to index 0.
     */
    private String mFontKey;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Must be called once after inflation. Until it runs, every view field is null and show would
     * throw.
     */
    public void init() {
        mEditText = (EditText) findViewById(R.id.et_text);

        mFinishBtn = (TextView) findViewById(R.id.riv_text_finish);
        mFinishBtn.setOnClickListener(this);

        findViewById(R.id.riv_text_cancel).setOnClickListener(this);

        mColorsGroup = (AnimatedRadioGroup) findViewById(R.id.stash_text_colors_gp);
        mColorsGroup.setOnCheckedChangeListener(this);

        mTopLayout = (RelativeLayout) findViewById(R.id.rl_top_line);

        mTextStyleBtn = (MultiToggleImageButton) findViewById(R.id.text_style);
        // The image order matches state indices 0 to 3, so setState(mState) shows the icon for the
        // current style.
        mTextStyleBtn.overrideImageIds(new int[]{
                R.drawable.white_hold_review_icon_normal,
                R.drawable.white_hold_review_icon_whitebg,
                R.drawable.hold_review_icon_graybg,
                R.drawable.hold_review_icon_black
        });
        mTextStyleBtn.setOnClickListener(this);

        setOnClickListener(this);

        // One drawable serves as the background for states 1 to 3. Its color filter is replaced on
        // every restyle, so the tint always reflects the latest updateStyle or onCheckedChanged
        // call.
        mDrawable = ContextCompat.getDrawable(getContext(), R.drawable.add_text_style_1);

        mFontListView = (HRecyclerView) findViewById(R.id.fontlistview);

        mFontAdapter = new FontAdapter();
        mFontAdapter.setScaleSelView(true);
        // updateFont reads index 0 as its fallback, so this list needs at least one font.
        mFontAdapter.setData(FontHelper.getInstance().getFontList());
        mFontListView.setAdapter(mFontAdapter);
        ItemClickSupport mainBarClick = new ItemClickSupport(mFontListView, mFontAdapter);
        mainBarClick.setOnItemClickListener(this);
        mFontAdapter.setItemClickSupport(mainBarClick);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint shows only while the field is empty and is cleared as soon as text is
                // typed.
                if (TextUtils.isEmpty(s.toString())) {
                    mEditText.setHint(R.string.subtitle_hint);
                } else {
                    mEditText.setHint("");
                }
            }
        });
    }

    public void show(SubtitleBean bean) {
        KeyBoardHelper.showKeyBoardWithoutDelay(ComponentContext.getContext(), mEditText);
        setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);

        mEditText.setText(bean.getString());
        mEditText.setSelection(mEditText.getText().length());

        mSelectColor = bean.getSelectColor();
        mEditText.setTextColor(mSelectColor);
        // Looks for a button whose color equals the bean's color exactly. On a match it checks
        // that button, which can fire onCheckedChanged, and scrolls the color strip so the button
        // sits 8dp from the left edge. With no match the previous check stays, but mSelectColor
        // still holds the bean's color.
        for (int i = 0; i < mColorsGroup.getChildCount(); i++) {
            if (((ColorRadioButton) mColorsGroup.getChildAt(i)).getColor() == mSelectColor) {
                mColorsGroup.check(mColorsGroup.getChildAt(i).getId());
                View colorsLayout = findViewById(R.id.stash_text_colors);
                colorsLayout.setScrollX(mColorsGroup.getChildAt(i).getLeft() - DeviceUtils.dip2px(getContext(), 8.0f));
                break;
            }
        }

        // updateBold always sets the default bold typeface whatever mIsBold holds. updateFont at
        // the end of show then replaces that typeface with the loaded font.
        mIsBold = true;
        updateBold();
        mIsShadow = false;
        updateShadow();
        // Style is applied before mTextBean is assigned. Font clicks are therefore still ignored
        // at this point.
        mState = bean.getStyle();
        updateStyle();
        updateIcon();

        mTextBean = bean;

        if (mTextViewListener != null) {
            mTextViewListener.onTextViewShow();
        }


        // The font is restored last, so its typeface is the one that remains on the EditText.
        mFontKey = bean.getFontKey();
        updateFont();
    }

    /**
     * Returns early if init has not run. Example: in state 1 with white selected, the background
     * is tinted white, the text and cursor turn black and the hint is half-transparent black.
     */
    private void updateStyle() {
        if (mTextStyleBtn == null) {
            return;
        }
        mTextStyleBtn.setState(mState);
        int textColor = mSelectColor;
        switch (mState){
            case TEXT_STATE_0:
                mEditText.setBackground(null);
                mEditText.setTextColor(textColor);
                setCursorColor(mEditText, textColor);
                break;
            case TEXT_STATE_1:
                mDrawable.setColorFilter(mSelectColor, PorterDuff.Mode.SRC_IN);
                mEditText.setBackground(mDrawable);
                // 0x80 alpha is about half opacity. Any color other than pure white gets white
                // text on the tinted background.
                if (mSelectColor == Color.WHITE) {
                    mEditText.setHintTextColor(Color.parseColor("#80000000"));
                    mEditText.setTextColor(Color.BLACK);
                    setCursorColor(mEditText, Color.BLACK);
                } else {
                    mEditText.setHintTextColor(Color.parseColor("#80ffffff"));
                    mEditText.setTextColor(Color.WHITE);
                    setCursorColor(mEditText, Color.WHITE);
                }

                break;
            case TEXT_STATE_2:
                mDrawable.setColorFilter(getResources().getColor(R.color.text_bg_color_gray), PorterDuff.Mode.SRC_IN);
                mEditText.setBackground(mDrawable);
                mEditText.setTextColor(textColor);
                setCursorColor(mEditText, textColor);
                break;
            case TEXT_STATE_3:
                mDrawable.setColorFilter(getResources().getColor(R.color.text_bg_color_black), PorterDuff.Mode.SRC_IN);
                mEditText.setBackground(mDrawable);
                mEditText.setTextColor(textColor);
                setCursorColor(mEditText, textColor);
                break;
        }
    }


    private void updateBold() {

        mEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 粗体
    }

    private void updateShadow() {
    }

    /**
     * Reapplies the same four image ids that init set.
     */
    private void updateIcon() {
        mTextStyleBtn.overrideImageIds(new int[]{
                R.drawable.white_hold_review_icon_normal,
                R.drawable.white_hold_review_icon_whitebg,
                R.drawable.hold_review_icon_graybg,
                R.drawable.hold_review_icon_black
        });
    }

    /**
     * Finds the first list entry whose package name equals mFontKey. For example, a key matching
     * entry 3 gives position 3, while a missing key gives 0. It loads that typeface, jumps the
     * list there without animation and marks it selected with no item view.
     */
    private void updateFont() {
        List<StoreOnlineBean> list = mFontAdapter.getData();
        int position = 0;
        if (!TextUtils.isEmpty(mFontKey)) {
            for (int i = 0; i < list.size(); i++) {
                StoreOnlineBean bean = list.get(i);
                if (mFontKey.equals(bean.getPkgName())) {
                    position = i;
                    break;
                }
            }
        }
        Typeface typeface = FontHelper.loadFont(list.get(position));
        mEditText.setTypeface(typeface);
        mFontListView.setSelectionNoAni(position);
        mFontAdapter.setSelIndex(position, null);
    }

    /**
     * The bean is updated before onFinishEdit so the listener sees the final color, style and
     * text; for example "  hi " is saved as "hi". If show was never called, the listener receives
     * null. Clearing mTextBean stops later font clicks from touching the bean.
     */
    public void dismiss() {
        String trim = mEditText.getText().toString().trim();
        if (mTextBean != null) {
            mTextBean.update(mSelectColor, mState, trim);
        }
        if (mTextViewListener != null) {
            mTextViewListener.onFinishEdit(mTextBean);
        }
        mTextBean = null;
        setVisibility(View.GONE);
        KeyBoardHelper.hideKeyBoard(ComponentContext.getContext(), mEditText);

        if (mTextViewListener != null) {
            mTextViewListener.onTextViewHide();
        }
    }

    @Override
    public void onClick(View v) {
        // Only hides the keyboard. Saving and hiding the view happen in the public dismiss.
        if (v.getId() == R.id.riv_text_finish) {
            KeyBoardHelper.hideKeyBoard(ComponentContext.getContext(), mEditText);
        } else if (v.getId() == R.id.text_style) {
            // Wraps around: from state 3 the increment gives 4, and 4 % 4 returns to 0.
            mState ++;
            mState = mState%4;
            updateStyle();


        } else if (v.getId() == R.id.riv_text_cancel) {
            // Reports the bean without writing back the edited color, style or text. Fonts chosen
            // in onItemClick were already saved to the bean. The view's visibility is left
            // unchanged.
            if (mTextViewListener != null) {
                mTextViewListener.onFinishEdit(mTextBean);
            }
            mTextBean = null;
            KeyBoardHelper.hideKeyBoard(ComponentContext.getContext(), mEditText);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rb is null when the group is cleared, for example with checkedId -1. Only state 1
        // re-tints the background; states 0, 2 and 3 just change the text color, and states 2 and
        // 3 keep their gray or black background.
        ColorRadioButton rb = (ColorRadioButton) mColorsGroup.findViewById(checkedId);
        if (rb != null) {
            mSelectColor = rb.getColor();
            setCursorColor(mEditText, mSelectColor);

            if (mState == TEXT_STATE_1) {
                mDrawable.setColorFilter(mSelectColor, PorterDuff.Mode.SRC_IN);
                mEditText.setBackground(mDrawable);
                if (mSelectColor == Color.WHITE) {
                    mEditText.setTextColor(Color.BLACK);
                    setCursorColor(mEditText, Color.BLACK);
                } else {
                    mEditText.setTextColor(Color.WHITE);
                    setCursorColor(mEditText, Color.WHITE);
                }
            } else {
                mEditText.setTextColor(mSelectColor);
            }
        }
    }

    /**
     * Reads TextView's private cursor drawable resource and editor object through reflection,
     * loads and tints that drawable, and stores it into the editor's cursor drawable field. Any
     * failure, such as a field that is missing or inaccessible, is swallowed, and the cursor keeps
     * its previous color.
     */
    public static void setCursorColor(EditText view, int color) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");

            f.setAccessible(true);

            int mCursorDrawableRes = f.getInt(view);

            Field fEditor = TextView.class.getDeclaredField("mEditor");

            fEditor.setAccessible(true);

            Object editor = fEditor.get(view);

            Drawable drawable = ContextCompat.getDrawable(view.getContext(), mCursorDrawableRes);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The same tinted drawable fills both slots of the array the editor field holds.
            Drawable[] drawables = {drawable, drawable};

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");

            fCursorDrawable.setAccessible(true);

            fCursorDrawable.set(editor, drawables);

        } catch (Exception ignored) {

        }
    }


    public void setTextViewListener(TextViewListener textViewListener) {
        mTextViewListener = textViewListener;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // The position comes from the click on the font list.
        StoreOnlineBean item = mFontAdapter.getData().get(position);
        if (item == null) {
            return;
        }
        // Fonts apply only while a bean is being edited. The choice is written into the bean right
        // away, so it survives a cancel. The tapped item plays a scale animation at a factor of
        // 1.1.
        if (mTextBean != null) {
            Typeface typeface = FontHelper.loadFont(item);
            mEditText.setTypeface(typeface);
            mFontKey = item.getPkgName();
            mFontAdapter.setSelIndex(position,view);
            mTextBean.updateFont(typeface, mFontKey);

            AnimatedRadioGroup.SelectedAnimation anim = new AnimatedRadioGroup.SelectedAnimation(view, 1.1f);
            anim.start();

        }
    }
}
