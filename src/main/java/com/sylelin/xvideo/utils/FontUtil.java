/*
 * Provides fixed typefaces from the app's assets and applies them to text views. All typefaces are
 * read once when the class is first used and are then shared by every call. Each single-view
 * setter skips a null view. The varargs overloads pass each element to the matching single-view
 * setter. setAlertDialogCustomFont uses reflection on AlertDialog's internal controller to reach
 * its title, message and button views, then applies the default custom font to each.
 */
package com.sylelin.xvideo.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zentetec.common.ComponentContext;

import java.lang.reflect.Field;

public class FontUtil {
    /**
     * Static fields start in the order written, on first use of FontUtil. So every asset is read
     * at that moment through the context ComponentContext supplies then, and a failure here
     * becomes an ExceptionInInitializerError rather than an error in a setter.
     */
    private static final Typeface CUSTOM_FONT_MW_BOLD= Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Merriweather-Bold.ttf");
    private static final Typeface CUSTOM_FONT_MW_REGULAR= Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Merriweather-Regular.ttf");

    private static final Typeface CUSTOM_FONT_HEAVY= Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Avenir-Heavy.otf");
    private static final Typeface CUSTOM_FONT_MEDIUM= Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Avenir-Medium.otf");
    private static final Typeface CUSTOM_FONT_BLACK= Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Avenir-Black.otf");

    private static final Typeface ROBOTO_BOLDITALIC = Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Roboto-BoldItalic.ttf");
    private static final Typeface ROBOTO_MEDIUM = Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
    private static final Typeface ROBOTO_REGULAR = Typeface.createFromAsset(ComponentContext.getContext().getAssets(), "fonts/Roboto-Regular.ttf");

    /**
     * CUSTOM_FONT and CUSTOM_FONT_BOLD point at the Avenir Medium and Heavy typefaces. Changing
     * these two lines changes every setCustomFont and setCustomFontBold call.
     */
    public static final Typeface CUSTOM_FONT =CUSTOM_FONT_MEDIUM;
    public static final Typeface CUSTOM_FONT_BOLD =CUSTOM_FONT_HEAVY;
    public static void setCustomFont(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT);
        }
    }

    public static void setCustomFontBold(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT_BOLD);
        }
    }

    public static void setRobotoBoldItalic(TextView textView) {
        if (textView != null) {
            textView.setTypeface(ROBOTO_BOLDITALIC);
        }
    }

    /**
     * Java chooses the single-view overload for one argument, so only calls with several views, or
     * an array, come here. Null elements are skipped, but the array itself must not be null.
     */
    public static void setRobotoBoldItalic(TextView... textViews) {
        for (TextView view : textViews) {
            setRobotoBoldItalic(view);
        }
    }

    public static void setRobotoMedium(TextView textView) {
        if (textView != null) {
            textView.setTypeface(ROBOTO_MEDIUM);
        }
    }

    public static void setRobotoMedium(TextView... textViews) {
        for (TextView view : textViews) {
            setRobotoMedium(view);
        }
    }

    public static void setRobotoRegular(TextView textView) {
        if (textView != null) {
            textView.setTypeface(ROBOTO_REGULAR);
        }
    }

    public static void setRobotoRegular(TextView... textViews) {
        for (TextView view : textViews) {
            setRobotoRegular(view);
        }
    }

    public static void setCustomFontBold(TextView... textViews) {
        for (TextView view : textViews) {
            setCustomFontBold(view);
        }
    }

    public static void setCustomFont(TextView... textViews) {
        for (TextView view : textViews) {
            setCustomFont(view);
        }
    }

    public static void setAlertDialogCustomFont(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // Reads the private mAlert controller of androidx AlertDialog and then the
            // controller's view fields by name. These names are internal to the library, so a
            // library that renames them sends control to the catch blocks.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            // A view the controller has not created yet reads as null and is skipped by
            // setCustomFont, so call this after the dialog is shown if its views should change.
            setCustomFont((TextView) mTitle.get(mAlertController));
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            setCustomFont((TextView) mMessage.get(mAlertController));
            Field mButtonPosition = mAlertController.getClass().getDeclaredField("mButtonPositive");
            mButtonPosition.setAccessible(true);
            setCustomFont((TextView) mButtonPosition.get(mAlertController));
            Field mButtonNeutral = mAlertController.getClass().getDeclaredField("mButtonNeutral");
            mButtonNeutral.setAccessible(true);
            setCustomFont((TextView) mButtonNeutral.get(mAlertController));
            Field mButtonNegative = mAlertController.getClass().getDeclaredField("mButtonNegative");
            mButtonNegative.setAccessible(true);
            setCustomFont((TextView) mButtonNegative.get(mAlertController));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * These setters take one view each and have no varargs forms. Each still ignores a null view.
     */
    public static void setCustomFontMwRegular(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT_MW_REGULAR);

        }
    }
    public static void setCustomFontMwBold(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT_MW_BOLD);

        }
    }
    public static void setCustomFontHeavy(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT_HEAVY);

        }
    }
    public static void setCustomFontMedium(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT_MEDIUM);

        }
    }
    public static void setCustomFontBlack(TextView textView) {
        if (textView != null) {
            textView.setTypeface(CUSTOM_FONT_BLACK);

        }
    }
}
