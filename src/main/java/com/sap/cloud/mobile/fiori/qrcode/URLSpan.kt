/*
 * A ClickableSpan that recolours and optionally underlines the text it covers and opens its url
 * with an ACTION_VIEW Intent when tapped. Instances are created only through Builder. Any property
 * left null means the paint is left at its default for that setting, or, for context and url, that
 * a click does nothing. getSpanWithKeywordClickable attaches the span to a regex match in a plain
 * string and returns the Spannable for display.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import java.util.regex.Pattern

/**
 * Custom ClickableSpan implementation for handling URL links in text views.
 *
 * @property underlineColor The color to use for underlining the URL text
 * @property context The Android context needed to launch the browser intent
 * @property isUnderlineText Whether to underline the URL text
 * @property url The URL string to be opened when clicked
 */
class URLSpan private constructor(var underlineColor: Int?,
                                  var context: Context?,
                                  var isUnderlineText:Boolean?,
                                  var url:String?) : ClickableSpan() {

    /**
     * Finds the occurrences of the pattern in the given text and applies this ClickableSpan to the last one
     *
     * @param keyword Regular expression pattern to match
     * @param text The text string to process
     * @return A Spannable with the clickable match, or null if no matches found
     */
    fun getSpanWithKeywordClickable(keyword: String, text: String): Spannable? {
        var valueString: CharSequence? = null
        var spanUrl: Spannable? = null
        // An invalid regex makes Pattern.compile throw PatternSyntaxException before any text is
        // examined.
        val pattern = Pattern.compile(keyword)
        valueString = text
        val matcher = pattern.matcher(valueString)
        var matchStart: Int
        var matchEnd: Int
        while (matcher.find()) {
            matchStart = matcher.start()
            matchEnd = matcher.end()
            spanUrl = SpannableStringBuilder(valueString)
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match outside the
            // span.
            spanUrl.setSpan(this, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Null when the pattern never matched.
        return spanUrl
    }

    /**
     * Updates the drawing state of the span object
     *
     * @param ds The TextPaint object used to draw the text
     */
    override fun updateDrawState(ds: TextPaint) {
        // One colour is used for both the underline and the glyphs; when it is null, the view's
        // own colours remain.
        underlineColor?.let {
            ds.underlineColor = it
            ds.setColor(it)
        }
        isUnderlineText?.let {
            // When null, the paint's current underline setting is left as it is.
            ds.isUnderlineText = it
        }
    }

    /**
     * Handles click events on the URL text by creating an intent to open it in a browser
     *
     * @param widget The view that was clicked
     */
    override fun onClick(widget: View) {
        // A click does nothing unless both context and url were set through the Builder.
        context?.let {
            url?.let { url ->
                val intentBrowser = Intent()
                intentBrowser.setAction(Intent.ACTION_VIEW)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context such
                // as an application context.
                intentBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intentBrowser.setData(Uri.parse(url))
                it.startActivity(intentBrowser)
            }
        }
    }

    /**
     * Builder class for creating URLSpan instances with optional parameters
     */
    class Builder {
        /**
         * Every field starts as null, which URLSpan treats as unset.
         */
        private var underlineColor: Int? = null
        private var context: Context? = null
        private var isUnderlineText:Boolean? = null
        private var url:String? = null

        /**
         * Sets the color for underlining the URL text
         *
         * @param underlineColor The color to use for underlining
         * @return This Builder instance for method chaining
         */
        fun underlineColor(underlineColor: Int): Builder {
            this.underlineColor = underlineColor
            return this
        }

        /**
         * Sets the Android context needed to launch the browser intent
         *
         * @param context The context to use for starting activities
         * @return This Builder instance for method chaining
         */
        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        /**
         * Sets whether to underline the URL text
         *
         * @param isUnderlineText Whether to underline the URL
         * @return This Builder instance for method chaining
         */
        fun isUnderlineText(isUnderlineText: Boolean): Builder {
            this.isUnderlineText = isUnderlineText
            return this
        }

        /**
         * Sets the URL string to be opened when clicked
         *
         * @param url The URL to open
         * @return This Builder instance for method chaining
         */
        fun url(url: String?): Builder {
            // Unlike the other setters, this one accepts null, which makes clicks do nothing.
            this.url=url
            return this
        }

        /**
         * Creates a new URLSpan instance with the configured parameters
         *
         * @return A new URLSpan instance
         */
        fun build(): URLSpan {
            // build can be called repeatedly; each call returns a new span with the Builder's
            // current values, and later setter calls do not change spans already built.
            return URLSpan(
                underlineColor,
                context,
                isUnderlineText,
                url
            )
        }
    }
}
