/*
 * Drives a doodle toolbar that controls a GraffitoView supplied from outside. Its brush, eraser,
 * undo, reset and close buttons switch the view's brush mode, toggle two animated popup panels for
 * color and width, and step back or clear the drawing. The host must call setHasMosaic and
 * setGraffitoView before init(), because init finds the buttons, reads the mosaic flag and
 * configures the graffito view straight away. Stroke finish, undo and reset each re-check whether
 * the drawing is empty, then enable or fade the undo/reset pair and report doDraw to the listener.
 * Detaching from the window drops the view references.
 */
package com.sylelin.xvideo.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.widget.ColorRadioButton;

/**
 * 截帧涂鸦的工具栏
 */
public class DoodleBarView extends LinearLayout implements IDealInit{
    private static final String TAG = "DoodleBarViewInfo";

    // ================  Views ========================

    private GraffitoView mGraffitoView;


    /** Main bar */
    private CustomTabButton mGftBrushesButton, mGftEraserButton, mGftUndoButton, mGftResetButton;

    private CheckableImageView mGftBrushesButtonBg, mGftEraserButtonBg;
    private LinearLayout mGftCloseButton;

    /** Popups */
    private BrushesPopupView mBrushesPopupView;
    private SelectorPopupView mEraserPopupView;

    // ================  Fields ========================
    private int mCurrentBrushType = GraffitoView.BRUSH_TYPE_ROUND_PEN;

    /**
     * Read only by hookupGraffitoButtons during init, where it goes to the brushes popup and picks
     * the default color index, so setting it after init changes nothing on the bar.
     */
    private boolean mHasMosaic = true; //是否带马赛克选项
    private boolean mSaveStatus = false; //保存当前的状态


    // ================  Animations ========================

    /** In animation for popup panel */
    private Animation mAnimationIn;

    /** Out animation for popup panel */
    private Animation mAnimationOut;

    // ================  Listeners ========================

    /** OnClickListener for Graffito button */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Brush: hides the eraser panel at once without animation and checks the brush
                // button. If the view is in eraser mode, it restores mCurrentBrushType. Then it
                // toggles the brushes panel.
                case R.id.graffito_btn_brush:
                    mEraserPopupView.setVisibility(View.GONE);
                    checkBrushButton();
                    boolean revert = false;

                    if (mGraffitoView.getBrushType() == GraffitoView.BRUSH_TYPE_ERASER) {
                        mGraffitoView.setBrushType(mCurrentBrushType);
                        revert = true;
                    }
                    // Only after leaving eraser mode, and only when the color type is 1, the
                    // current brush color is written back to the view.
                    if (revert && mGraffitoView.getColorType() == 1) {
                        int currentColorValue = mGraffitoView.getBrushColor();
                        mGraffitoView.setBrushColor(currentColorValue);
                    }
                    if (mBrushesPopupView.isShown()) {
                        setBrushesPopupView(GONE);
                    } else {
                        setBrushesPopupView(VISIBLE);
                    }
                    break;
                // Eraser: mirrors the brush case. It switches the view to the eraser type only if
                // it is not already, then toggles the eraser width panel.
                case R.id.graffito_btn_eraser:
                    mBrushesPopupView.setVisibility(View.GONE);
                    checkEraserButton();

                    if (mGraffitoView.getBrushType() != GraffitoView.BRUSH_TYPE_ERASER) {
                        mGraffitoView.setBrushType(GraffitoView.BRUSH_TYPE_ERASER);
                    }
                    if (mEraserPopupView.isShown()) {
                        setEraserPopupView(GONE);
                    } else {
                        setEraserPopupView(VISIBLE);
                    }
                    break;
                // Undo may leave the drawing empty. Then undo/reset are faded and the listener
                // gets doDraw(false). A non-empty result re-enables them but sends no
                // doDraw(true).
                case R.id.graffito_btn_undo:
                    mGraffitoView.undo();
                    if (mGraffitoView.isEmpty()){
                        setGraffitoOperateButtonsEnable(false);
                        if(mDoodleBarViewListener != null){
                            mDoodleBarViewListener.doDraw(false);
                        }
                    }else{
                        setGraffitoOperateButtonsEnable(true);
                    }
                    break;
                // Reset clears the drawing using mMosaicType, then applies the same emptiness
                // check as undo.
                case R.id.graffito_btn_reset:
                    mGraffitoView.reset(mMosaicType);
                    if (mGraffitoView.isEmpty()){
                        setGraffitoOperateButtonsEnable(false);
                        if(mDoodleBarViewListener != null){
                            mDoodleBarViewListener.doDraw(false);
                        }
                    }else{
                        setGraffitoOperateButtonsEnable(true);
                    }

