package com.sap.cloud.mobile.fiori.navigation

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.color.MaterialColors
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.sap.cloud.mobile.fiori.R

/**
 * The NavigationBar provides an easy way to use the Fiori themed version of BottomNavigationView from
 * Material Components.
 */
class NavigationBar : BottomNavigationView {

    /** The horizontal offset of the badge from the corner of the view. */
    var badgeHorizontalOffset = 0
        set(horizontalOffset) {
            // Each badge setter updates the badges that already exist and then stores the value
            // for badges created later in getOrCreateBadge. Items without a badge are skipped.
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.horizontalOffset = horizontalOffset
            }
            field = horizontalOffset
        }

    /**
     * Sets the horizontal offset in pixels of the badge when the badge has text. If not
     * overridden uses the value of [badgeHorizontalOffset].
     */
    var badgeHorizontalOffsetWithText = 0
        set(horizontalOffsetWithText) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.horizontalOffsetWithText = horizontalOffsetWithText
            }
            field = horizontalOffsetWithText
        }

    /**
     * Sets the horizontal offset in pixels of the badge when the badge has no text. If not
     * overridden uses the value of [badgeHorizontalOffset].
     */
    var badgeHorizontalOffsetWithoutText = 0
        set(horizontalOffsetWithoutText) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.horizontalOffsetWithoutText = horizontalOffsetWithoutText
            }
            field = horizontalOffsetWithoutText
        }

    @ColorInt
    /** The background color of the badge. */
    var badgeBackgroundColorInt: Int = 0
        set(backgroundColorInt) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.backgroundColor = backgroundColorInt
            }
            field = backgroundColorInt
        }

    /** The gravity of the badge. */
    var badgeGravity: Int = Gravity.TOP or Gravity.END
        set(gravity) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.badgeGravity = gravity
            }
            field = gravity
        }

    @ColorInt
    /** The color of the badge's text. */
    var badgeTextColorInt: Int = 0
        set(badgeTextColor) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.badgeTextColor = badgeTextColor
            }
            field = badgeTextColor
        }

    /** The maximum number of characters to display in the badge. */
    var badgeMaxCharacterCount: Int = 4
        set(maxCharacterCount) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.maxCharacterCount = maxCharacterCount
            }
            field = maxCharacterCount
        }

    /**
     * This is the backing state used for new badges. It is separate from isBadgeVisible, whose
     * getter derives its value from existing badges.
     */
    private var badgeVisible = true

    /** If set to `false` then make the badge not visible. */
    var isBadgeVisible: Boolean
        get() {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)

                // try to see if all menu items have visible badges, if not return false
                if (badge != null && !badge.isVisible) {
                    // The cached flag is updated so that badges created later through
                    // getOrCreateBadge match what was reported.
                    badgeVisible = false
                    return false
                }
            }

            // if all badges are visible return true
            badgeVisible = true
            return true
        }
        set(isVisible) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.setVisible(isVisible)
            }
            badgeVisible = isVisible
        }

    /** The alpha that is applied to all the badges in the NavigationBar. */
    var badgeAlpha = 255.0f
        set(alpha) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                // The alpha is kept as a float but truncated when applied; for example, 127.9f
                // becomes 127.
                badge?.setAlpha(alpha.toInt())
            }
            field = alpha
        }

    /** The layout direction applied to the badges on this NavigationBar. */
    var badgeLayoutDirection = View.LAYOUT_DIRECTION_INHERIT
        set(layoutDirection) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.setLayoutDirection(layoutDirection)
            }
            field = layoutDirection
        }

    /** The level of the badge. */
    var badgeLevel = -1
        set(level) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.setLevel(level)
            }
            field = level
        }

    /**
     * Sets the vertical offset in pixels of the badge when the badge has text. If not overridden
     * uses the value of [badgeVerticalOffset].
     */
    var badgeVerticalOffsetWithText = 0
        set(verticalOffsetWithText) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.verticalOffsetWithText = verticalOffsetWithText
            }
            field = verticalOffsetWithText
        }

    /** The vertical offset of the badge from the corner of the view. */
    var badgeVerticalOffset = 0
        set(verticalOffset) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.verticalOffset = verticalOffset
            }
            field = verticalOffset
        }

    /**
     * Sets the vertical offset in pixels of the badge when the badge has no text. If not overridden
     * uses the value of [badgeVerticalOffset].
     */
    var badgeVerticalOffsetWithoutText = 0
        set(verticalOffsetWithoutText) {
            for (item in menu.children) {
                val badge = this.getBadge(item.itemId)
                badge?.verticalOffsetWithoutText = verticalOffsetWithoutText
            }
            field = verticalOffsetWithoutText
        }

    private var previousNumItems = 0

    constructor(context: Context) : this(context, null)
    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int
    ) : this(context, attrs, defStyle, 0)

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyle: Int, defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes) {
        // The order of the init steps below is not arbitrary. initCoreAttributes sets
        // previousNumItems, which initBadges and the later measure passes depend on.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.NavigationBar,
            defStyle,
            defStyleRes
        )

        // set minimum height of nav bar based on resource dimen
        minimumHeight = resources.getDimension(
            R.dimen.bottom_navigation_height
        ).toInt()

        // initialize elevation, item backgrounds, background tint and label visibility mode
        initCoreAttributes(typedArray)

        // initialize active indicator with color, width, height and radius of indicator
        initItemActiveIndicator(typedArray)

        // initialize badge colors and properties
        initBadges(typedArray)

        // initialize item icon colors
        initIcons(typedArray)

        // initialize item label text appearance and color
        initLabels(typedArray)

        // The typed array is recycled only after every init step has read from it. Reading from it
        // later is not allowed.
        typedArray.recycle()
    }

    private fun initCoreAttributes(typedArray: TypedArray) {
        // core properties
        isItemHorizontalTranslationEnabled =
            typedArray.getBoolean(R.styleable.NavigationBar_itemHorizontalTranslationEnabled, false)
        elevation = typedArray.getDimension(
            R.styleable.NavigationBar_elevation,
            resources.getDimension(R.dimen.bottom_navigation_elevation)
        )

        // item background
        if (typedArray.hasValue(R.styleable.NavigationBar_itemRippleColor)) {
            itemRippleColor = typedArray.getColorStateList(R.styleable.NavigationBar_itemRippleColor)
            // Setting -1 here stops ensureItemBackground from later overwriting the app's ripple
            // color with the sized ripple.
            previousNumItems = -1
        } else if (typedArray.hasValue(R.styleable.NavigationBar_itemBackground)) {
            itemBackground = typedArray.getDrawable(R.styleable.NavigationBar_itemBackground)
            // Setting -1 here keeps the app's item background from being replaced by
            // ensureItemBackground.
            previousNumItems = -1
        } else {
            // This runs during construction, before any menu is inflated. With no menu items the
            // size is 0, which goes to the fallback branch and leaves previousNumItems at 0, so
            // onMeasure sizes the ripple again once items exist.
            ensureItemBackground()
        }

        // background tint color
        backgroundTintList = if (typedArray.hasValue(R.styleable.NavigationBar_backgroundTint))
            typedArray.getColorStateList(R.styleable.NavigationBar_backgroundTint) else
            resources.getColorStateList(
                R.color.bottom_navigation_background,
                this.context.theme
            )

        // item label visibility mode
        labelVisibilityMode =
            typedArray.getInt(R.styleable.NavigationBar_labelVisibilityMode, -1)
    }

    private fun initItemActiveIndicator(typedArray: TypedArray) {

        // item active indicator visibility
        isItemActiveIndicatorEnabled =
            typedArray.getBoolean(R.styleable.NavigationBar_itemActiveIndicatorEnabled, true)

        // item active indicator color
        itemActiveIndicatorColor =
            (if (typedArray.hasValue(R.styleable.NavigationBar_itemActiveIndicatorColor))
                typedArray.getColorStateList(R.styleable.NavigationBar_itemActiveIndicatorColor) else
                ResourcesCompat.getColorStateList(
                    resources, R.color.bottom_navigation_active_indicator,
                    context.theme
                ))

        // item active indicator height and width
        itemActiveIndicatorHeight = typedArray.getDimension(
            R.styleable.NavigationBar_itemActiveIndicatorHeight,
            resources.getDimension(R.dimen.bottom_navigation_active_indicator_height)
        ).toInt()
        itemActiveIndicatorWidth = typedArray.getDimension(
            R.styleable.NavigationBar_itemActiveIndicatorWidth,
            resources.getDimension(R.dimen.bottom_navigation_active_indicator_width)
        ).toInt()

        // item active indicator radius
        val activeIndicatorRadius = typedArray.getDimension(
            R.styleable.NavigationBar_itemActiveIndicatorRadius,
            resources.getDimension(R.dimen.bottom_navigation_active_indicator_radius)
        )
        // All four corners get the same rounded radius, taken from the attribute or from the
        // dimension resource.
        itemActiveIndicatorShapeAppearance = ShapeAppearanceModel().toBuilder().setAllCorners(
            CornerFamily.ROUNDED, activeIndicatorRadius
        ).build()
    }

    private fun initIcons(typedArray: TypedArray) {
        itemIconTintList = (if (typedArray.hasValue(R.styleable.NavigationBar_itemIconTint))
            typedArray.getColorStateList(R.styleable.NavigationBar_itemIconTint) else
            ResourcesCompat.getColorStateList(
                resources, R.color.bottom_navigation_bar_label,
                context.theme
            ))
    }

    private fun initLabels(typedArray: TypedArray) {
        // Active and inactive labels share the same default style, so selection changes the text
        // color and not its size.
        itemTextAppearanceActive = typedArray.getResourceId(
            R.styleable.NavigationBar_itemTextAppearanceActive,
            R.style.FioriTextStyle_Subtitle3
        )
        itemTextAppearanceInactive = typedArray.getResourceId(
            R.styleable.NavigationBar_itemTextAppearanceInactive,
            R.style.FioriTextStyle_Subtitle3
        )
        itemTextColor = (if (typedArray.hasValue(R.styleable.NavigationBar_itemTextColor))
            typedArray.getColorStateList(R.styleable.NavigationBar_itemTextColor) else
            ResourcesCompat.getColorStateList(
                resources, R.color.bottom_navigation_bar_label,
                context.theme
            ))
    }

    /**
     * The order of these steps matters. The with-text and without-text offsets default to the
     * general offsets, so those must be read first. For example, if only badgeHorizontalOffset is
     * 6px, all three horizontal offsets become 6.
     */
    private fun initBadges(typedArray: TypedArray) {
        // local helper
        val helper = typedArray.getDimension(
            R.styleable.NavigationBar_badgeHorizontalOffset,
            resources
                .getDimension(R.dimen.bottom_navigation_badge_horizontal_offset)
        ).toInt()

        // horizontal offset
        badgeHorizontalOffset = helper

        // vertical offset
        badgeVerticalOffset = typedArray.getDimension(
            R.styleable.NavigationBar_badgeVerticalOffset,
            resources
                .getDimension(R.dimen.bottom_navigation_badge_vertical_offset)
        ).toInt()

        // horizontal text offset
        badgeHorizontalOffsetWithText = typedArray.getDimension(
            R.styleable.NavigationBar_badgeHorizontalOffsetWithText,
            helper.toFloat()
        ).toInt()

        // vertical text offset
        badgeVerticalOffsetWithText = typedArray.getDimension(
            R.styleable.NavigationBar_badgeVerticalOffsetWithText,
            badgeVerticalOffset.toFloat()
        ).toInt()

        // horizontal no text offset
        badgeHorizontalOffsetWithoutText = typedArray.getDimension(
            R.styleable.NavigationBar_badgeHorizontalOffsetWithoutText,
            helper.toFloat()
        ).toInt()

        // vertical no text offset
        badgeVerticalOffsetWithoutText = typedArray.getDimension(
            R.styleable.NavigationBar_badgeVerticalOffsetWithoutText,
            badgeVerticalOffset.toFloat()
        ).toInt()
        // badge background color
        badgeBackgroundColorInt =
            typedArray.getColor(
                R.styleable.NavigationBar_badgeBackgroundColor,
                MaterialColors.getColor(
                    context,
                    R.attr.sap_fiori_color_semantic_negative,
                    (resources.getColor(R.color.sap_ui_negative_text, context.theme))
                )
            )

        // badge max character count
        badgeMaxCharacterCount = typedArray.getInteger(
            R.styleable.NavigationBar_badgeMaxCharacterCount,
            badgeMaxCharacterCount
        )

        // badge gravity
        badgeGravity = typedArray.getInt(R.styleable.NavigationBar_badgeGravity, badgeGravity)

        // badge text color
        badgeTextColorInt =
            typedArray.getColor(
                R.styleable.NavigationBar_badgeTextColor,
                MaterialColors.getColor(
                    context,
                    R.attr.sap_fiori_color_t5,
                    (resources.getColor(R.color.white, context.theme))
                )
            )

        // The backing field is written directly. No badges exist yet during construction, so there
        // is nothing to iterate over.
        badgeVisible = typedArray.getBoolean(R.styleable.NavigationBar_badgeVisible, true)

        // The current value, 255, is the default, so an unset attribute leaves the badges fully
        // opaque.
        badgeAlpha = typedArray.getFloat(R.styleable.NavigationBar_badgeAlpha, badgeAlpha)
        // badge layout directions
        badgeLayoutDirection = typedArray.getInteger(
            R.styleable.NavigationBar_badgeLayoutDirection,
            View.LAYOUT_DIRECTION_INHERIT
        )
        // The default of -1 keeps the no-level state, so getOrCreateBadge skips setLevel.
        badgeLevel = typedArray.getInteger(R.styleable.NavigationBar_badgeLevel, -1)
    }

    /**
     * Gets or creates a badge for the menu item with the given ID.
     *
     * An attached badge will be created for the given menu item and/or initialized with default
     * values and properties if one does not already exist.
     *
     * @param menuItemId The menu item id to which the badge belongs.
     * @return A new or existing badge belonging to the menu item with the given id.
     * @see BadgeDrawable
     */
    override fun getOrCreateBadge(menuItemId: Int): BadgeDrawable {
        val badge = super.getOrCreateBadge(menuItemId)
        badge.horizontalOffset = this.badgeHorizontalOffset

        // The with-text offset is set only when it differs from the general offset. An equal value
        // leaves the badge falling back to its general offset, which matches the property docs.
        if (badgeHorizontalOffsetWithText != badgeHorizontalOffset) {
            badge.horizontalOffsetWithText = this.badgeHorizontalOffsetWithText
        }

        if (badgeHorizontalOffsetWithoutText != badgeHorizontalOffset) {
            badge.horizontalOffsetWithoutText = this.badgeHorizontalOffsetWithoutText
        }

        // The general vertical offset is set before the text-specific overrides are compared
        // against it.
        badge.verticalOffset = this.badgeVerticalOffset

        if (badgeVerticalOffsetWithText != badgeVerticalOffset) {
            badge.verticalOffsetWithText = this.badgeVerticalOffsetWithText
        }

        if (badgeVerticalOffsetWithoutText != badgeVerticalOffset) {
            badge.verticalOffsetWithoutText = this.badgeVerticalOffsetWithoutText
        }

        // set badge colors
        badge.backgroundColor = badgeBackgroundColorInt
        badge.badgeGravity = badgeGravity
        badge.badgeTextColor = badgeTextColorInt
        badge.maxCharacterCount = badgeMaxCharacterCount
        // This uses the cached badgeVisible, not isBadgeVisible, so creating a badge does not
        // iterate over the other badges.
        badge.setVisible(badgeVisible)
        badge.alpha = badgeAlpha.toInt()
        badge.setLayoutDirection(badgeLayoutDirection)

        if (badgeLevel != -1) {
            badge.setLevel(badgeLevel)
        }
        return badge
    }

    /**
     * Initializes the badgeBackgroundColor.
     *
     * @param backgroundColorRes The resource ID of the badge color.
     */
    fun setBadgeBackgroundColorRes(@ColorRes backgroundColorRes: Int) {
        // This goes through the badgeBackgroundColorInt setter, so existing badges are recolored
        // as well as future ones.
        badgeBackgroundColorInt = resources.getColor(backgroundColorRes, context.theme)
    }

    /**
     * Sets the color resource ID for the badge text color.
     *
     * @param colorRes The resource ID for the badge text color.
     */
    fun setBadgeTextColorRes(@ColorRes colorRes: Int) {
        // This goes through the badgeTextColorInt setter, so existing badges are updated too.
        badgeTextColorInt = resources.getColor(colorRes, context.theme)
    }

    /**
     * Padding and the ripple background are adjusted before the superclass measures, so the sizes
     * of this pass already use them. Both depend on menu and label state that can change between
     * passes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        checkItemPadding()
        ensureItemBackground()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun checkItemPadding() {
        // Sometimes getChildAt returns null, just cancel this method in such cases.
        if (getChildAt(0) == null) {
            return
        }
        // This assumes child 0 is a BottomNavigationMenuView, and that child 1 of each item is a
        // ViewGroup whose children 0 and 1 are the two label views. If that layout differs, the
        // casts throw.
        for (item in (getChildAt(0) as BottomNavigationMenuView).children) {
            // Pad the item according to which of the label views in its label group is visible.
            if ((item as BottomNavigationItemView).getChildAt(1).let { it as ViewGroup }
                    .getChildAt(1).visibility == View.VISIBLE) {
                // Child 1 of the label group is checked first. Items whose labels are both hidden
                // keep their current padding.
                item.setPaddingRelative(0,
                    resources.getDimension(R.dimen.bottom_navigation_label_enabled_padding_top)
                        .toInt(), 0,
                    resources.getDimension(R.dimen.bottom_navigation_padding_bottom).toInt())
                item.getChildAt(1).let { it as ViewGroup }.getChildAt(1).setPaddingRelative(
                    resources.getDimension(R.dimen.bottom_navigation_label_enabled_padding_horizontal)
                        .toInt(), 0,
                    resources.getDimension(R.dimen.bottom_navigation_label_enabled_padding_horizontal)
                        .toInt(), 0
                )
            } else if (item.getChildAt(1).let { it as ViewGroup }.getChildAt(0).visibility == View.VISIBLE) {
                item.setPaddingRelative(0,
                    resources.getDimension(R.dimen.bottom_navigation_label_enabled_padding_top)
                        .toInt(), 0,
                    resources.getDimension(R.dimen.bottom_navigation_padding_bottom).toInt())
                item.getChildAt(1).let { it as ViewGroup }.getChildAt(0).setPaddingRelative(
                    resources.getDimension(R.dimen.bottom_navigation_label_enabled_padding_horizontal)
                        .toInt(), 0,
                    resources.getDimension(R.dimen.bottom_navigation_label_enabled_padding_horizontal)
                        .toInt(), 0
                )
            }
        }
    }

    private fun ensureItemBackground() {
        // Set dynamic ripple sizes based on menu size unless the app uses its own item background
        // or ripple color.
        if (previousNumItems != menu.size() && previousNumItems != -1) {

            val rippleDrawable =
                resources
                    .getDrawable(R.drawable.navigation_bar_item_background, context.theme) as StateListDrawable
            // Index 2 is a fixed position in the state list of navigation_bar_item_background; the
            // cast to RippleDrawable only holds while that drawable keeps a ripple in that slot.
            val stateDrawable = rippleDrawable.getStateDrawable(2) as RippleDrawable
            // Only 3, 4 and 5 items record previousNumItems. Any other count falls back to the
            // 3-item radius without recording, so the background is rebuilt on every measure while
            // the menu has that size.
            stateDrawable.radius = when (menu.size()) {
                3 -> {
                    previousNumItems = 3
                    resources.getDimension(R.dimen.bottom_navigation_ripple_radius_3_items).toInt()
                }
                4 -> {
                    previousNumItems = 4
                    resources.getDimension(R.dimen.bottom_navigation_ripple_radius_4_items).toInt()
                }
                5 -> {
                    previousNumItems = 5
                    resources.getDimension(R.dimen.bottom_navigation_ripple_radius_5_items).toInt()
                }
                else -> resources.getDimension(R.dimen.bottom_navigation_ripple_radius_3_items).toInt()
            }
            // The drawable is mutated before it is assigned, so the changed radius stays with this
            // bar rather than with every user of the same resource.
            rippleDrawable.mutate()
            itemBackground = rippleDrawable
        }
    }
}
