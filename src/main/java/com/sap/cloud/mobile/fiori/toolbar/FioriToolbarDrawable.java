/*
 * Builds a BitmapDrawable from a bitmap handed over through a static field rather than a
 * constructor argument. The field must therefore be set right before each construction, and the
 * drawable keeps whatever bitmap the field held at that moment.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable of its own for a toolbar item's bitmap icon, so that the toolbar can tint it
 * (replace its colour) without touching the drawable the menu item holds, which may share its
 * state with other users of the same resource.
 * <p>
 * The bitmap is handed over in {@link #mProfilePic}, set right before construction.
 */
public class FioriToolbarDrawable extends BitmapDrawable {

    /** The bitmap the next drawable constructed is made from. */
    public static Bitmap mProfilePic;

    public FioriToolbarDrawable(Resources res) {
        super(res, mProfilePic);
    }
}