                    break;

                // The bar is hidden before the listener is notified, so the listener already sees
                // it GONE.
                case R.id.ll_close:
                    setVisibility(View.GONE);
                    if(mDoodleBarViewListener != null){
                        mDoodleBarViewListener.close();
                    }

                    break;
            }
        }
    };

    /**
     * Holds the last non-zero type picked in the color panel, and is 0 until then. The reset
     * button passes it to the graffito view.
     */
    private int mMosaicType;

    public void setSaveStatus(boolean saveStatus) {
        mSaveStatus = saveStatus;
    }

    public void setHasMosaic(boolean hasMosaic) {
        mHasMosaic = hasMosaic;
    }

    // ===============================Constructors ========================

    public DoodleBarView(Context context) {
        super(context);
    }

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ===============================Framework Method Override ========================
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // ===============================Methods ========================


    /**
     * Initiator
     */

    @Override
    public void init() {

        // Order matters: the buttons and popups must exist before the graffito listener is
        // attached. mGraffitoView must already be set by setGraffitoView, or the first call on it
        // throws a NullPointerException.
        Log.i(TAG, "init");
        initlizeViews();
        initlizeGraffito();
    }

    /**
     * Must be called before init. clearUi sets this reference back to null on detach.
     */
    public void setGraffitoView(GraffitoView graffitoView){
        mGraffitoView = graffitoView;
    }

    private void initlizeViews() {
        hookupGraffitoButtons();

        importGraffitoIfNeed();

        initView(getResources().getColor(R.color.image_edit_sencond_text_color), getResources().getColor(R.color.accent_color));

        // The saved undo flag is still false here. This call therefore enables the graffito view,
        // brush and eraser at alpha 255, but leaves undo and reset disabled at alpha 128,
        // overriding the undo state just set by importGraffitoIfNeed. A finished non-empty stroke
        // turns them on later.
        setGraffitoAllFunctionEnable(true);
    }

    @SuppressWarnings("deprecation")
    private void initlizeGraffito() {
        mGraffitoView.setOnDrawGraffitoListener(new GraffitoView.OnDrawGraffitoListener() {

            @Override
            public void onStrokeFinish(View	view,float x, float y) {
                // The emptiness check, not the stroke itself, decides the button state. A stroke
                // that leaves the view empty keeps undo/reset faded and reports doDraw(false).
                if (!mGraffitoView.isEmpty()) {
                    setGraffitoOperateButtonsEnable(true);
                    if(mDoodleBarViewListener != null){
                        mDoodleBarViewListener.doDraw(true);
                    }
                } else{
                    setGraffitoOperateButtonsEnable(false);
                    if(mDoodleBarViewListener != null){
                        mDoodleBarViewListener.doDraw(false);
                    }
                }
            }
            @Override
            public void onNewStroke(View	v,float x, float y) {
            }
            @Override
            public void onNeedClosePopView() {
                // Hides both panels with their out animation. Each setter does nothing if its
                // panel is already GONE.
                setEraserPopupView(View.GONE);
                setBrushesPopupView(View.GONE);
            }
        });
        // Applies the starting brush type, which is the round pen because mCurrentBrushType is not
        // reassigned in this class.
        mGraffitoView.setBrushType(mCurrentBrushType);
    }

    public int getMosaicType() {
        return mMosaicType;
    }

    /**
     * Looks up every toolbar child by id, so the inflated layout must contain all of them. Undo
     * starts disabled and faded.
     */
    private void hookupGraffitoButtons() {
        mGftBrushesButton = (CustomTabButton) findViewById(R.id.graffito_btn_brush);
        mGftBrushesButton.setOnClickListener(mClickListener);

        mGftEraserButton = (CustomTabButton) this.findViewById(R.id.graffito_btn_eraser);
        mGftEraserButton.setOnClickListener(mClickListener);

        mGftUndoButton = (CustomTabButton) this.findViewById(R.id.graffito_btn_undo);
        mGftUndoButton.setOnClickListener(mClickListener);
        mGftUndoButton.setEnabled(false);
        mGftUndoButton.setAlpha(FADED_ALPHA);

        mGftResetButton = (CustomTabButton) this.findViewById(R.id.graffito_btn_reset);
        mGftResetButton.setOnClickListener(mClickListener);
        mGftUndoButton.setEnabled(false);
        mGftUndoButton.setAlpha(FADED_ALPHA);

        mGftCloseButton = (LinearLayout) this.findViewById(R.id.ll_close);
        mGftCloseButton.setOnClickListener(mClickListener);
        mGftCloseButton.setEnabled(true);

        mGftBrushesButtonBg = (CheckableImageView) this.findViewById(R.id.graffito_btn_brush_bg);
        mGftEraserButtonBg = (CheckableImageView) this.findViewById(R.id.graffito_btn_eraser_bg);

        mBrushesPopupView = (BrushesPopupView) this.findViewById(R.id.graffito_popup_brushes);

        // The mosaic flag is handed to the popup before its init runs.
        mBrushesPopupView.setHasMosaic(mHasMosaic);
        mBrushesPopupView.init();

        mBrushesPopupView.setColorCheckedListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ColorRadioButton crb = (ColorRadioButton) group
                        .findViewById(checkedId);
                int color = crb.getColor();
                int type    = crb.getType();
                int img 	= crb.getImage();
                // A color entry of type 0 carries an image resource that goes to
                // setCustomResource. Any other type switches to the round pen with that color type
                // and color, and the type is kept in mMosaicType for reset.
                if(type == 0)
                {
                    mGraffitoView.setCustomResource(img);
                }
                else
                {
                    mGraffitoView.setBrushType(GraffitoView.BRUSH_TYPE_ROUND_PEN);
                    mGraffitoView.setColorType(type);
                    mGraffitoView.setBrushColor(color);
                    mMosaicType = type;
                }
            }
        });

        mBrushesPopupView.setWidthCheckedListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                float w = ((BrushWidthRadioButtonOld) group
                        .findViewById(checkedId)).getBrushWidth();

                mGraffitoView.setBrushWidth(w);
            }
        });

        // Defaults are width index 2, and color index 3 when mHasMosaic is true, otherwise 2. They
        // are applied after both listeners are attached.
        mBrushesPopupView.setWidthButtonChecked(2, true);
        if(mHasMosaic){
            mBrushesPopupView.setColorButtonChecked(3,true);
        }else{
            mBrushesPopupView.setColorButtonChecked(2, true);
        }
        mEraserPopupView = (SelectorPopupView) this.findViewById(R.id.graffito_popup_eraser);
        // The eraser panel is filled from graffito_popup_brush_width. Its checked button is read
        // as a BrushWidthRadioButton, and that width goes to setEraserWidth.
        mEraserPopupView.initialize(R.layout.graffito_popup_brush_width);
        mEraserPopupView.setOnRadioCheckedListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                float w = ((BrushWidthRadioButton)group.findViewById(checkedId)).getBrushWidth();

                mGraffitoView.setEraserWidth(w);

            }
        });
        // The eraser panel starts at index 2, like the brush width panel.
        mEraserPopupView.setButtonChecked(2, true);
    }

    /**
     * Undo's enabled state, saved by the last disabling call to setGraffitoAllFunctionEnable and
     * read back when enabling. It starts false.
     */
    private boolean mGftUndoButtonOriEnable = false;

    /**
     * Enables or disables the whole toolbar together with the graffito view. Disabling first saves
     * whether undo was enabled. Enabling turns undo and reset back on only if that saved value is
     * true, so a disable then enable pair restores them. Faded controls use alpha 128, active ones
     * 255, and the brush button is re-checked at the end.
     */
    protected void setGraffitoAllFunctionEnable(boolean enable) {

        this.mGraffitoView.setEnabled(enable);
        this.mGftBrushesButton.setEnabled(enable);
        this.mGftEraserButton.setEnabled(enable);

        if (!enable) {
            mGftUndoButtonOriEnable = mGftUndoButton.isEnabled();
        }
        this.mGftUndoButton.setEnabled(enable && mGftUndoButtonOriEnable);
        this.mGftResetButton.setEnabled(enable && mGftUndoButtonOriEnable);

        int alpha = enable ? 0xff : FADED_ALPHA;
        this.mGftBrushesButton.setAlpha(alpha);
        this.mGftEraserButton.setAlpha(alpha);

        alpha = (enable && mGftUndoButtonOriEnable) ? 0xff : FADED_ALPHA;
        this.mGftUndoButton.setAlpha(alpha);
        this.mGftResetButton.setAlpha(alpha);

        checkBrushButton();
    }

    /**
     * Switches the undo/reset pair between active and inactive icons, enabled state, alpha 255 or
     * 128 and text color in one step, so all four stay in step.
     */
    private void setGraffitoOperateButtonsEnable(boolean enable) {
        int alpha = enable ? 0xff : FADED_ALPHA;
        this.mGftUndoButton.setThemeImageRes(enable?R.drawable.magic_gif_undo_icon:R.drawable.tool_icon_doodle_undo, -1);
        this.mGftUndoButton.setEnabled(enable);
        this.mGftUndoButton.setAlpha(alpha);
        mGftUndoButton.setTextColorStatus(enable);

        this.mGftResetButton.setThemeImageRes(enable?R.drawable.edit_photo_icon_reset:R.drawable.tool_icon_doodle_refresh, -1);
        this.mGftResetButton.setEnabled(enable);
        this.mGftResetButton.setAlpha(alpha);
        mGftResetButton.setTextColorStatus(enable);

    }

    /**
     * Removes the graffito view's content padding and enables undo at full alpha. The
     * setGraffitoAllFunctionEnable(true) call that follows in initlizeViews then overrides the
     * undo state.
     */
    private void importGraffitoIfNeed() {
        mGraffitoView.setContentPadding(0);
        mGftUndoButton.setEnabled(true);
        mGftUndoButton.setAlpha(0xFF);
    }


    /**
     * Shows or hides the brushes panel with the shared bottom in/out animations. It returns early
     * if the panel already has that visibility, so repeated calls don't restart an animation.
     * Showing sets VISIBLE before animating in. Hiding starts the out animation and then applies
     * the visibility. setHasPopView tells the graffito view whether a panel is open.
     */
    public void setBrushesPopupView(int visibility) {
        if (mBrushesPopupView.getVisibility() == visibility)
            return;
        if (visibility == VISIBLE) {
            mGraffitoView.setHasPopView(true);
            mBrushesPopupView.setVisibility(visibility);
            mBrushesPopupView.startAnimation(getAnimationIn());
        } else {
            mGraffitoView.setHasPopView(false);
            mBrushesPopupView.startAnimation(getAnimationOut());
            mBrushesPopupView.setVisibility(visibility);
        }
    }

    /**
     * Brush and eraser are mutually exclusive, and each button is checked together with its
     * background image.
     */
    private void checkBrushButton() {
        mGftBrushesButton.setChecked(true);
        mGftBrushesButtonBg.setChecked(true);
        mGftEraserButton.setChecked(false);
        mGftEraserButtonBg.setChecked(false);
    }

    private void checkEraserButton() {
        mGftBrushesButton.setChecked(false);
        mGftBrushesButtonBg.setChecked(false);
        mGftEraserButton.setChecked(true);
        mGftEraserButtonBg.setChecked(true);
    }


    public View	getBrushesPopupView()
    {
        return mBrushesPopupView;
    }

    public View	getEraserPopupView()
    {
        return mEraserPopupView;
    }


    /**
     * Same rules as setBrushesPopupView, applied to the eraser panel. Both panels set the one
     * setHasPopView flag, so hiding either panel clears it.
     */
    public void setEraserPopupView(int visibility) {
        if (mEraserPopupView.getVisibility() == visibility)
            return;
        if (visibility == VISIBLE) {
            mGraffitoView.setHasPopView(true);
            mEraserPopupView.setVisibility(visibility);
            mEraserPopupView.startAnimation(getAnimationIn());
        } else {
            mGraffitoView.setHasPopView(false);
            mEraserPopupView.startAnimation(getAnimationOut());
            mEraserPopupView.setVisibility(visibility);
        }
    }


    /**
     * Loads the bottom-in animation once and resets it on later calls, so the single instance
     * shared by both panels starts from its beginning each time.
     */
    private Animation getAnimationIn() {
        if (mAnimationIn == null) {
            mAnimationIn = AnimationUtils.loadAnimation(getContext(),
                    R.anim.bottom_in);
        } else {
            mAnimationIn.reset();
        }
        return mAnimationIn;
    }

    /**
     * Same lazy load and reset as getAnimationIn, for the bottom-out animation.
     */
    private Animation getAnimationOut() {
        if (mAnimationOut == null) {
            mAnimationOut = AnimationUtils.loadAnimation(getContext(),
                    R.anim.bottom_out);
        } else {
            mAnimationOut.reset();
        }
        return mAnimationOut;
    }

    /**
     * Clears the graffito view, button and popup references on detach. Methods other than
     * setGraffitiBitmap use these fields without null checks.
     */
    private void clearUi() {
        mGraffitoView = null;

        this.mGftBrushesButton = null;
        this.mGftEraserButton = null;
        this.mGftUndoButton = null;
        this.mGftResetButton = null;

        this.mBrushesPopupView = null;
        this.mEraserPopupView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearUi();
    }


    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
    }

    private static final int FADED_ALPHA = 128;

    private boolean mIsFirstUseGraffitiView = true;
    /**
     * The first bitmap goes to setExtraBitmap with true, and later ones go to updateExtraBitmap. A
     * null bitmap or graffito view is ignored and leaves the first-use flag unchanged.
     */
    public void setGraffitiBitmap(Bitmap resBitmap){
        if(mGraffitoView != null && resBitmap != null ){
            if (mIsFirstUseGraffitiView) {
                mGraffitoView.setExtraBitmap(resBitmap, true);
                mIsFirstUseGraffitiView = false;
            } else {
                mGraffitoView.updateExtraBitmap(resBitmap);
            }
            mGraffitoView.setEnabled(true);
        }

    }

    /**
     * Sets each button's icon pair and normal/checked text colors. Undo and reset get -1 as their
     * second resource, while brush and eraser get a light variant.
     */
    public void initView(int normalColor, int checkColor) {

        mGftBrushesButton.setThemeImageRes(R.drawable.tool_icon_doodle_paint, R.drawable.tool_icon_doodle_paint_light);
        mGftBrushesButton.setTextColor(normalColor, checkColor);

        mGftEraserButton.setThemeImageRes(R.drawable.tool_icon_doodle_rerser, R.drawable.tool_icon_doodle_rerser_light);
        mGftEraserButton.setTextColor(normalColor, checkColor);

        mGftUndoButton.setThemeImageRes(R.drawable.tool_icon_doodle_undo, -1);
        mGftUndoButton.setTextColor(normalColor, checkColor);

        mGftResetButton.setThemeImageRes(R.drawable.tool_icon_doodle_refresh, -1);
        mGftResetButton.setTextColor(normalColor, checkColor);
    }


    /**
     * Host callbacks: close comes after the close button has hidden the bar. doDraw reports
     * whether the drawing is non-empty, and true is sent only from stroke finish.
     */
    public interface DoodleBarViewListener{
        void close();
        void doDraw(boolean isDraw);
    }

    private DoodleBarViewListener mDoodleBarViewListener;

    /**
     * May be null, and every call site checks before notifying.
     */
    public void setDoodleBarViewListener(DoodleBarViewListener doodleBarViewListener) {
        this.mDoodleBarViewListener = doodleBarViewListener;
    }
}
