/*
 * Loads two font files from app assets into shared static Typeface fields and applies a typeface
 * to text views. getTypeFace picks the Persian-digit or English-digit font from the language that
 * ValueKeeper.getPhoneLanguage returns, given the device locale's language as its second argument.
 * On first use it loads both fonts through reInit. setFont and setTypeface style specific views,
 * and the applyTypefaceToAll overloads walk a whole view tree with the nested ApplyTypeface class.
 * The direct helpers OR subpixel, kerning and anti-alias paint flags into each view's existing
 * flags.
 */
package com.mellavex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * Only static members are used from outside; the two cached fonts live for the whole process.
 */
@SuppressWarnings("ALL")
public class FontHelper {
    /**
     * Both cached fonts are null until reInit succeeds, and they stay null if loading the assets
     * throws.
     */
    private static Typeface persianFace;
    private static Typeface englishFace;

    /**
     * Always reloads both fonts and returns the Persian one, whatever the language.
     */
    public static Typeface initTypeFace(Context context) {
        reInit(context);
        return persianFace;
    }

    /**
     * Replaces both cached fonts. If the first createFromAsset throws, englishFace is not assigned
     * either and the previous values remain. Errors are only logged through LogHelper.
     */
    public static void reInit(Context context) throws Error {
        try {
            persianFace = Typeface.createFromAsset(context.getAssets(), "font/iransans-fa-number.ttf");
            englishFace = Typeface.createFromAsset(context.getAssets(), "font/iransans-en-number.ttf");
        } catch (Exception e) {
            LogHelper.showErrorLog(LogHelper.getTag(), e.getMessage());
        }
    }

    /**
     * For "fa" it returns persianFace and for any other value englishFace, falling back to
     * initTypeFace when the chosen one is null. So with nothing cached, a call for "en" returns
     * the Persian font once; reInit has then filled englishFace, and later calls return the
     * English font.
     */
    public static Typeface getTypeFace(Context context) {

        String mLang = ValueKeeper.getPhoneLanguage(context, Locale.getDefault().getLanguage());
        if (mLang.equals("fa")) {
            if (persianFace != null)
                return persianFace;
        } else {
            if (englishFace != null)
                return englishFace;
        }
        return initTypeFace(context);
    }

    /**
     * Each id must resolve to a TextView under mView; a missing id gives null, and the setTypeface
     * call then throws.
     */
    public static void setFont(Typeface mCustomFont, View mView, int... mResourceId) {
        for (int item : mResourceId) {
            TextView mTextView = mView.findViewById(item);
            mTextView.setTypeface(mCustomFont);
            mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * Resolves the font through getTypeFace on every call, so the result follows the current
     * language.
     */
    public static void setTypeface(TextView mTextView, Context mContext) {
        mTextView.setTypeface(FontHelper.getTypeFace(mContext));
        mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public static void setTypeface(TextView mTextView, Typeface mCustomFont) {
        mTextView.setTypeface(mCustomFont);
        mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Same as the View overload, but the ids are looked up in the activity's content hierarchy.
     */
    public static void setFont(Typeface mCustomFont, Activity mActivity, int... mResourceId) {
        for (int item : mResourceId) {
            TextView mTextView = mActivity.findViewById(item);
            mTextView.setTypeface(mCustomFont);
            mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    public static void applyTypefaceToAll(View mView, Context mContext) {
        new ApplyTypeface(FontHelper.getTypeFace(mContext)).applyToAll(mView);
    }

    /**
     * Loads a new Typeface from the asset path on every call, bypassing the cache; createFromAsset
     * throws to the caller if the asset is not found.
     */
    public static void applyTypefaceToAll(View mView, Context mContext, String mFontUri) {
        Typeface mCustomFont = Typeface.createFromAsset(mContext.getAssets(), "" + mFontUri);
        ApplyTypeface mApplyTypeface = new ApplyTypeface(mCustomFont);
        mApplyTypeface.applyToAll(mView);
    }

    public static void applyTypefaceToAll(View mView, Typeface mTypeface) {
        ApplyTypeface mApplyTypeface = new ApplyTypeface(mTypeface);
        mApplyTypeface.applyToAll(mView);
    }

    public static void applyTypefaceToAll(ViewGroup mViewGroup, Typeface mTypeface) {
        ApplyTypeface mApplyTypeface = new ApplyTypeface(mTypeface);
        mApplyTypeface.applyToAll(mViewGroup);
    }

    /**
     * Holds one typeface and pushes it down a view tree.
     */
    public static class ApplyTypeface {

        Typeface typeface;

        public ApplyTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Recurses depth-first into every child of a ViewGroup. Leaves match only by exact class
         * (getClass() ==), so subclasses of the listed widgets are skipped.
         */
        public void applyToAll(View view) {

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) view);
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyToAll(viewGroup.getChildAt(i));
                    // This check runs inside the child loop, so a TextInputLayout has its typeface
                    // set once per child and not at all when it has no children.
                    if (viewGroup.getClass() == TextInputLayout.class) {
                        ((TextInputLayout) viewGroup).setTypeface(typeface);
                    }
                }
            } else {
                try {
                    // Only exact TextView and AppCompatTextView also get the extra paint flags;
                    // the other widgets get just the typeface.
                    if (view.getClass() == TextView.class) {
                        final TextView mTextView = ((TextView) view);
                        if (mTextView != null) {
                            mTextView.setTypeface(typeface);
                            mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                    }
                    // This is a separate if, not else-if, so a plain TextView runs through the
                    // chain below without matching again.
                    if (view.getClass() == AppCompatTextView.class) {
                        final AppCompatTextView mTextView = ((AppCompatTextView) view);
                        if (mTextView != null) {
                            mTextView.setTypeface(typeface);
                            mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                    } else if (view.getClass() == AutoCompleteTextView.class) {
                        ((AutoCompleteTextView) view).setTypeface(typeface);
                    } else if (view.getClass() == Button.class) {
                        ((Button) view).setTypeface(typeface);
                    } else if (view.getClass() == AppCompatButton.class) {
                        ((AppCompatButton) view).setTypeface(typeface);
                    } else if (view.getClass() == EditText.class) {
                        ((EditText) view).setTypeface(typeface);
                    } else if (view.getClass() == AppCompatEditText.class) {
                        ((AppCompatEditText) view).setTypeface(typeface);
                    } else if (view.getClass() == RadioButton.class) {
                        ((RadioButton) view).setTypeface(typeface);
                    } else if (view.getClass() == CheckBox.class) {
                        ((CheckBox) view).setTypeface(typeface);
                    } else if (view.getClass() == AppCompatCheckBox.class) {
                        ((AppCompatCheckBox) view).setTypeface(typeface);
                    } else if (view.getClass() == RadioButton.class) {
                        ((RadioButton) view).setTypeface(typeface);
                    } else if (view.getClass() == MaterialButton.class) {
                        ((MaterialButton) view).setTypeface(typeface);
                    } else if (view.getClass() == TextInputEditText.class) {
                        ((TextInputEditText) view).setTypeface(typeface);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
