/*
 * Hosts a stack of overlay items (stickers, text, subtitles, images) over a video preview: it
 * draws them, lets the user drag, scale, rotate, stretch and delete them by touch, and flattens
 * them into bitmaps for export. Items live in mBeans in screen coordinates. mRect is this view's
 * own screen rectangle, and every draw subtracts its origin; mBoundRect, when set, is the editable
 * area. Touch handling runs through mMode: ACTION_DOWN hit-tests the selected item's corner
 * buttons, its edge strips and then the other items, ACTION_MOVE applies incremental deltas, and
 * ACTION_UP fires the pending button action and listener callbacks. Redraws go through refresh,
 * which keeps at most one pending message for a handler that invalidates the view. Subtitle and
 * watermark items are drawn, hit and exported only while the video position lies inside their
 * start and end times.
 */
package com.sylelin.xvideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.bean.PhotoBean;
import com.sylelin.xvideo.bean.SubtitleBean;
import com.sylelin.xvideo.bean.TextBean;
import com.sylelin.xvideo.bean.WatermarkPicBean;
import com.sylelin.xvideo.utils.BitmapUtil;
import com.sylelin.xvideo.utils.ImageRectUtils;
import com.sylelin.xvideo.video.container.ContainerBean;
import com.sylelin.xvideo.video.container.emoji.bean.EditEmojiBean;
import com.sylelin.xvideo.video.container.emoji.bean.EmojiBean;
import com.zentetec.common.ComponentContext;
import com.zentetec.common.log.DLog;
import com.zentetec.common.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContainerView extends FrameLayout {

    /**
     * Set by the first layout, or by any layout whose bounds changed, once mRect has been
     * computed; reSetInit clears it to force a recompute. While it is false, touches take the
     * empty-state path and addPhotoBean and addSubtitleBean return without adding anything.
     */
    private boolean mIsInit = false;

    // 无模式
    public static final int MODE_NONE = -1;
    public static final int MODE_SELECT_NONE = 1;// 无选中
    // 移动模式
    public static final int MODE_MOVE = 2;
    public static final int MODE_SCALE_OR_ROTATION_OR_MOVE = 3;// 拖动、缩放、旋转模式
    public static final int MODE_CLICK = 4;// 选中模式 点中选框内非按钮区域
    public static final int MODE_ANIMATING = 5;//动画模式

    // 缩放
    private static final int MODE_SCALE_OR_ROTATION = 6;

    /**
     * Edge-drag modes, chosen on ACTION_DOWN when the mapped touch point falls in one of the
     * selected item's side strips. ACTION_MOVE then passes the item's own x delta (left or right)
     * or y delta (top or bottom) to the matching operation method.
     */
    public static final int MODE_SELECT_LEFT_OPERATION = 7;
    public static final int MODE_SELECT_RIGHT_OPERATION = 8;
    public static final int MODE_SELECT_TOP_OPERATION = 9;
    public static final int MODE_SELECT_BOTTOM_OPERATION = 10;

    // unit:dp
    public static final int TOUCH_BUTTON_OFFSET = DeviceUtils.dip2px(ComponentContext.getContext(), 4);
    /**
     * Platform touch slop in pixels. A single finger must travel at least this far on one axis
     * before a touch counts as a drag, so taps on buttons and items are not read as moves.
     * TOUCH_BUTTON_OFFSET plus EditEmojiBean.RADIUS is the hit radius around each corner button.
     */
    public static final int OFFSET = ViewConfiguration.get(ComponentContext.getContext()).getScaledTouchSlop();

    /**
     * Screen rectangle of this view, refreshed on layout. Item rects share its coordinate space,
     * so drawing subtracts mRect.left and mRect.top. For example, an item at screen left 150 in a
     * view whose left is 100 is drawn at x 50.
     */
    private RectF mRect;
    private boolean mIsMoving = false;

    /**
     * 当mBoundRect非空的时候，我们视mBoundRect为操作区域，即做区域的判断
     * 否则 视 mRect 为绘制区域
     */
    private RectF mBoundRect, mBoundRectOfView;
    /**
     * mClickSpace marks a press on empty space that hasn't moved past the slop. mClickBean marks a
     * press on an item that hasn't become a drag; on ACTION_UP it produces onBeanClick.
     * mSelectBefore tells the listener that the press landed on the body of the item that was
     * already selected.
     */
    private boolean mClickSpace, mClickBean, mSelectBefore;
    /**
     * Current gesture state, one of the MODE_ constants; it is reset to MODE_NONE on release
     * unless setting mode is on.
     */
    private int mMode;
    /**
     * Scratch rect reused by onDraw to hold each item's rect shifted into view coordinates, so
     * drawing allocates nothing per item.
     */
    private RectF mCacheRect;
    /**
     * 触摸贴图时保存之前的Rect，用来计算恢复动画的终点
     */
    private RectF mLastRect;

    public int getSelectIndex() {
        return mSelectIndex;
    }

    /**
     * Index in mBeans of the selected item, or -1 for none. Selection is by position, so every
     * path that reorders or removes items must set it again. Hit-testing moves the hit item to the
     * end of the list, for example.
     */
    private int mSelectIndex;

    /**
     * Raw screen position of the last touch point that was acted on. Each applied move stores the
     * new position, so the next delta is measured from there and not from the original press.
     */
    private float mDownX, mDownY;
    /**
     * Whether onDraw outlines the selected item and draws its buttons. It is cleared when a press
     * lands on nothing, and set again when an item is added or selected.
     */
    private boolean mDrawOther = true;

    /**
     * Text-adding mode: taps on empty space create a placeholder TextBean holding
     * R.string.default_string. Placeholders that still hold that string count as empty, and
     * deleteEmptyTextBean removes them.
     */
    private boolean mAddTextMode;

    /**
     * Button presses recorded on ACTION_DOWN and acted on in ACTION_UP. Any drag past the slop
     * clears them, so sliding off a button cancels it.
     */
    private boolean mIsClickDelete = false, mIsClickSetting = false, mIsClickSubtitleSetting = false;

    /**
     * Whether a press inside the selected sticker in setting mode starts a new painted path.
     */
    private boolean mCanPaint = true;
    /**
     * Setting mode, entered on release after the left-bottom setting button of a sticker is
     * pressed. In this mode presses paint on the sticker instead of moving it. Only
     * cancelSettingMode and saveSettingMode turn it off.
     */
    private boolean mIsSettingMode = false;

    /**
     * mDrawPaintWidthCircle previews the brush size at the center of the editable area.
     * mDrawPathCircle draws a ring under the finger while a path is being painted.
     */
    private boolean mDrawPaintWidthCircle = false, mDrawPathCircle = false;

    /**
     * mStartPaint is true from a painting press until release. mIsUsefulPath becomes true once
     * that press moves past the slop, and only then is the path saved on release.
     */
    private boolean mStartPaint = false, mIsUsefulPath;

    /**
     * Message code that refresh posts and MyHandler answers with postInvalidate.
     */
    public static final int DO_ON_DRAW = 0x101;
    private Drawable mSettingDrawable;

    /**
     * The only constructor that calls initialize; the one-argument constructor reaches it as well.
     * Paints, drawables, mBeans and mLastRect are created there, and onDraw and onTouchEvent
     * depend on them.
     */
    public ContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize();
    }

    public ContainerView(Context context) {
        this(context, null);
    }

    /**
     * 当前播放的时间，用来过滤某些不需要显示的对象
     */
    private long mCurrentVideoPosition;

    /**
     * 是否可以点击
     */
    private boolean mTouchable = true;

    /**
     * Value onTouchEvent returns when a touch does not produce an item operation. True makes the
     * view consume touches over empty space too.
     */
    private boolean mFullTouchable = false;

    /**
     * Stores the playback time used to filter subtitles and watermarks, then redraws so that items
     * entering or leaving their time window appear or disappear.
     */
    public void setCurrentVideoPosition(long currentVideoPosition) {
        this.mCurrentVideoPosition = currentVideoPosition;
        refresh();
    }

    public void setAddTextMode(boolean mode, boolean addSpaceOnClick) {
        this.mAddTextMode = mode;

        // Turning the mode on with addSpaceOnClick adds a placeholder at the horizontal center of
        // the view, 50 dp above the bottom of the editable area, or of the view when no bound is
        // set. Every other call removes all placeholders, including turning the mode on without
        // addSpaceOnClick.
        if (addSpaceOnClick && mode) {
            String string = getResources().getString(R.string.default_string);
            addText(new TextBean(string, mRect.centerX(), mBoundRect == null ?
                    mRect.bottom - DeviceUtils.dip2px(ComponentContext.getContext(), 50) :
                    mBoundRect.bottom - DeviceUtils.dip2px(ComponentContext.getContext(), 50), mDefaultTextColor));
        } else {
            deleteEmptyTextBean();
        }
    }


    private static final float BEAN_SCALE_VALUE = 0.94F;


    private ValueAnimator mScaleAnim;
    /**
     * Animator for startBeanScaleAnimate. It is kept so a running one can be cancelled before the
     * next starts, and in onDestory.
     */
    private ValueAnimator mBeanScaleAnimDown;

    private Drawable mOperationDrawable;

    private Drawable mDeleteDrawable;
    /**
     * Icons drawn on the four edge strips of the selected item; the strips themselves are what the
     * edge-drag modes hit-test against.
     */
    private Drawable mTouchLeftDrawable, mTouchRightDrawable, mTouchTopDrawable, mTouchBottomDrawable;
    /**
     * mTextPaint is set up in initialize and recolored by setTextColor. mBoundPaint strokes the
     * selection frame and, with mDashPathEffect, the dashed frame in setting mode.
     */
    private Paint mBoundPaint, mBitmapPaint, mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mRingPaint, mCirclePaint;

    private static final String DELETE_TEXT = ComponentContext.getContext().getString(R.string.drag_to_delete);

    /**
     * Snap-back animator, started on release when a dragged item ended up entirely outside the
     * editable area.
     */
    private ValueAnimator mReBackAnim;

    /**
     * Item type codes returned by ContainerBean.getType. Drawing and the button logic branch on
     * them: only stickers get a color filter and the left-bottom setting button, and only
     * subtitles get the right-top one.
     */
    public static final int BEAN_TYPE_STICKER = 1;
    public static final int BEAN_TYPE_TEXT = 2;
    public static final int BEAN_TYPE_DATE = 3;
    public static final int BEAN_TYPE_TIME = 4;
    public static final int BEAN_TYPE_GIF = 5;
    public static final int BEAN_TYPE_IMAGE = 6;
    public static final int BEAN_TYPE_SUBTITLE = 7;
    public static final int BEAN_TYPE_RESOURCE = 8;

    /**
     * All overlay items in stacking order. Drawing goes from index 0 upward and hit-testing from
     * the end down, so the last item is the topmost one a touch can reach. The selected item is
     * drawn after all others, whatever its index.
     */
    private LinkedList<ContainerBean> mBeans;

    private ContainerListener mContainerListener;

    /**
     * Callbacks raised from touch handling and from the add and delete methods. onOperation fires
     * on every move step that changes an item. onOperationFinish fires on each release (up, cancel
     * or pointer up) that ends a drag mode, or on every release when mFullTouchable is set.
     * onTouchDown fires for every ACTION_DOWN while touch is enabled, before any hit-testing.
     */
    public interface ContainerListener {
        void onOperation();

        void onOperationFinish();

        void onAdd(ContainerBean bean);

        void onBeanClick(ContainerBean bean, boolean selectBefore);

        void onTouchBeanDown(ContainerBean bean);

        void onDelete(int index, ContainerBean bean);

        void onClickSpace();

        void clickSetting(ContainerBean bean);

        void clickSubtitleSetting(ContainerBean bean);

        void onTouchDown();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputes only on the first layout or when bounds change. Every coordinate conversion
        // needs getViewRect's result, but that result does not change otherwise.
        if (!mIsInit || changed) {
            mRect = ImageRectUtils.getViewRect(this);
            if (mBoundRect != null) {
                if (mBoundRectOfView == null) {
                    mBoundRectOfView = new RectF();
                }
                // Keeps a copy of the editable area in view-local coordinates for clipping.
                // Example: mRect top 200 and mBoundRect (0, 300, 1080, 900) give (0, 100, 1080,
                // 700).
                mBoundRectOfView.set(mBoundRect.left - mRect.left, mBoundRect.top - mRect.top,
                        mBoundRect.right - mRect.left, mBoundRect.bottom - mRect.top);
            }
            mIsInit = true;
        }
    }

    // 重置初始化，下次布局时重新计算区域
    public void reSetInit() {
        // Clearing the flag makes the next onLayout recompute mRect and the bound copy even when
        // the layout didn't change. Until then, touches take the empty-state path.
        mIsInit = false;
    }

    /**
     * 判断点是否在某个ContainerBean范围内
     *
     * @param x           坐标
     * @param y           坐标
     * @param onlySticker 仅判断贴纸
     * @return 被点中并移到顶部的Bean的索引，未点中时为 -1
     */
    private int getTouchEditTextBeanIndex(float x, float y, boolean onlySticker) {
        // Walks from the topmost item down, skipping non-stickers when onlySticker is set and
        // skipping subtitles or watermarks outside the current time. The first hit is moved to the
        // end of mBeans, so the returned size - 1 is its new index, and callers must use that
        // value and not i. Example: with five items, a hit at index 2 moves to index 4 and 4 is
        // returned. A miss reorders nothing.
        if (mBeans != null) {
            int topIndex = -1;
            int size = mBeans.size();
            topIndex = size - 1;
            for (int i = size - 1; i >= 0; i--) {
                ContainerBean bean = mBeans.get(i);
                // 是否仅处理贴纸
                if (onlySticker && bean.getType() != BEAN_TYPE_STICKER) {
                    continue;
                }
                if (bean instanceof SubtitleBean) {
                    SubtitleBean subtitle = (SubtitleBean) bean;
                    if (mCurrentVideoPosition < subtitle.getStartTime()) {
                        continue;
                    }
                    if (mCurrentVideoPosition > subtitle.getEndTime()) {
                        continue;
                    }
                }

                if (bean instanceof WatermarkPicBean) {
                    WatermarkPicBean watermarkPicBean = (WatermarkPicBean) bean;
                    if (mCurrentVideoPosition < watermarkPicBean.getStartTime()) {
                        continue;
                    }
                    if (mCurrentVideoPosition > watermarkPicBean.getEndTime()) {
                        continue;
                    }
                }

                // The touch point is passed through the item's matrix before the contains test,
                // the same mapping ACTION_DOWN uses for the selected item's buttons, and the
                // result is tested against the item's own rect.
                float temp[] = new float[2];
                bean.getMatrix().mapPoints(temp, new float[]{x, y});
                if (bean.getRect().contains(temp[0], temp[1])) {
                    mBeans.remove(i);
                    mBeans.addLast(bean);
                    return topIndex;
                }
            }
        }
        return -1;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled the event is not consumed at all, so it passes to views below.
        if (!mTouchable) {
            return false;
        }
        if (mContainerListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mContainerListener.onTouchDown();
        }

        // Raises this view above its siblings on every event, so its items stay drawn over the
        // parent's other children.
        bringToFront();

        // Empty state: before the first layout, or with no items, only add-text mode reacts, and
        // only to a tap. A press records its raw position, and a move past the slop on either axis
        // cancels the tap. Any other action while the tap is still pending adds a placeholder at
        // the pressed point.
        if (!mIsInit || mBeans == null || mBeans.size() == 0) {
            if (!mAddTextMode) {
                return mFullTouchable;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mClickSpace = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getRawX();
                    float moveY = event.getRawY();
                    float deltaX = moveX - mDownX;
                    float deltaY = moveY - mDownY;
                    if (Math.abs(deltaX) >= OFFSET || Math.abs(deltaY) >= OFFSET) {
                        mClickSpace = false;
                    }
                    break;
                default:
                    if (mClickSpace) {
                        addText(new TextBean(getResources().getString(R.string.default_string), mDownX,
                                mDownY, mDefaultTextColor));
                    }
                    break;
            }
            return mFullTouchable;
        }

        // Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP reach their cases
        // whatever the pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:

                // Two-finger gesture on an item picked in ACTION_POINTER_DOWN. Changes are applied
                // as increments from the previous move: with oldDist 200 and a new spacing of 250
                // the item gets scale 1.25, and the angle change since the last event is passed
                // the same way. oldDist and oldRotation are then set to the current values.
                if (!mIsSettingMode && event.getPointerCount() > 1 && mMode == MODE_SCALE_OR_ROTATION_OR_MOVE) {
                    float newDist = spacing(event);
                    // While the press still counts as a click, spacing changes within the platform
                    // slop are ignored, so a slightly uneven two-finger tap does not rescale the
                    // item. Once the slop is exceeded, mClickBean is cleared and every later
                    // change applies.
                    if (mClickBean && Math.abs(newDist - oldDist) <= ViewConfiguration.getTouchSlop()) {
                        return true;
                    }
                    if (mContainerListener != null) {
                        mContainerListener.onOperation();
                    }
                    mClickBean = false;
                    float dRotate = rotation(event) - oldRotation;
                    float dScale = newDist / oldDist;
                    mCurrentTouchBean.setDegree(dRotate);
                    mCurrentTouchBean.setScale(dScale);
                    oldRotation = rotation(event);
                    oldDist = newDist;
                    refresh();
                    return true;
                } else {
                    float moveX2 = event.getRawX();
                    float moveY2 = event.getRawY();
                    float deltaX2 = moveX2 - mDownX;
                    float deltaY2 = moveY2 - mDownY;

                    // Nothing happens until the finger has moved at least OFFSET on one axis.
                    // After that, mIsMoving stays true for the rest of the gesture, so small later
                    // moves are applied too.
                    if (!mIsMoving && !(Math.abs(deltaX2) >= OFFSET) && !(Math.abs(deltaY2) >= OFFSET)) {

                    } else {
                        mIsMoving = true;
                        // In setting mode a moving press paints instead of moving the item. Path
                        // points are given relative to the item's rect origin, and mDownX and
                        // mDownY also place the ring drawn by drawPathCircle.
                        if (mIsSettingMode && mStartPaint) {
                            mIsUsefulPath = true;
                            mDrawPathCircle = true;

                            // mDownX 和 mDownY 为了下次计算做准备， mRect的偏移不会影响什么
                            RectF r = mCurrentTouchBean.getRect();
                            ((EditEmojiBean) mCurrentTouchBean).setPathMove(mDownX - r.left, mDownY - r.top,
                                    moveX2 - r.left, moveY2 - r.top);
                            mDownX = moveX2;
                            mDownY = moveY2;
                            refresh();
                        } else {

                            // A real drag cancels any button pressed on ACTION_DOWN, so releasing
                            // after sliding away from delete or setting does nothing.
                            mIsClickDelete = false;
                            mIsClickSetting = false;
                            mIsClickSubtitleSetting = false;
                            if (mMode == MODE_MOVE) {
                                if (mContainerListener != null) {
                                    mContainerListener.onOperation();
                                }
                                mClickBean = false;
                                mClickSpace = false;
                                // The delta is measured from the last applied position, not from
                                // the original press. Afterwards the item is tested against the
                                // editable area; if it ended fully outside, release animates it
                                // back.
                                mCurrentTouchBean.move(deltaX2, deltaY2);
                                mIsOutOfBound = isOutBoundRect(mCurrentTouchBean.getRect(), mCurrentTouchBean.getDegree());
                                mDownX = moveX2;
                                mDownY = moveY2;
                                refresh();

                            } else if (mMode == MODE_SCALE_OR_ROTATION) {

                                if (mContainerListener != null) {
                                    mContainerListener.onOperation();
                                }
                                mClickBean = false;
                                mClickSpace = false;

                                // scaleAndRotation
                                mCurrentTouchBean.dealScaleAndRotation(mDownX, mDownY, moveX2, moveY2);
                                mDownX = moveX2;
                                mDownY = moveY2;
                                refresh();

                            } else if (mMode == MODE_SELECT_LEFT_OPERATION) {

                                if (mContainerListener != null) {
                                    mContainerListener.onOperation();
                                }
                                mClickBean = false;
                                mClickSpace = false;

                                // Both the previous and the current touch point are mapped through
                                // the item's matrix, and only the x difference in that frame is
                                // used, so the stretch follows the item's own axis when it is
                                // rotated. The other three edge modes work the same way.
                                float tempDown[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempDown, new float[]{mDownX, mDownY});
                                float tempCurrent[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempCurrent, new float[]{moveX2, moveY2});
                                float deltaX = tempCurrent[0] - tempDown[0];
                                mCurrentTouchBean.operationLeft(deltaX);
                                mDownX = moveX2;
                                mDownY = moveY2;
                                refresh();

                            } else if (mMode == MODE_SELECT_RIGHT_OPERATION) {

                                if (mContainerListener != null) {
                                    mContainerListener.onOperation();
                                }
                                mClickBean = false;
                                mClickSpace = false;
                                float tempDown[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempDown, new float[]{mDownX, mDownY});
                                float tempCurrent[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempCurrent, new float[]{moveX2, moveY2});
                                float deltaX = tempCurrent[0] - tempDown[0];
                                mCurrentTouchBean.operationRight(deltaX);
                                mDownX = moveX2;
                                mDownY = moveY2;
                                refresh();


                            } else if (mMode == MODE_SELECT_TOP_OPERATION) {

                                if (mContainerListener != null) {
                                    mContainerListener.onOperation();
                                }
                                mClickBean = false;
                                mClickSpace = false;
                                float tempDown[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempDown, new float[]{mDownX, mDownY});
                                float tempCurrent[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempCurrent, new float[]{moveX2, moveY2});
                                float deltaY = tempCurrent[1] - tempDown[1];
                                mCurrentTouchBean.operationTop(deltaY);
                                mDownX = moveX2;
                                mDownY = moveY2;
                                refresh();


                            } else if (mMode == MODE_SELECT_BOTTOM_OPERATION) {

                                if (mContainerListener != null) {
                                    mContainerListener.onOperation();
                                }
                                mClickBean = false;
                                mClickSpace = false;
                                float tempDown[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempDown, new float[]{mDownX, mDownY});
                                float tempCurrent[] = new float[2];
                                mCurrentTouchBean.getMatrix().mapPoints(tempCurrent, new float[]{moveX2, moveY2});
                                float deltaY = tempCurrent[1] - tempDown[1];
                                mCurrentTouchBean.operationBottom(deltaY);
                                mDownX = moveX2;
                                mDownY = moveY2;
                                refresh();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The second finger sets the baseline spacing and angle for the two-finger case of
                // ACTION_MOVE. The hit test uses the first pointer, converted from view-local to
                // screen coordinates by adding mRect's origin, which is the space item rects use.
                oldDist = spacing(event);
                oldRotation = rotation(event);
                int upperIndex = getTouchEditTextBeanIndex(event.getX(0) + mRect.left, event.getY(0) + mRect.top, false);
                if (upperIndex != -1) { //点中时进入双指拖动、缩放、旋转模式
                    mMode = MODE_SCALE_OR_ROTATION_OR_MOVE;
                    mClickBean = true;
                    mSelectIndex = upperIndex;
                    mCurrentTouchBean = mBeans.get(upperIndex);
                    mCurrentTouchBean.setIsTouch(true);
                    // mLastRect holds the item's rect at the start of the gesture; it is the
                    // target of the snap-back animation.
                    mLastRect.set(mCurrentTouchBean.getRect());
                    refresh();
                    return true;
                } else {
                    // A second finger that is not on any item hides the selection frame and
                    // handles.
                    mMode = MODE_NONE;
                    mDrawOther = false;
                    refresh();
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                // The corner distances below run from the press, mapped through the selected
                // item's matrix, to the corners of its rect: right-bottom is the rotate handle,
                // left-top is delete, left-bottom is the sticker setting button and right-top is
                // the subtitle setting button. Each hit radius is TOUCH_BUTTON_OFFSET plus
                // EditEmojiBean.RADIUS. For example, a press 5 px right of and 3 px below the
                // right-bottom corner is about 5.8 px away.
                if (event.getPointerCount() == 1) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDrawOther = true;
                    mIsMoving = false;
                    mSelectBefore = false;
                    // When an item is selected, its buttons and edge strips are checked first. A
                    // press within a button's radius can lie outside the rect and over other
                    // items, and the button still wins.
                    if (mSelectIndex >= 0 && mSelectIndex < mBeans.size()) {

                        mCurrentTouchBean = mBeans.get(mSelectIndex);
                        float temp[] = new float[2];
                        mCurrentTouchBean.getMatrix().mapPoints(temp, new float[]{mDownX, mDownY});
                        RectF rect = mCurrentTouchBean.getRect();

                        RectF leftOperationRect = mCurrentTouchBean.getLeftOperationRect();//左操作
                        RectF rightOperationRect = mCurrentTouchBean.getRightOperationRect();//右操作
                        RectF topOperationRect = mCurrentTouchBean.getTopOperationRect();//上操作
                        RectF bottomOperationRect = mCurrentTouchBean.getBottomOperationRect();//下操作

                        float distanceRotation = (float) Math.sqrt((temp[0] - rect.right) * (temp[0] - rect.right) + (temp[1] - rect.bottom) * (temp[1] - rect.bottom));

                        float distanceDelete = (float) Math.sqrt((temp[0] - rect.left) * (temp[0] - rect.left) + (temp[1] - rect.top) * (temp[1] - rect.top));
                        float distanceSetting = (float) Math.sqrt((temp[0] - rect.left) * (temp[0] - rect.left) + (temp[1] - rect.bottom) * (temp[1] - rect.bottom));
                        float distanceSubtitleSetting = (float) Math.sqrt((temp[0] - rect.right) * (temp[0] - rect.right) + (temp[1] - rect.top) * (temp[1] - rect.top));


                        // Setting mode: a press inside the selected item starts painting when
                        // painting is allowed, and the item stays selected. A press elsewhere can
                        // only switch to another sticker, and a press on nothing hides the frame.
                        // The casts in this branch assume the selected item is an EditEmojiBean.
                        if (mIsSettingMode) {//涂鸦模式
                            if (rect.contains(temp[0], temp[1])) {//判断点是否在选框内
                                if (mCanPaint) {
                                    mStartPaint = true;
                                    mIsUsefulPath = false;
                                    mDrawPathCircle = false;
                                    ((EditEmojiBean) mCurrentTouchBean).setPathStart(mDownX - rect.left, mDownY - rect.top);
                                }
                                mCurrentTouchBean.setIsTouch(true);
                                mMode = MODE_NONE;
                                refresh();
                                return true;
                            } else {//判断点是否在其他贴纸中
                                int upperIndex = getTouchEditTextBeanIndex(mDownX, mDownY, true);
                                if (upperIndex != -1) {
                                    mSelectIndex = upperIndex;
                                    mCurrentTouchBean = mBeans.get(upperIndex);
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mMode = MODE_NONE;
                                    return true;
                                } else {
                                    mMode = MODE_NONE;
                                    mDrawOther = false;
                                }
                            }
                        } else {//非涂鸦模式
                            // Inside the rect the checks run in this order: rotate, delete,
                            // setting, subtitle setting, then the four edge strips. Only a press
                            // on none of them becomes a move of the whole item. Outside the rect
                            // the order below is rotate, setting, subtitle setting, delete, the
                            // edges, and then the other items.
                            if (rect.contains(temp[0], temp[1])) {//判断点是否在选框内

                                if (distanceRotation <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mMode = MODE_SCALE_OR_ROTATION;
                                } else if (distanceDelete <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mIsClickDelete = true;
                                } else if (mHaveSetting && supportLeftBottomSetting(mCurrentTouchBean) && distanceSetting <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mIsClickSetting = true;
                                } else if (supportRightTopSetting(mCurrentTouchBean) && distanceSubtitleSetting <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mIsClickSubtitleSetting = true;
                                } else {

                                    if (leftOperationRect.contains(temp[0], temp[1])) {//左拖动区域
                                        mMode = MODE_SELECT_LEFT_OPERATION;
                                    } else if (rightOperationRect.contains(temp[0], temp[1])) {//右拖动区域
                                        mMode = MODE_SELECT_RIGHT_OPERATION;
                                    } else if (topOperationRect.contains(temp[0], temp[1])) {//上拖动区域
                                        mMode = MODE_SELECT_TOP_OPERATION;
                                    } else if (bottomOperationRect.contains(temp[0], temp[1])) {//下拖动区域
                                        mMode = MODE_SELECT_BOTTOM_OPERATION;
                                    } else {
                                        // Only a press on the item body counts as a click that can
                                        // become onBeanClick, with mSelectBefore true because the
                                        // item was already selected.
                                        mMode = MODE_MOVE;
                                        mClickBean = true;
                                        mSelectBefore = true;
                                        if (mItemSelectedListener != null) {
                                            mItemSelectedListener.onSelected();
                                        }
                                    }
                                }
                                refresh();

                                mCurrentTouchBean.setIsTouch(true);
                                // Every press inside the selected item records its rect as the
                                // snap-back target and reports onTouchBeanDown, even when a button
                                // was hit.
                                mLastRect.set(mCurrentTouchBean.getRect());
                                if (mContainerListener != null) {
                                    mContainerListener.onTouchBeanDown(mCurrentTouchBean);
                                }
                                return true;
                            } else {//点不在选框内
                                //判断于旋转区域位置
                                if (distanceRotation <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mMode = MODE_SCALE_OR_ROTATION;
                                    return true;
                                }

                                //判断于设置区域位置
                                if (mHaveSetting && supportLeftBottomSetting(mCurrentTouchBean) && distanceSetting <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mIsClickSetting = true;
                                    return true;
                                }
                                if (supportRightTopSetting(mCurrentTouchBean) && distanceSubtitleSetting <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mIsClickSubtitleSetting = true;
                                    return true;
                                }

                                //判断于删除区域位置
                                if (distanceDelete <= TOUCH_BUTTON_OFFSET + EditEmojiBean.RADIUS) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mIsClickDelete = true;
                                    return true;
                                }

                                //左拖动区域
                                if (leftOperationRect.contains(temp[0], temp[1])) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mMode = MODE_SELECT_LEFT_OPERATION;
                                    return true;
                                }

                                //右拖动区域
                                if (rightOperationRect.contains(temp[0], temp[1])) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mMode = MODE_SELECT_RIGHT_OPERATION;
                                    return true;
                                }

                                //上拖动区域
                                if (topOperationRect.contains(temp[0], temp[1])) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mMode = MODE_SELECT_TOP_OPERATION;
                                    return true;
                                }

                                //下拖动区域
                                if (bottomOperationRect.contains(temp[0], temp[1])) {
                                    mCurrentTouchBean.setIsTouch(true);
                                    refresh();
                                    mMode = MODE_SELECT_BOTTOM_OPERATION;
                                    return true;
                                }

                                //判断点是否在其他贴纸中
                                int upperIndex = getTouchEditTextBeanIndex(mDownX, mDownY, false);
                                if (upperIndex != -1) {
                                    mClickBean = true;
                                    mMode = MODE_MOVE;

                                    mSelectIndex = upperIndex;
                                    mCurrentTouchBean = mBeans.get(upperIndex);
                                    mCurrentTouchBean.setIsTouch(true);
                                    mLastRect.set(mCurrentTouchBean.getRect());
                                    refresh();
                                    if (mItemSelectedListener != null) {
                                        mItemSelectedListener.onSelected();
                                    }
                                    if (mContainerListener != null) {
                                        mContainerListener.onTouchBeanDown(mCurrentTouchBean);
                                    }
                                    return true;
                                } else {//点哪哪的位置都不是
                                    // Empty space: the frame is hidden, and mClickSpace lets
                                    // ACTION_UP add text in add-text mode.
                                    mMode = MODE_NONE;
                                    mDrawOther = false;
                                    mClickSpace = true;
                                }
                            }
                        }
                    } else {
                        //判断点是否在其他贴纸中
                        int upperIndex = getTouchEditTextBeanIndex(mDownX, mDownY, false);
                        if (upperIndex != -1) {
                            mClickBean = true;
                            mMode = MODE_MOVE;

                            mSelectIndex = upperIndex;
                            mCurrentTouchBean = mBeans.get(upperIndex);
                            mCurrentTouchBean.setIsTouch(true);
                            mLastRect.set(mCurrentTouchBean.getRect());
                            refresh();
                            if (mItemSelectedListener != null) {
                                mItemSelectedListener.onSelected();
                            }
                            if (mContainerListener != null) {
                                mContainerListener.onTouchBeanDown(mCurrentTouchBean);
                            }
                            return true;
                        } else {
                            mMode = MODE_NONE;
                            mDrawOther = false;
                            mClickSpace = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Up, cancel and any pointer going up all end the gesture. The return value is
                // true when a drag mode was active or when mFullTouchable is set.
                boolean hasDoOperation = mFullTouchable;
                if (mMode == MODE_MOVE || mMode == MODE_SCALE_OR_ROTATION || mMode == MODE_SELECT_LEFT_OPERATION ||
                        mMode == MODE_SELECT_RIGHT_OPERATION || mMode == MODE_SELECT_TOP_OPERATION ||
                        mMode == MODE_SELECT_BOTTOM_OPERATION || mMode == MODE_MOVE ||
                        mMode == MODE_SCALE_OR_ROTATION_OR_MOVE) {
                    hasDoOperation = true;
                }

                if (mCurrentTouchBean != null) {
                    mCurrentTouchBean.setIsTouch(false);
                }

                // Button actions run here so that a drag after the press can cancel them. Delete
                // removes the selected item through deleteBean, which also clears the selection.
                if (mIsClickDelete) {
                    mIsClickDelete = false;
                    deleteBean(mSelectIndex);
                }

                // The left-bottom setting button enters setting mode only for stickers. For other
                // types the flag stays set until the next qualifying release or until a drag
                // clears it.
                if (mIsClickSetting) {
                    if (mCurrentTouchBean.getType() == BEAN_TYPE_STICKER) {
                        mIsClickSetting = false;
                        mIsSettingMode = true;
                        if (mContainerListener != null) {
                            mContainerListener.clickSetting(mCurrentTouchBean);
                        }
                    }
                }
                // The right-top button reports clickSubtitleSetting for subtitles; the second
                // check makes the same call for image items.
                if (mIsClickSubtitleSetting) {
                    if (mCurrentTouchBean.getType() == BEAN_TYPE_SUBTITLE) {
                        mIsClickSubtitleSetting = false;
                        if (mContainerListener != null) {
                            mContainerListener.clickSubtitleSetting(mCurrentTouchBean);
                        }
                    }
                }
                if (mIsClickSubtitleSetting) {
                    if (mCurrentTouchBean.getType() == BEAN_TYPE_IMAGE) {
                        mIsClickSubtitleSetting = false;
                        if (mContainerListener != null) {
                            mContainerListener.clickSubtitleSetting(mCurrentTouchBean);
                        }
                    }
                }

                // Click handling needs exactly one pointer. On ACTION_POINTER_UP the leaving
                // pointer is still counted, so the end of a two-finger gesture never produces a
                // click.
                if (event.getPointerCount() == 1) {
                    if (mClickBean) {
                        // In add-text mode, clicking anything other than a placeholder TextBean
                        // discards all placeholders.
                        if (mAddTextMode) {
                            if (getCurrentBean() == null || !(getCurrentBean() instanceof TextBean) ||
                                    !getResources().getString(R.string.default_string).equals(((TextBean) mCurrentTouchBean).getString())) {
                                deleteEmptyTextBean();
                            }
                        }
                        if (mContainerListener != null) {
                            mContainerListener.onBeanClick(mCurrentTouchBean, mSelectBefore);
                            // MODE_CLICK is overwritten with MODE_NONE further down unless setting
                            // mode is on.
                            mMode = MODE_CLICK;
                        }
                    }
                }

                if (mAddTextMode) {
                    // A tap on empty space inside the editable area, in add-text mode, moves the
                    // placeholder. A selected placeholder is removed and a new one is added at the
                    // tap point; otherwise all placeholders are removed first. Either way the new
                    // one ends up selected.
                    if (event.getPointerCount() == 1 && mClickSpace) {
                        if (mBoundRect == null || (mBoundRect != null && mBoundRect.contains(mDownX, mDownY))) {
                            if (getCurrentBean() != null && (getCurrentBean() instanceof TextBean) &&
                                    getResources().getString(R.string.default_string).equals(((TextBean) mCurrentTouchBean).getString())) {
                                mBeans.remove(mSelectIndex);
                                addText(new TextBean(getResources().getString(R.string.default_string), mDownX, mDownY, mDefaultTextColor));
                            } else {
                                deleteEmptyTextBean();
                                addText(new TextBean(getResources().getString(R.string.default_string), mDownX, mDownY, mDefaultTextColor));
                            }
                        }
                    }
                }

                if (mContainerListener != null && hasDoOperation) {
                    mContainerListener.onOperationFinish();
                }

                // An item dragged fully outside the editable area animates back to mLastRect
                // unless deletion is armed.
                if (!mCanDelete && mIsOutOfBound) {
                    startTranslateAnimate(mCurrentTouchBean.getRect());
                }
                mIsOutOfBound = false;

                mIsMoving = false;
                mClickBean = false;
                mClickSpace = false;
                // Outside setting mode the gesture always ends in MODE_NONE. In setting mode a
                // path that moved past the slop is saved, and a press without movement leaves no
                // path.
                if (!mIsSettingMode) {
                    mMode = MODE_NONE;
                } else {
                    if (mStartPaint && mIsUsefulPath) {
                        mDrawPathCircle = false;
                        ((EditEmojiBean) mCurrentTouchBean).savePath();
                    }
                }
                mStartPaint = false;
                refresh();
                return hasDoOperation;
        }
        // ACTION_MOVE and ACTION_DOWN paths that don't return early end here.
        return mFullTouchable;
    }

    /**
     * Baseline finger spacing and angle for the two-finger gesture. Both are set on
     * ACTION_POINTER_DOWN and updated after each applied move. oldDist starts at 1 so the ratio
     * stays finite before any second finger has landed.
     */
    float oldDist = 1f;
    float oldRotation = 0;

    public void setFullTouchable(boolean touchable) {
        mFullTouchable = touchable;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    /**
     * Set while an item is being moved; true when the item no longer overlaps the editable area.
     * It is read and cleared on release.
     */
    private boolean mIsOutOfBound = false;

    private static final float DELETE_ICON_SCALE_PARAM = 1.3f;
    private static final float DELETE_ICON_SCALE_PARAM_RE = 0.7f;
    /**
     * When true, onDraw draws the selected item unrotated into mDeleteBeanRect, and release does
     * not snap the item back.
     */
    private boolean mCanDelete = false;
    private boolean mCanDeleteBottom = false;

    private RectF mDeleteBeanRect = new RectF();

    private float mDeleteMargin = DeviceUtils.dip2px(ComponentContext.getContext(), 20);
    private float mDeleteTextMargin = DeviceUtils.dip2px(ComponentContext.getContext(), 14);

    /**
     * Rotates the rect about its center, takes the axis-aligned bounds of the result, and reports
     * whether those bounds share no area with the editable area, or with the view when no bound is
     * set. Touching edges count as outside. Example: bound (0, 0, 100, 100) and an unrotated rect
     * (100, 10, 150, 60) give true because bound.right equals the rect's left. A 45 degree turn
     * widens the tested box, so a rotated item counts as inside for longer.
     */
    private boolean isOutBoundRect(RectF rect, float degree) {
        RectF bound = mBoundRect;
        if (mBoundRect == null || mBoundRect.isEmpty()) {
            bound = mRect;
        }

        Matrix matrix = new Matrix();
        RectF resultRect = new RectF();
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        matrix.setRotate(degree, centerX, centerY);
        matrix.mapRect(resultRect, rect);
        return (bound.top >= resultRect.bottom
                || bound.bottom <= resultRect.top
                || bound.left >= resultRect.right
                || bound.right <= resultRect.left);
    }

    /**
     * 移除已经超过边界的Bean
     */
    private void deleteBeansOutOfBound() {
        // Drops every item that is not at least partly inside the current bound and releases it
        // with onDestroy. The selection is cleared whenever the list was non-empty, even if
        // nothing was removed, because removals shift indices.
        if (mBeans != null && !mBeans.isEmpty()) {
            RectF rect;
            for (Iterator<ContainerBean> it = mBeans.iterator(); it.hasNext(); ) {
                ContainerBean bean = it.next();
                rect = bean.getRect();
                float degree = bean.getDegree();
                if (isOutBoundRect(rect, degree)) {
                    it.remove();
                    bean.onDestroy();//释放内存
                }
            }
            mSelectIndex = -1;
        }
    }

    /**
     * Animates the touched item's scale from one factor to another over 30 ms, always relative to
     * getLastRectBeforeScale. A run still in progress is cancelled and the item is first set back
     * to the starting factor, so the new run does not begin from a half-finished size.
     */
    private void startBeanScaleAnimate(float from, float to) {
        final RectF lastRectBeforeScale = mCurrentTouchBean.getLastRectBeforeScale();
        if (mBeanScaleAnimDown != null && mBeanScaleAnimDown.isRunning()) {
            mBeanScaleAnimDown.cancel();
            mCurrentTouchBean.scaleTo(lastRectBeforeScale, from);
            refresh();
        }
        mBeanScaleAnimDown = ValueAnimator.ofFloat(from, to);
        mBeanScaleAnimDown.setDuration(30);
        mBeanScaleAnimDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mCurrentTouchBean.scaleTo(lastRectBeforeScale, scale);
                refresh();
            }
        });
        mBeanScaleAnimDown.start();
    }

    /**
     * Moves the touched bean back toward mLastRect. deltaX and deltaY run from the moved center to
     * the saved center, the animated value goes from 1 to 0, and it scales dy the same way as
     * dx. For example, saved center (300, 400) and moved center (100, 500) give deltaX 200 and
     * deltaY -100, so at 0.5 moveTo gets dx 100 and dy -50.
     */
    private void startTranslateAnimate(final RectF moveRect) {
        final float deltaX = mLastRect.centerX() - moveRect.centerX();
        final float deltaY = mLastRect.centerY() - moveRect.centerY();
        // The pre-scale rect is shifted by the full offset at once, so later scale animations work
        // from the restored position.
        mCurrentTouchBean.getLastRectBeforeScale().offset(deltaX, deltaY);
        mReBackAnim = ValueAnimator.ofFloat(1.0f, 0);
        mReBackAnim.setDuration(100);
        mReBackAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // MODE_ANIMATING turns off clipping in onDraw while the item slides back.
                mMode = MODE_ANIMATING;
                float value = (float) animation.getAnimatedValue();
                float dx = deltaX * value;
                float dy = deltaY * value;
                mCurrentTouchBean.moveTo(mLastRect, dx, dy);
                refresh();
            }
        });

        mReBackAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the item is placed with the full offsets, the same call the first
                // frame makes.
                mMode = MODE_NONE;
                mCurrentTouchBean.moveTo(mLastRect, deltaX, deltaY);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMode = MODE_NONE;
            }
        });

        mReBackAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Items are drawn in list order with the selected one skipped; the selected one is then
        // drawn on top with its frame and handles, so its stacking does not depend on its position
        // in mBeans.
        int size = mBeans.size();
        if (size == 0) return;

        for (int i = 0; i < size; i++) {// 非选中的贴纸 处理绘制
            if (i != mSelectIndex) {
                ContainerBean editTextBean = mBeans.get(i);
                // 字幕
                if (editTextBean instanceof SubtitleBean) {
                    SubtitleBean subtitle = (SubtitleBean) editTextBean;
                    // 隐藏不显示的字幕
                    if (!subtitle.isShow()) {
                        continue;
                    }
                    if (mCurrentVideoPosition < subtitle.getStartTime()) {
                        continue;
                    }
                    if (mCurrentVideoPosition > subtitle.getEndTime()) {
                        continue;
                    }
                }
                // 水印图片
                if (editTextBean instanceof WatermarkPicBean) {
                    WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                    if (!watermarkPicBean.isShow()) {
                        continue;
                    }
                    if (mCurrentVideoPosition < watermarkPicBean.getStartTime()) {
                        continue;
                    }
                    if (mCurrentVideoPosition > watermarkPicBean.getEndTime()) {
                        continue;
                    }
                }

                // Item rects are in screen space; subtracting mRect's origin gives view
                // coordinates.
                RectF rect = editTextBean.getRect();
                mCacheRect.left = rect.left - mRect.left;
                mCacheRect.top = rect.top - mRect.top;
                mCacheRect.right = rect.right - mRect.left;
                mCacheRect.bottom = rect.bottom - mRect.top;

                int saveCount = canvas.save();
                // 无操作时裁剪到可操作区域内
                if (mBoundRectOfView != null && mMode == MODE_NONE) {
                    // Clipping applies only when no gesture is running, so an item being dragged
                    // or animating stays visible outside the editable area.
                    canvas.clipRect(mBoundRectOfView);
                }
                // The canvas is rotated about the item's center and the bitmap is stretched to
                // fill its rect. save and restoreToCount keep the rotation and the clip from
                // carrying over to the next item.
                canvas.rotate(editTextBean.getDegree(), mCacheRect.centerX(), mCacheRect.centerY());
                // Stickers get the adjustment filter from generateColorMatrixColorFilter and every
                // other type draws with no filter, so the shared paint must be reset for each
                // item.
                if (editTextBean.getType() == BEAN_TYPE_STICKER) {
                    mBitmapPaint.setColorFilter(generateColorMatrixColorFilter((EditEmojiBean) editTextBean));
                } else {
                    mBitmapPaint.setColorFilter(null);
                }
                Bitmap bitmap = editTextBean.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, null, mCacheRect, mBitmapPaint);
                }
                canvas.restoreToCount(saveCount);
            }
        }
        // 绘制选中的对象
        if (mSelectIndex < size && mSelectIndex >= 0) {
            ContainerBean selectedBean = mBeans.get(mSelectIndex);
            boolean drawBean = true;
            if (selectedBean instanceof SubtitleBean) {
                SubtitleBean selectedSubtitle = (SubtitleBean) selectedBean;
                // 不显示的字幕不可以被绘制
                if (!selectedSubtitle.isShow()) {
                    drawBean = false;
                } else if (mCurrentVideoPosition < selectedSubtitle.getStartTime()) {
                    drawBean = false;
                } else if (mCurrentVideoPosition > selectedSubtitle.getEndTime()) {
                    drawBean = false;
                }
            }
            if (selectedBean instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) selectedBean;
                if (!watermarkPicBean.isShow()) {
                    drawBean = false;
                } else if (mCurrentVideoPosition < watermarkPicBean.getStartTime()) {
                    drawBean = false;
                } else if (mCurrentVideoPosition > watermarkPicBean.getEndTime()) {
                    drawBean = false;
                }
            }

            if (drawBean) {
                RectF rect = selectedBean.getRect();
                RectF btnRect = selectedBean.getButtonRect();
                RectF settingRect = selectedBean.getSettingRect();
                RectF deleteRect = selectedBean.getDeleteRect();

                RectF leftOperationRect = selectedBean.getLeftOperationRect();//左操作
                RectF rightOperationRect = selectedBean.getRightOperationRect();//右操作
                RectF topOperationRect = selectedBean.getTopOperationRect();//上操作
                RectF bottomOperationRect = selectedBean.getBottomOperationRect();//下操作

                DLog.i("Ming", "mRect--" + mRect.left + "  " + mRect.top + "  " + mRect.right + "  " + mRect.bottom);
                DLog.i("Ming", "dst--" + rect.left + "  " + rect.top + "  " + rect.right + "  " + rect.bottom);

                mCacheRect.left = rect.left - mRect.left;
                mCacheRect.top = rect.top - mRect.top;
                mCacheRect.right = rect.right - mRect.left;
                mCacheRect.bottom = rect.bottom - mRect.top;

                DLog.i("Ming", "mCacheRect--" + mCacheRect.left + "  " + mCacheRect.top + "  " + mCacheRect.right + "  " + mCacheRect.bottom);

                int saveCount = canvas.save();
                // 无操作时裁剪到可操作区域内
                if (mBoundRectOfView != null && mMode == MODE_NONE) {
                    canvas.clipRect(mBoundRectOfView);
                }
                // While deletion is armed, the selected item is drawn without rotation or color
                // filter into mDeleteBeanRect.
                if (mCanDelete) {
                    Bitmap bitmap = selectedBean.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, mDeleteBeanRect, mBitmapPaint);
                    }
                } else {
                    canvas.rotate(selectedBean.getDegree(), mCacheRect.centerX(), mCacheRect.centerY());
                    if (selectedBean.getType() == BEAN_TYPE_STICKER) {
                        mBitmapPaint.setColorFilter(generateColorMatrixColorFilter((EditEmojiBean) selectedBean));
                    } else {
                        mBitmapPaint.setColorFilter(null);
                    }
                    Bitmap bitmap = selectedBean.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, mCacheRect, mBitmapPaint);
                    }
                }
                canvas.restoreToCount(saveCount);

                // In setting mode, only stickers get a frame, a dashed one, and no buttons are
                // drawn.
                if (mIsSettingMode) {
                    if (selectedBean.getType() == BEAN_TYPE_STICKER) {
                        saveCount = canvas.save();
                        canvas.rotate(selectedBean.getDegree(), mCacheRect.centerX(), mCacheRect.centerY());

                        mBoundPaint.setPathEffect(mDashPathEffect);
                        canvas.drawRect(mCacheRect, mBoundPaint);
                        mBoundPaint.setPathEffect(null);

                        canvas.restoreToCount(saveCount);
                    }
                } else {
                    // mDrawOther being false, or a two-finger gesture, hides the frame and
                    // handles. Handle rects are in the item's unrotated screen space. Shifting
                    // them by mRect and adding 0.5 before the int cast rounds to the nearest
                    // pixel; for example, 10.6 becomes 11.
                    if (mDrawOther && mMode != MODE_SCALE_OR_ROTATION_OR_MOVE) {
                        saveCount = canvas.save();
                        canvas.rotate(selectedBean.getDegree(), mCacheRect.centerX(), mCacheRect.centerY());
                        canvas.drawRect(mCacheRect, mBoundPaint);
                        //缩放或者旋转的时候只显示缩放图标
                        if (mMode == MODE_SCALE_OR_ROTATION) {
                            // During single-finger rotate and scale, only the rotate handle is
                            // shown.
                            mOperationDrawable.setBounds((int) (btnRect.left - mRect.left + 0.5f),
                                    (int) (btnRect.top - mRect.top + 0.5f),
                                    (int) (btnRect.right - mRect.left + 0.5f),
                                    (int) (btnRect.bottom - mRect.top + 0.5f));
                            mOperationDrawable.draw(canvas);
                        } else if (mMode == MODE_SELECT_LEFT_OPERATION || mMode == MODE_SELECT_RIGHT_OPERATION) {//左右拖动模式
                            //左拖动区域
                            mTouchLeftDrawable.setBounds((int) (leftOperationRect.left - mRect.left + 0.5f),
                                    (int) (leftOperationRect.top - mRect.top + 0.5f),
                                    (int) (leftOperationRect.right - mRect.left + 0.5f),
                                    (int) (leftOperationRect.bottom - mRect.top + 0.5f));
                            mTouchLeftDrawable.draw(canvas);

                            //右拖动区域
                            mTouchRightDrawable.setBounds((int) (rightOperationRect.left - mRect.left + 0.5f),
                                    (int) (rightOperationRect.top - mRect.top + 0.5f),
                                    (int) (rightOperationRect.right - mRect.left + 0.5f),
                                    (int) (rightOperationRect.bottom - mRect.top + 0.5f));
                            mTouchRightDrawable.draw(canvas);
                        } else if (mMode == MODE_SELECT_TOP_OPERATION || mMode == MODE_SELECT_BOTTOM_OPERATION) {//上下拖动模式
                            //上拖动区域
                            mTouchTopDrawable.setBounds((int) (topOperationRect.left - mRect.left + 0.5f),
                                    (int) (topOperationRect.top - mRect.top + 0.5f),
                                    (int) (topOperationRect.right - mRect.left + 0.5f),
                                    (int) (topOperationRect.bottom - mRect.top + 0.5f));
                            mTouchTopDrawable.draw(canvas);

                            //下拖动区域
                            mTouchBottomDrawable.setBounds((int) (bottomOperationRect.left - mRect.left + 0.5f),
                                    (int) (bottomOperationRect.top - mRect.top + 0.5f),
                                    (int) (bottomOperationRect.right - mRect.left + 0.5f),
                                    (int) (bottomOperationRect.bottom - mRect.top + 0.5f));
                            mTouchBottomDrawable.draw(canvas);

                        } else {
                            mOperationDrawable.setBounds((int) (btnRect.left - mRect.left + 0.5f),
                                    (int) (btnRect.top - mRect.top + 0.5f),
                                    (int) (btnRect.right - mRect.left + 0.5f),
                                    (int) (btnRect.bottom - mRect.top + 0.5f));
                            mOperationDrawable.draw(canvas);

                            mDeleteDrawable.setBounds((int) (deleteRect.left - mRect.left + 0.5f),
                                    (int) (deleteRect.top - mRect.top + 0.5f),
                                    (int) (deleteRect.right - mRect.left + 0.5f),
                                    (int) (deleteRect.bottom - mRect.top + 0.5f));
                            mDeleteDrawable.draw(canvas);

                            // The setting icon needs mHaveSetting, a sticker, and a non-null
                            // settingRect.
                            if (mHaveSetting && supportLeftBottomSetting(selectedBean) && settingRect != null) {
                                mSettingDrawable.setBounds((int) (settingRect.left - mRect.left + 0.5f),
                                        (int) (settingRect.top - mRect.top + 0.5f),
                                        (int) (settingRect.right - mRect.left + 0.5f),
                                        (int) (settingRect.bottom - mRect.top + 0.5f));
                                mSettingDrawable.draw(canvas);
                            }

                            // Text and subtitle items do not get the edge handles.
                            if (selectedBean.getType() != BEAN_TYPE_TEXT && selectedBean.getType() != BEAN_TYPE_SUBTITLE) {
                                //左拖动区域
                                mTouchLeftDrawable.setBounds((int) (leftOperationRect.left - mRect.left + 0.5f),
                                        (int) (leftOperationRect.top - mRect.top + 0.5f),
                                        (int) (leftOperationRect.right - mRect.left + 0.5f),
                                        (int) (leftOperationRect.bottom - mRect.top + 0.5f));
                                mTouchLeftDrawable.draw(canvas);

                                //右拖动区域
                                mTouchRightDrawable.setBounds((int) (rightOperationRect.left - mRect.left + 0.5f),
                                        (int) (rightOperationRect.top - mRect.top + 0.5f),
                                        (int) (rightOperationRect.right - mRect.left + 0.5f),
                                        (int) (rightOperationRect.bottom - mRect.top + 0.5f));
                                mTouchRightDrawable.draw(canvas);

                                //上拖动区域
                                mTouchTopDrawable.setBounds((int) (topOperationRect.left - mRect.left + 0.5f),
                                        (int) (topOperationRect.top - mRect.top + 0.5f),
                                        (int) (topOperationRect.right - mRect.left + 0.5f),
                                        (int) (topOperationRect.bottom - mRect.top + 0.5f));
                                mTouchTopDrawable.draw(canvas);

                                //下拖动区域
                                mTouchBottomDrawable.setBounds((int) (bottomOperationRect.left - mRect.left + 0.5f),
                                        (int) (bottomOperationRect.top - mRect.top + 0.5f),
                                        (int) (bottomOperationRect.right - mRect.left + 0.5f),
                                        (int) (bottomOperationRect.bottom - mRect.top + 0.5f));
                                mTouchBottomDrawable.draw(canvas);
                            }
                        }
                        canvas.restoreToCount(saveCount);
                    }
                }

                // The brush preview circles for the selected sticker are drawn without rotation,
                // after everything else.
                if (selectedBean instanceof EditEmojiBean) {
                    EditEmojiBean emojiBean = (EditEmojiBean) selectedBean;
                    drawPaintWidthCircle(canvas, emojiBean.getPaintWidthRadius());
                    drawPathCircle(canvas, emojiBean.getPaintWidthRadius());
                }
            }
        }
    }

    /**
     * Builds the color filter for a sticker. With isShowSrc, the three parts are a zero hue
     * rotation, saturation 1 and unit scale, which combine to the identity, so the sticker shows
     * its source colors. Otherwise the tone matrix comes first, then saturation, then the
     * brightness scaling of red, green and blue.
     */
    public ColorMatrixColorFilter generateColorMatrixColorFilter(EditEmojiBean editEmojiBean) {
        if (editEmojiBean.isShowSrc()) {
            EditEmojiBean.AdjustParam lastParam = editEmojiBean.getLastParam();
            ColorMatrix matrix = new ColorMatrix();
            matrix.setRotate(0, 0);
            matrix.setRotate(1, 0);
            matrix.setRotate(2, 0);
            ColorMatrix matrix1 = new ColorMatrix();
            matrix1.setSaturation(1);
            ColorMatrix matrix2 = new ColorMatrix();
            matrix2.setScale(1, 1, 1, 1);

            ColorMatrix matrix3 = new ColorMatrix();
            matrix3.postConcat(matrix);
            matrix3.postConcat(matrix1);
            matrix3.postConcat(matrix2);
            //加载图像处理对象
            return new ColorMatrixColorFilter(matrix3);
        } else {
            EditEmojiBean.AdjustParam lastParam = editEmojiBean.getLastParam();
            ColorMatrix matrix = BitmapUtil.toneMatrix(lastParam.tone);
            ColorMatrix matrix1 = new ColorMatrix();
            matrix1.setSaturation(lastParam.saturation);
            // The alpha channel is scaled by 1 - alpha, so alpha works as transparency: a value of
            // 0.3 leaves 70 percent opacity.
            ColorMatrix matrix2 = new ColorMatrix();
            // 透明度通道使用 1 - alpha
            matrix2.setScale(lastParam.brightness, lastParam.brightness, lastParam.brightness, 1 - lastParam.alpha);

            // postConcat multiplies the new matrix on the left, so colors pass through matrix,
            // then matrix1, then matrix2.
            ColorMatrix matrix3 = new ColorMatrix();
            matrix3.postConcat(matrix);
            matrix3.postConcat(matrix1);
            matrix3.postConcat(matrix2);
            //加载图像处理对象
            return new ColorMatrixColorFilter(matrix3);
        }
    }

    /**
     * 画Paint宽度的圆
     *
     * @param canvas
     * @param radius
     */
    private void drawPaintWidthCircle(Canvas canvas, float radius) {
        if (mDrawPaintWidthCircle) {
            // The circle is centered in the editable area, or in the whole view, in view
            // coordinates; it is filled with translucent black and outlined in white.
            RectF temp = mBoundRect == null ? mRect : mBoundRect;
            canvas.drawCircle(temp.centerX() - mRect.left, temp.centerY() - mRect.top, radius, mCirclePaint);
            canvas.drawCircle(temp.centerX() - mRect.left, temp.centerY() - mRect.top, radius, mRingPaint);
        }
    }

    /**
     * 画路径上触摸点的圆圈
     *
     * @param canvas
     * @param radius
     */
    private void drawPathCircle(Canvas canvas, float radius) {
        if (mDrawPathCircle) {
            // Centered on the last touch point, which ACTION_MOVE keeps updating while painting.
            canvas.drawCircle(mDownX - mRect.left, mDownY - mRect.top, radius, mRingPaint);
        }
    }

    /**
     * Coalesces redraw requests: while a DO_ON_DRAW message is pending, no second one is queued,
     * so many changes within one touch event cause a single invalidate. It can therefore be called
     * after every change.
     */
    public void refresh() {
        if (mHandler != null && !mHandler.hasMessages(DO_ON_DRAW)) {
            mHandler.sendEmptyMessage(DO_ON_DRAW);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new MyHandler(this);

    private ItemSelectedListener mItemSelectedListener;
    /**
     * Whether the left-bottom setting button is drawn and hit-tested for stickers.
     */
    private boolean mHaveSetting = true;
    private Vibrator mVibrator;

    public void setHaveSetting(boolean haveSetting) {
        mHaveSetting = haveSetting;
    }

    /**
     * Holds the view weakly, so a queued message does not keep a detached view alive;
     * postInvalidate lets the redraw be requested from any thread.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<View> mRef;

        private MyHandler(View view) {
            mRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DO_ON_DRAW) {
                View view = mRef.get();
                if (view != null) {
                    view.postInvalidate();
                }
            }
        }
    }

    public interface ItemSelectedListener {
        void onSelected();
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initialize() {
        // A ViewGroup skips onDraw by default; this turns drawing on so the items are painted.
        setWillNotDraw(false);

        // A hardware layer is requested only when the view is hardware accelerated.
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mOperationDrawable = getResources().getDrawable(R.drawable.rotate);
        mSettingDrawable = getResources().getDrawable(R.drawable.sticker_setting);
        mDeleteDrawable = getResources().getDrawable(R.drawable.close_emoji);
        mTouchLeftDrawable = getResources().getDrawable(R.drawable.touch_move_left);
        mTouchRightDrawable = getResources().getDrawable(R.drawable.touch_move_right);
        mTouchTopDrawable = getResources().getDrawable(R.drawable.touch_move_top);
        mTouchBottomDrawable = getResources().getDrawable(R.drawable.touch_move_bottom);
        mCacheRect = new RectF();
        mLastRect = new RectF();
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // mBeans and mSelectIndex are first set here, so every method that reads them depends on
        // initialize having run.
        mBeans = new LinkedList<>();
        mSelectIndex = -1;
        mTextPaint.setTextSize(DeviceUtils.sp2pxF(ComponentContext.getContext(), 15));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoundPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        mBoundPaint.setAntiAlias(true);
        mBoundPaint.setStrokeWidth(DeviceUtils.dip2px(ComponentContext.getContext(), 1));
        mBoundPaint.setStyle(Paint.Style.STROKE);

        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStrokeWidth(DeviceUtils.dip2px(ComponentContext.getContext(), 2));

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.parseColor("#33000000"));

        float[] dashs = new float[2];
        dashs[0] = dashs[1] = DeviceUtils.dip2px(ComponentContext.getContext(), 2);
        // Dashes of 2 dp drawn and 2 dp gap, with phase 1, for the setting-mode frame.
        mDashPathEffect = new DashPathEffect(dashs, 1);
    }

    private DashPathEffect mDashPathEffect;

    Matrix mMatrix = new Matrix();

    /**
     * Item the current gesture acts on. It is not cleared on release, so ACTION_UP and later calls
     * such as hideSelectSubtitle still see the last touched item.
     */
    private ContainerBean mCurrentTouchBean;

    public void setContainerListener(ContainerListener containerListener) {
        mContainerListener = containerListener;
    }

    /**
     * 贴纸选中监听
     *
     * @param itemSelectedListener
     */
    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        mItemSelectedListener = itemSelectedListener;
    }

    /**
     * Only stickers have the left-bottom setting button; null gives false.
     */
    public boolean supportLeftBottomSetting(ContainerBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.getType() == BEAN_TYPE_STICKER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only subtitles have the right-top setting button; null gives false.
     */
    public boolean supportRightTopSetting(ContainerBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.getType() == BEAN_TYPE_SUBTITLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the last touched item if it is a subtitle or a watermark, so onDraw skips it from then
     * on. No redraw is requested here.
     */
    public void hideSelectSubtitle() {
        if (mCurrentTouchBean != null && mCurrentTouchBean instanceof SubtitleBean) {
            SubtitleBean subtitle = (SubtitleBean) mCurrentTouchBean;
            subtitle.setShow(false);
        }
        if (mCurrentTouchBean != null && mCurrentTouchBean instanceof WatermarkPicBean) {
            WatermarkPicBean watermarkPicBean = (WatermarkPicBean) mCurrentTouchBean;
            watermarkPicBean.setShow(false);
        }
    }

    /**
     * Removes an item by position and releases it. An out-of-range index removes nothing but still
     * calls onDelete, with a null item. In add-text mode, removing the last text item adds a
     * placeholder near the bottom, and addContainerBean does the redraw.
     */
    public void deleteBean(int index) {
        ContainerBean deletedBean = null;
        if (index < mBeans.size() && index >= 0) {
            deletedBean = mBeans.remove(index);
            deletedBean.onDestroy();//防止内存泄漏
            mSelectIndex = -1;
            if (mAddTextMode) {
                boolean hasTextBean = false;
                for (ContainerBean bean : mBeans) {
                    if (bean.getType() == BEAN_TYPE_TEXT) {
                        hasTextBean = true;
                        break;
                    }
                }
                if (!hasTextBean) {
                    String string = getResources().getString(R.string.default_string);
                    addText(new TextBean(string, mRect.centerX(), mBoundRect == null ?
                            mRect.bottom - DeviceUtils.dip2px(ComponentContext.getContext(), 50) :
                            mBoundRect.bottom - DeviceUtils.dip2px(ComponentContext.getContext(), 50),
                            mDefaultTextColor));
                }
            } else {
                refresh();
            }
        }
        if (mContainerListener != null) {
            mContainerListener.onDelete(index, deletedBean);
        }
    }

    /**
     * Removes the first subtitle with the given id. The loop must break right after removing,
     * because continuing a for-each over the LinkedList after remove would throw
     * ConcurrentModificationException.
     */
    public void deleteSubtitleBean(long id) {
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof SubtitleBean) {
                SubtitleBean subtitle = (SubtitleBean) editTextBean;
                if (subtitle.getId() == id) {
                    editTextBean.onDestroy();
                    mBeans.remove(editTextBean);
                    mSelectIndex = -1;
                    refresh();
                    break;
                }
            }
        }
    }

    /**
     * Same as deleteSubtitleBean, for watermarks.
     */
    public void deleteWatermarkBean(long id) {
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                if (watermarkPicBean.getId() == id) {
                    editTextBean.onDestroy();
                    mBeans.remove(editTextBean);
                    mSelectIndex = -1;
                    refresh();
                    break;
                }
            }
        }
    }

    /**
     * Removes the item by identity when present, releasing it first; the selection is cleared
     * because indices may shift.
     */
    public void deleteBean(ContainerBean bean) {
        if (mBeans.contains(bean)) {
            bean.onDestroy();
            mBeans.remove(bean);
            mSelectIndex = -1;
            refresh();
        }
    }

    /**
     * 删除空的TextBean
     */
    private void deleteEmptyTextBean() {
        // Removes every TextBean still holding the default string, using the iterator so removal
        // during the walk is allowed, and clears the selection when anything is removed.
        if (mBeans != null && mBeans.size() > 0) {
            for (Iterator<ContainerBean> it = mBeans.iterator(); it.hasNext(); ) {
                ContainerBean bean = it.next();
                if ((bean instanceof TextBean) &&
                        getResources().getString(R.string.default_string).equals(((TextBean) bean).getString())) {
                    it.remove();
                    bean.onDestroy();//防止内存泄漏
                    mSelectIndex = -1;
                }
            }
            refresh();
        }
    }

    /**
     * Releases every item before clearing the list.
     */
    public void clearAll() {
        if (mBeans != null && mBeans.size() > 0) {
            for (ContainerBean e : mBeans) {
                e.onDestroy();
            }
            mBeans.clear();
            mSelectIndex = -1;
            refresh();
        }
    }

    /**
     * Redraws only when something was selected.
     */
    public void selectNone() {
        if (mSelectIndex != -1) {
            mSelectIndex = -1;
            refresh();
        }
    }

    /**
     * Selects the topmost subtitle or watermark whose time window contains the current position,
     * without moving it in the list. Nothing changes when none is active.
     */
    public void selectLastSubtitle() {
        if (mBeans != null && !mBeans.isEmpty()) {
            for (int i = mBeans.size() - 1; i >= 0; i--) {
                ContainerBean editTextBean = mBeans.get(i);
                if (editTextBean instanceof SubtitleBean) {
                    SubtitleBean subtitle = (SubtitleBean) editTextBean;
                    if (mCurrentVideoPosition >= subtitle.getStartTime() &&
                            mCurrentVideoPosition <= subtitle.getEndTime()) {
                        mSelectIndex = i;
                        mDrawOther = true;
                        refresh();
                        break;
                    }
                }
                if (editTextBean instanceof WatermarkPicBean) {
                    WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                    if (mCurrentVideoPosition >= watermarkPicBean.getStartTime() &&
                            mCurrentVideoPosition <= watermarkPicBean.getEndTime()) {
                        mSelectIndex = i;
                        mDrawOther = true;
                        refresh();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Selects the subtitle or watermark with the given id and moves it to the end of mBeans,
     * making it topmost. An already selected match returns at once, and a match outside its time
     * window at the current position is not selected.
     */
    public void selectSubtitle(long id) {
        boolean selected = false;
        if (mBeans != null) {
            int size = mBeans.size();
            if (mSelectIndex >= 0 && mSelectIndex < size) {
                if (mBeans.get(mSelectIndex) instanceof SubtitleBean &&
                        id == ((SubtitleBean) mBeans.get(mSelectIndex)).getId()) {
                    return;
                }
                if (mBeans.get(mSelectIndex) instanceof WatermarkPicBean &&
                        id == ((WatermarkPicBean) mBeans.get(mSelectIndex)).getId()) {
                    return;
                }

            }

            for (int i = size - 1; i >= 0; i--) {
                ContainerBean editTextBean = mBeans.get(i);
                if (editTextBean instanceof SubtitleBean) {
                    SubtitleBean subtitle = (SubtitleBean) editTextBean;
                    if (id == subtitle.getId() &&
                            mCurrentVideoPosition >= subtitle.getStartTime() &&
                            mCurrentVideoPosition <= subtitle.getEndTime()) {
                        mBeans.remove(i);
                        mBeans.addLast(editTextBean);
                        selected = true;
                        break;
                    }
                }
                if (editTextBean instanceof WatermarkPicBean) {
                    WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                    if (id == watermarkPicBean.getId() &&
                            mCurrentVideoPosition >= watermarkPicBean.getStartTime() &&
                            mCurrentVideoPosition <= watermarkPicBean.getEndTime()) {
                        mBeans.remove(i);
                        mBeans.addLast(editTextBean);
                        selected = true;
                        break;
                    }
                }
            }
        }
        if (selected) {
            mSelectIndex = mBeans.size() - 1;
            mDrawOther = true;
            refresh();
        }
    }

    /**
     * Removes stickers whose EmojiBean reports the given package name. The index advances only
     * when nothing was removed, because a removal shifts the next item into position i. The
     * selection then goes to the last remaining item, or to -1 if none remain.
     */
    public void removeUninstallSticker(String packageName) {
        if (mBeans == null) {
            return;
        }
        ContainerBean bean;
        int size = mBeans.size();
        for (int i = 0; i < size; ) {
            bean = mBeans.get(i);
            if (bean != null && bean instanceof EditEmojiBean) {
                EditEmojiBean sticker = (EditEmojiBean) bean;
                EmojiBean emojiBean = sticker.getEmojiBean();
                if (emojiBean != null) {
                    String pkgName = emojiBean.getPackageName();
                    if (pkgName != null && pkgName.equals(packageName)) {
                        mBeans.remove(i);
                        bean.onDestroy();
                        size--;
                        continue;
                    }
                }
            }
            i++;
        }
        mSelectIndex = mBeans.size() - 1;
        refresh();
    }

    /**
     * @param lastPage 是否显示选框
     * @param photo
     */
    public void addPhotoBean(PhotoBean photo, boolean lastPage) {
        // Before the first layout there is no mRect to place against, so the photo is ignored.
        if (!mIsInit) {
            return;
        }
        //先删除之前添加的相同对象
        for (ContainerBean editTextBean : mBeans) {
            // An earlier photo with the same id is replaced; break ends the loop right after the
            // removal, before the iterator would fail.
            if (editTextBean instanceof PhotoBean) {
                if (photo.getId() == ((PhotoBean) editTextBean).getId()) {
                    mBeans.remove(editTextBean);
                    break;
                }
            }
        }

        RectF bound = mBoundRect == null ? mRect : mBoundRect;
        // An empty rect means the photo was never placed, so it is sized to the current editable
        // area and centered in it.
        if (photo.getRect().isEmpty()) {
            // 缩放到正确的比例
            photo.setLastParentRect(bound);
            photo.init(bound.centerX(), bound.centerY());
            photo.drawBitmap();
        } else {
            RectF lastRect = photo.getLastParentRect();
            // A photo placed in a different parent area keeps its center at the same relative
            // position and is scaled by the width ratio. Example: last area (0, 0, 1000, 500) with
            // center (250, 100) gives px 0.25 and py 0.2; a new area (100, 0, 600, 250) puts the
            // center at (225, 50) with scale 0.5.
            if (lastRect != null && !lastRect.equals(bound)) {
                RectF photoRect = photo.getRect();
                float width = photoRect.width();
                float height = photoRect.height();
                // 缩放中心点：相对于最后一次的父布局的百分比
                float px = photoRect.left + width / 2;
                px -= lastRect.left;
                px /= lastRect.width();
                float py = photoRect.top + height / 2;
                py -= lastRect.top;
                py /= lastRect.height();
                // 按新的父布局重新定位
                photo.init(bound.left + bound.width() * px, bound.top + bound.height() * py);
                // 缩放比例需要更新
                photo.setScale(1.0f * bound.width() / lastRect.width());
                photo.drawBitmap();
            }
            photo.setLastParentRect(bound);
        }

        mBeans.addLast(photo);
        // 选中显示图片区域
        if (lastPage) {
            // With lastPage, only a watermark active at the current time is selected. Other photos
            // leave the current selection as it is, but the frame is enabled.
            if (photo instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) photo;
                if (mCurrentVideoPosition >= watermarkPicBean.getStartTime() &&
                        mCurrentVideoPosition <= watermarkPicBean.getEndTime()) {
                    // 显示选框
                    mSelectIndex = mBeans.size() - 1;
                }
            }
            mDrawOther = true;
        } else {
            // Without lastPage, nothing is selected and the frame is hidden.
            mSelectIndex = -1;
            mDrawOther = false;
        }
        refresh();
        if (mContainerListener != null) {
            mContainerListener.onAdd(photo);
        }
    }

    /**
     * Same flow as addPhotoBean, for subtitles. It is ignored before layout, replaces any subtitle
     * with the same id, forces the new one visible, places or rescales it against the current
     * area, and selects it only when lastPage is set and it is active now.
     */
    public void addSubtitleBean(SubtitleBean subtitle, boolean lastPage) {
        if (!mIsInit) {
            return;
        }

        //先删除之前添加的相同对象
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof SubtitleBean) {
                if (subtitle.getId() == ((SubtitleBean) editTextBean).getId()) {
                    mBeans.remove(editTextBean);
                    break;
                }
            }
        }

        //永远是显示状态
        subtitle.setShow(true);

        RectF bound = mBoundRect == null ? mRect : mBoundRect;
        if (subtitle.getRect().isEmpty()) {
            // 缩放到正确的比例
            subtitle.setLastParentRect(bound);
            subtitle.initData(bound.centerX(), bound.centerY());
            subtitle.doUpdate(true);
        } else {
            RectF lastRect = subtitle.getLastParentRect();
            if (lastRect != null && !lastRect.equals(bound)) {
                RectF photoRect = subtitle.getRect();
                float width = photoRect.width();
                float height = photoRect.height();
                // 缩放中心点：相对于最后一次的父布局的百分比
                float px = photoRect.left + width / 2;
                px -= lastRect.left;
                px /= lastRect.width();
                float py = photoRect.top + height / 2;
                py -= lastRect.top;
                py /= lastRect.height();
                // 按新的父布局重新定位
                subtitle.initData(bound.left + bound.width() * px, bound.top + bound.height() * py);
                // 缩放比例需要更新
                subtitle.setScale(1.0f * bound.width() / lastRect.width());
                subtitle.doUpdate(true);
            }
            subtitle.setLastParentRect(bound);
        }

        mBeans.addLast(subtitle);
        // 选中显示图片区域
        if (lastPage) {
            if (mCurrentVideoPosition >= subtitle.getStartTime() &&
                    mCurrentVideoPosition <= subtitle.getEndTime()) {
                // 显示选框
                mSelectIndex = mBeans.size() - 1;
            }
            mDrawOther = true;
        } else {
            mSelectIndex = -1;
            mDrawOther = false;
        }
        refresh();
        if (mContainerListener != null) {
            mContainerListener.onAdd(subtitle);
        }
    }

    /**
     * Updates the time window of the first subtitle or watermark with the id and redraws; unknown
     * ids are ignored.
     */
    public void updateSubtitleBean(long id, int startTime, int endTime) {
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof SubtitleBean) {
                SubtitleBean subtitle = (SubtitleBean) editTextBean;
                if (id == subtitle.getId()) {
                    subtitle.updateTime(startTime, endTime);
                    refresh();
                    return;
                }
            }

            if (editTextBean instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                if (id == watermarkPicBean.getId()) {
                    watermarkPicBean.updateTime(startTime, endTime);
                    refresh();
                    return;
                }
            }
        }
    }

    public void addText(TextBean textBean) {
        addContainerBean(textBean);
    }

    public void addPhoto(PhotoBean textBean) {
        addContainerBean(textBean);
    }

    /**
     * Appends the item on top, selects it, shows its frame, then reports onAdd.
     */
    public void addContainerBean(ContainerBean textBean) {
        mBeans.addLast(textBean);
        mSelectIndex = mBeans.size() - 1;
        mDrawOther = true;
        refresh();
        if (mContainerListener != null) {
            mContainerListener.onAdd(textBean);
        }
    }

    public void addSticker(EmojiBean sticker) {
        RectF rect = mBoundRect == null ? mRect : mBoundRect;

        // The sticker is placed against the editable area, or against the whole view when no bound
        // is set.
        EditEmojiBean e = new EditEmojiBean(rect, sticker);
        mBeans.addLast(e);
        mDrawOther = true;
        mSelectIndex = mBeans.size() - 1;
        refresh();
        if (mContainerListener != null) {
            mContainerListener.onAdd(e);
        }
    }

    /**
     * 按指定区域和角度添加贴纸，越界时不添加
     *
     * @param lastRect 贴纸的区域
     * @param degree   需要旋转的角度
     */
    public void addSticker(EmojiBean sticker, RectF lastRect, float degree) {
        // A sticker whose rotated box would not overlap the area is dropped silently. Unlike the
        // other overload, this one neither redraws nor sets mDrawOther.
        if (isOutBoundRect(lastRect, degree)) {
            return;
        }
        EditEmojiBean e = new EditEmojiBean(lastRect, sticker, degree);
        mBeans.addLast(e);
        mSelectIndex = mBeans.size() - 1;
        if (mContainerListener != null) {
            mContainerListener.onAdd(e);
        }
    }

    public RectF getRect() {
        return mRect;
    }

    /**
     * 设置可操作的区域，该区域需要限定可操作的数据集
     *
     * @param boundRect
     */
    public void setBoundRect(RectF boundRect) {
        // Before the first layout only the bound is stored, and onLayout derives the view-local
        // copy later.
        mBoundRect = boundRect;
        if (mIsInit) {
            if (mBoundRectOfView == null) {
                mBoundRectOfView = new RectF();
            }
            mBoundRectOfView.set(mBoundRect.left - mRect.left, mBoundRect.top - mRect.top,
                    mBoundRect.right - mRect.left, mBoundRect.bottom - mRect.top);
        }
        // 新的区域无法容纳已有的对象，需要删除越界的对象
        deleteBeansOutOfBound();
        // Items that no longer overlap the new area have already been removed and the selection
        // cleared, so this redraw shows the result.
        refresh();
    }

    public RectF getBoundRect() {
        return mBoundRect;
    }

    /**
     * @param bitmap
     * @param ratio 缩放比例
     * @param time  用来判断当前的bean是否应该显示的参数
     * @return
     */
    public Bitmap getDstBitmap(Bitmap bitmap, float ratio, int time) {
        // Returns the input itself when it is missing, recycled, or there is nothing to draw.
        // Otherwise it returns a new ARGB_8888 bitmap of the same size holding the source with the
        // items active at time drawn over it.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        if (mBeans == null || mBeans.size() <= 0) {
            return bitmap;
        }

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        RectF realRect = new RectF();
        RectF rect;
        // Items are filtered only by the time window here; isShow and the sticker color filter are
        // not applied.
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof SubtitleBean) {
                SubtitleBean subtitle = (SubtitleBean) editTextBean;
                if (time < subtitle.getStartTime()) {
                    continue;
                }
                if (time > subtitle.getEndTime()) {
                    continue;
                }
            }
            if (editTextBean instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                if (time < watermarkPicBean.getStartTime()) {
                    continue;
                }
                if (time > watermarkPicBean.getEndTime()) {
                    continue;
                }
            }
            rect = editTextBean.getRect();
            realRect.left = rect.left;
            realRect.top = rect.top;
            realRect.right = rect.right;
            realRect.bottom = rect.bottom;
            canvas.save();
            // Scaling and then translating maps a screen point p to (p - area origin) * ratio in
            // bitmap pixels, so the editable area's top left lands at (0, 0). Example: area left
            // 100, item left 150 and ratio 2 give x 100.
            canvas.scale(ratio, ratio);
            if (mBoundRect != null) {
                canvas.translate(-mBoundRect.left, -mBoundRect.top);
            } else {
                canvas.translate(-mRect.left, -mRect.top);
            }
            canvas.rotate(editTextBean.getDegree(), realRect.centerX(), realRect.centerY());
            canvas.drawBitmap(editTextBean.getBitmap(), null, realRect, paint);
            canvas.restore();
        }
        return result;
    }

    /**
     * @param bitmap
     * @param ratio  缩放比例
     * @param time   用来判断当前的bean是否应该显示的参数
     * @return
     */
    public Bitmap getDstBitmapWithCache(Bitmap bitmap, float ratio, int time) {
        // Uses the caller's bitmap as the target. It is cleared to transparent first, so the
        // result holds only the items, drawn with the same mapping as getDstBitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        if (mBeans == null || mBeans.size() <= 0) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        RectF realRect = new RectF();
        RectF rect;
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof SubtitleBean) {
                SubtitleBean subtitle = (SubtitleBean) editTextBean;
                if (time < subtitle.getStartTime()) {
                    continue;
                }
                if (time > subtitle.getEndTime()) {
                    continue;
                }
            }
            if (editTextBean instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                if (time < watermarkPicBean.getStartTime()) {
                    continue;
                }
                if (time > watermarkPicBean.getEndTime()) {
                    continue;
                }
            }
            rect = editTextBean.getRect();
            realRect.left = rect.left;
            realRect.top = rect.top;
            realRect.right = rect.right;
            realRect.bottom = rect.bottom;
            canvas.save();
            canvas.scale(ratio, ratio);
            if (mBoundRect != null) {
                canvas.translate(-mBoundRect.left, -mBoundRect.top);
            } else {
                canvas.translate(-mRect.left, -mRect.top);
            }
            canvas.rotate(editTextBean.getDegree(), realRect.centerX(), realRect.centerY());
            //原图
            canvas.drawBitmap(editTextBean.getBitmap(), null, realRect, paint);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * @param canvas
     * @param ratio
     * @param time
     */
    public void getDstBitmap(Canvas canvas, float ratio, int time) {
        // Draws the active items onto a canvas the caller supplies, without clearing it, using the
        // same time filter and mapping as the bitmap versions.
        if (mBeans == null || mBeans.size() <= 0) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        RectF realRect = new RectF();
        RectF rect;
        for (ContainerBean editTextBean : mBeans) {
            if (editTextBean instanceof SubtitleBean) {
                SubtitleBean subtitle = (SubtitleBean) editTextBean;
                if (time < subtitle.getStartTime()) {
                    continue;
                }
                if (time > subtitle.getEndTime()) {
                    continue;
                }
            }
            if (editTextBean instanceof WatermarkPicBean) {
                WatermarkPicBean watermarkPicBean = (WatermarkPicBean) editTextBean;
                if (time < watermarkPicBean.getStartTime()) {
                    continue;
                }
                if (time > watermarkPicBean.getEndTime()) {
                    continue;
                }
            }
            rect = editTextBean.getRect();
            realRect.left = rect.left;
            realRect.top = rect.top;
            realRect.right = rect.right;
            realRect.bottom = rect.bottom;
            canvas.save();
            canvas.scale(ratio, ratio);
            if (mBoundRect != null) {
                canvas.translate(-mBoundRect.left, -mBoundRect.top);
            } else {
                canvas.translate(-mRect.left, -mRect.top);
            }
            canvas.rotate(editTextBean.getDegree(), realRect.centerX(), realRect.centerY());
            canvas.drawBitmap(editTextBean.getBitmap(), null, realRect, paint);
            canvas.restore();
        }
    }

    /**
     * Acts only when the selected item is a sticker, and the cast assumes sticker-typed items are
     * EditEmojiBean instances; the sticker setters below follow the same pattern.
     */
    public void setShowSrc(boolean showSrc) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setShowSrc(showSrc);
            refresh();
        }
    }

    public void resetParam() {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).resetParam();
            refresh();
        }
    }

    public void resetPaint() {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).resetPaint();
            refresh();
        }
    }

    /**
     * Unlike the brightness and alpha setters, this redraws even when no sticker is selected;
     * updateSaturation does the same.
     */
    public void updateTone(float progress) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setTone(progress);
        }
        refresh();
    }

    public void updateSaturation(float progress) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setSaturation(progress);
        }
        refresh();
    }

    public void updateBrightness(float progress) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setBrightness(progress);
            refresh();
        }
    }

    public void updateAlpha(float progress) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setAlpha(progress);
            refresh();
        }
    }

    /**
     * This setter and setPaintStyle do not request a redraw.
     */
    public void setPaintMode(int mode) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setPaintMode(mode);
        }
    }

    public void setPaintStyle(int style) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).setPaintStyle(style);
        }
    }

    public void saveParam() {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).saveParam();
            refresh();
        }
    }

    public void removeLastParam() {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).removeLastParam();
            refresh();
        }
    }

    public void removeLastPaint() {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_STICKER) {
            ((EditEmojiBean) currentBean).removeLastPaint();
            refresh();
        }
    }

    /**
     * The text setters act only when the selected item has BEAN_TYPE_TEXT.
     */
    public void updateTextBeanString(String text) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_TEXT) {
            ((TextBean) currentBean).updateString(text);
            refresh();
        }
    }

    public void updateTextBeanColor(int textColor, int bgColor, int checkId, int style) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_TEXT) {
            ((TextBean) currentBean).updateColor(textColor, bgColor);
            ((TextBean) currentBean).updateStyle(style);
            ((TextBean) currentBean).updateCheckId(checkId);
            refresh();
        }
    }

    public void updateFont(Typeface typeface, String name) {
        ContainerBean currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == BEAN_TYPE_TEXT) {
            ((TextBean) currentBean).updateFont(typeface, name);
            refresh();
        }
    }

    public ContainerBean getCurrentBean() {
        // Null when nothing is selected or when the index is past the end of the list.
        if (mSelectIndex != -1 && mSelectIndex < mBeans.size()) {
            return mBeans.get(mSelectIndex);
        }
        return null;
    }

    public void setCanPaint(boolean canPaint) {
        mCanPaint = canPaint;
    }

    /**
     * Leaves setting mode and calls reset on every EditEmojiBean, not only the selected one;
     * saveSettingMode does the same with save.
     */
    public void cancelSettingMode() {
        mIsSettingMode = false;
        for (ContainerBean bean : mBeans) {
            if (bean instanceof EditEmojiBean) {
                ((EditEmojiBean) bean).reset();
            }
        }
        refresh();
    }

    public void saveSettingMode() {
        mIsSettingMode = false;
        for (ContainerBean bean : mBeans) {
            if (bean instanceof EditEmojiBean) {
                ((EditEmojiBean) bean).save();
            }
        }
        refresh();
    }

    public void updatePaintWidthProgress(int width) {
        // Clamps the selection into the list and selects that item, so with nothing selected the
        // first item becomes current. For example, with three items, index -1 gives 0 and index 7
        // gives 2.
        mSelectIndex = Math.min(mBeans.size() - 1, Math.max(mSelectIndex, 0));
        ContainerBean bean = mBeans.get(mSelectIndex);
        if (bean != null && bean.getType() == ContainerView.BEAN_TYPE_STICKER) {
            ((EditEmojiBean) bean).setPaintWidth(width);
            refresh();
        }
    }

    public void setDrawPaintWidthCircle(boolean drawPaintWidthCircle) {
        mDrawPaintWidthCircle = drawPaintWidthCircle;
    }

    public void setBottomDeleteHeight(int height) {
        this.mBottomDeleteHeight = height;
    }

    private float mBottomDeleteHeight = 0;
    /**
     * Color for new placeholder text; setDefaultTextColor switches it between black and white.
     */
    private int mDefaultTextColor = Color.WHITE;

    /**
     * 触碰两点间距离
     */
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; for example, (0, 0) and (3, 4) give 5. Callers
        // must ensure a second pointer exists.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * 取旋转角度
     */
    private float rotation(MotionEvent event) {
        // Angle in degrees of the line from the second pointer to the first, in the range -180 to
        // 180. For example, the first at (10, 10) and the second at (0, 0) give 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Returns false only when both points lie beyond the same side of rect; in every other case it
     * returns true.
     */
    private boolean checkCanOpt(float oldX, float oldY, float currentX, float currentY, RectF rect) {
        if (oldX < rect.left && currentX < rect.left) return false;
        if (oldX > rect.right && currentX > rect.right) return false;
        if (oldY < rect.top && currentY < rect.top) return false;
        if (oldY > rect.bottom && currentY > rect.bottom) return false;
        return true;
    }

    /**
     * Cancels the animators, drops queued redraw messages and the listener, then releases all
     * items through clearAll.
     */
    public void onDestory() {
        if (mScaleAnim != null && mScaleAnim.isRunning()) {
            mScaleAnim.cancel();
        }
        mScaleAnim = null;

        if (mBeanScaleAnimDown != null && mBeanScaleAnimDown.isRunning()) {
            mBeanScaleAnimDown.cancel();
        }
        mBeanScaleAnimDown = null;

        if (mReBackAnim != null && mReBackAnim.isRunning()) {
            mReBackAnim.cancel();
        }
        mReBackAnim = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mCurrentTouchBean = null;
        mContainerListener = null;

        clearAll();
    }

    public void setDefaultTextColor(boolean isBlack) {
        mDefaultTextColor = isBlack ? Color.BLACK : Color.WHITE;
    }

    /**
     * Stickers, GIFs, dates and times count; text, image, subtitle and resource items do not.
     */
    public boolean hasStickerBean() {
        if (mBeans == null || mBeans.isEmpty()) {
            return false;
        }
        for (ContainerBean bean : mBeans) {
            if (bean.getType() == ContainerView.BEAN_TYPE_STICKER ||
                    bean.getType() == ContainerView.BEAN_TYPE_GIF ||
                    bean.getType() == ContainerView.BEAN_TYPE_DATE ||
                    bean.getType() == ContainerView.BEAN_TYPE_TIME) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTextBean() {
        if (mBeans == null || mBeans.isEmpty()) {
            return false;
        }
        for (ContainerBean bean : mBeans) {
            if (bean.getType() == ContainerView.BEAN_TYPE_TEXT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there are no items at all. Otherwise it returns a list, possibly empty,
     * holding the cloneInstance result of each subtitle in stacking order.
     */
    public List<SubtitleBean> getSubtitleBeans() {
        List<SubtitleBean> subtitles = null;
        if (!mBeans.isEmpty()) {
            subtitles = new ArrayList<>();
            for (ContainerBean bean : mBeans) {
                if (bean instanceof SubtitleBean) {
                    subtitles.add(((SubtitleBean) bean).cloneInstance());
                }
            }
        }
        return subtitles;
    }

    /**
     * Returns null when there are no items at all. Otherwise it returns a list, possibly empty,
     * holding the cloneInstance result of each watermark in stacking order.
     */
    public List<WatermarkPicBean> getWatermarkPicBeans() {
        List<WatermarkPicBean> watermarkPicBeans = null;
        if (!mBeans.isEmpty()) {
            watermarkPicBeans = new ArrayList<>();
            for (ContainerBean bean : mBeans) {
                if (bean instanceof WatermarkPicBean) {
                    watermarkPicBeans.add(((WatermarkPicBean) bean).cloneInstance());
                }
            }
        }
        return watermarkPicBeans;
    }

    /**
     * Unlike selectNone, this always redraws.
     */
    public void setUnSelect() {
        mSelectIndex = -1;
        refresh();
    }
}
