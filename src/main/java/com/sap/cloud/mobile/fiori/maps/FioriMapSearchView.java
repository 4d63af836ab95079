package com.sap.cloud.mobile.fiori.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.search.FioriSearchView;

/**
 * Search view with public methods to assist in setting parameters for the search view
 */
public class FioriMapSearchView extends FioriSearchView {
    private SearchView.SearchAutoComplete searchAutoComplete;

    public FioriMapSearchView(@NonNull Context context) {
        this(context, null);
    }

    public FioriMapSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses the AppCompat search view style attribute as the default, as a plain SearchView
        // would.
        this(context, attrs, androidx.appcompat.R.attr.searchViewStyle);
    }

    public FioriMapSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every setter below delegates to this field, so the inflated layout must contain this ID.
        // Otherwise those calls throw NullPointerException.
        searchAutoComplete = findViewById(R.id.search_src_text);
    }


    /**
     * Sets a listener to receive a callback when the user selects a suggestion.
     *
     * @param listener the callback triggered on item click
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        searchAutoComplete.setOnItemClickListener(listener);
    }

    /**
     * Sets the adapter that provides suggestions for the autocomplete list. {@link
     * android.widget.AutoCompleteTextView#setAdapter(android.widget.ListAdapter)}
     *
     * @param adapter the adapter with suggestion data. If {@code adapter} is {@code null}, the
     *     autocomplete list will be empty.
     */
    public void setAdapter(ArrayAdapter<?> adapter) {
        // The adapter's filter decides which suggestions appear for the typed text.
        searchAutoComplete.setAdapter(adapter);
    }

    /**
     * Sets the number of characters the user must type before the autocomplete list is created. {@link
     * android.widget.AutoCompleteTextView#setThreshold(int)}
     *
     * @param threshold the number of characters the user must type before the autocomplete list is
     *     created
     */
    public void setThreshold(int threshold) {
        // AutoCompleteTextView treats values of 0 or less as 1.
        searchAutoComplete.setThreshold(threshold);
    }

    /**
     * Sets the text of the search text field in the search view. {@link
     * android.widget.EditText#setText(CharSequence)}
     *
     * @param text the text to set the query
     */
    public void setText(String text) {
        // Goes through AutoCompleteTextView.setText, which filters like typed input and so may
        // open the suggestion list.
        searchAutoComplete.setText(text);
    }

}
