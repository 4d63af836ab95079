/*
 * Loads the typefaces the Fiori controls draw with. Each TypefaceName pairs a font resource with a
 * weight, and getFioriTypeface loads that resource through ResourcesCompat, then derives a
 * non-italic typeface of the enum's weight from it.
 */
package com.sap.cloud.mobile.fiori.font;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.sap.cloud.mobile.fiori.R;

/**
 * Gives the typefaces of the SAP 72 font family that the Fiori controls draw with.
 */
public class FioriFont {

    /**
     * The typefaces of the family: the font resource each is made from, and its weight.
     */
    public enum TypefaceName {
        /**
         * The weight, not the resource, decides the requested weight: this entry loads f72_regular
         * and asks for weight 300.
         */
        F72_LIGHT(R.font.f72_regular, 300);

        @FontRes
        private final int mFontResId;
        private final int mWeight;

        TypefaceName(@FontRes int fontResId, int weight) {
            mFontResId = fontResId;
            mWeight = weight;
        }
    }

    private FioriFont() {
    }

    /**
     * @param context the context the font resource is read with
     * @param typefaceName the typeface wanted
     * @return the typeface
     */
    @NonNull
    public static Typeface getFioriTypeface(@NonNull Context context, @NonNull TypefaceName typefaceName) {
        Typeface font = ResourcesCompat.getFont(context, typefaceName.mFontResId);
        // Typeface.create with a weight and an italic flag needs API 28. The false argument keeps
        // the result upright.
        return Typeface.create(font, typefaceName.mWeight, false);
    }
}
