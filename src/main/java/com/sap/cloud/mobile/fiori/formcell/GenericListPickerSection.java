package com.sap.cloud.mobile.fiori.formcell;

import java.io.Serializable;

/**
 * Immutable description of one section: its id, item count, selection mode and whether a separator
 * follows it.
 */
@SuppressWarnings("WeakerAccess")
public class GenericListPickerSection<T extends Serializable> {

    private final int mNumberOfItems;

    private final T mSectionId;

    private final boolean mIsSectionSingleSelect;

    private final boolean mHasSeparator;

    /**
     * Initializes a section of {@link GenericListPickerFormCell}
     * @param sectionId Unique identifier of this section
     * @param numberOfItems Number of items in this section
     * @param isSectionSingleSelect if true, multi-select items of this section will be displayed with {@link RadioButton}, otherwise with {@link CheckBox}.
     * @param hasSeparator if true, a {@link SeparatorFormCell} will be added after the entire section including the last item.
     */
    public GenericListPickerSection(T sectionId, int numberOfItems, boolean isSectionSingleSelect, boolean hasSeparator){
        this.mSectionId = sectionId;
        // Stored as given; nothing here checks that the count is non-negative.
        this.mNumberOfItems = numberOfItems;
        this.mIsSectionSingleSelect = isSectionSingleSelect;
        this.mHasSeparator = hasSeparator;
    }

    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    public T getSectionId() {
        return mSectionId;
    }

    public boolean isSectionSingleSelect() {
        return mIsSectionSingleSelect;
    }

    public boolean hasSeparator(){
        return mHasSeparator;
    }
}
