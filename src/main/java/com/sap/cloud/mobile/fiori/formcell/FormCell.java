package com.sap.cloud.mobile.fiori.formcell;

/**
 * Common interface to be implemented by all form cells.
 *
 * @param <T> the type of the value of this form cell
 */
public interface FormCell<T> {

    /**
     * Modes that control when the cell value change listener is notified.
     *
     * @see CellValueChangeListener
     */
    enum CellChangeListenerMode {
        /** listener is to be notified before the formcell loses focus */
        BEFORE_CELL_CHANGE,
        /** listener is to be notified when the formcell loses focus upon changed */
        ON_CELL_CHANGE,
        /** listener is to be notified regardless of changed or unchanged when the formcell loses focus */
        ON_FOCUS_CHANGE
    }

    /**
     * List of all available form cells widget types.
     */
    enum WidgetType {
        SWITCH,             // Switch cell
        /**
         * Every constant's ordinal is exposed through getCellType, so new types must be appended,
         * not inserted.
         */
        FILTERCHIP,
        FILTER,
        SLIDER,             // Slider cell
        Separator,          // Separator
        LISTPICKER,         // List Picker
        ATTACHMENT,         // Attachment picker cell
        DATE_TIME_PICKER,   // Date time picker cell
        NOTE,               // Note cell
        DURATION_PICKER,    // Duration slider
        BUTTON,
        SIMPLE_CELL,
        CHOICE_CONTROL,
        EXTENSION_CELL,
        SECTION_HEADER_FOOTER,
        GENERIC_LISTPICKER,
        SIGNATURE_CAPTURE_CELL,
        SIGNATURE_CAPTURE_INLINE,
        MULTI_SORT,
        SIGNATURE_FORM_CELL
    }

    /**
     * Returns the type of a form cell.
     *
     * @return widgetType the custom form cell widget
     */
    int getCellType();

    /**
     * Returns the current value of this form cell. Underlying data object in its native representation.
     *
     * @return current form cell value, in its native data type representation
     */
    T getValue();

    /**
     * Sets the updated value for this form cell.
     *
     * @param value the updated value that is to be stored
     */
    void setValue(T value);

    /**
     * Returns true if the form cell is editable.
     *
     * @return true if the form cell is in editable mode, false otherwise
     */
    boolean isEditable();

    /**
     * Sets whether this form cell is in editable mode.  When the form cell is not in editable mode, the
     * user of this form cell cannot change the value of this form cell.
     *
     * @param editable the editable flag
     */
    void setEditable(boolean editable);

    /**
     * Sets a callback so that a form cell value change can be detected.
     *
     * @param listener form cell value changed listener
     * @see CellValueChangeListener
     */
    void setCellValueChangeListener(CellValueChangeListener<T> listener);

    /**
     * Returns the callback that is to be invoked whenever a form cell value is changed.
     *
     * @return the currently set form cell value changed listener
     * @see CellValueChangeListener
     */
    CellValueChangeListener<T> getCellValueChangeListener();


    /**
     * Listener class to notify when form cell's value is changed.
     *
     * @param <T> the type of the value of the form cell this listener is attached to
     */
    abstract class CellValueChangeListener<T> {
        /** cell listener state */
        protected CellChangeListenerMode cellChangeListenerMode = CellChangeListenerMode.ON_CELL_CHANGE;

        /**
         * Returns the probable value that can be used as display text for a given form cell type when there is a value
         * being edited inside a form cell. By default, it returns the string representation of the object,
         * however the subclasses can implement their own logic.
         *
         * @param value the current value to be used as base for updated display text.
         * @return the updated display text for the cell
         */
        public CharSequence updatedDisplayText(T value) {
            // A null value yields an empty string rather than the text "null".
            return ((null == value) ? "" : value.toString());
        }

        /**
         * Gets the listener state for form cell change.
         *
         * @return CellChangeListenerMode the form cell listener state
         * @see CellChangeListenerMode
         */
        public CellChangeListenerMode getCellChangeListenerMode() {
            // The default mode is ON_CELL_CHANGE, so only cellChanged reaches the handler unless
            // the mode is changed.
            return cellChangeListenerMode;
        }

        /**
         * Sets the listener state for form cell change.
         *
         * @param cellChangeListenerMode the form cell listener state
         * @see CellChangeListenerMode
         */
        public void setCellChangeListenerMode(CellChangeListenerMode cellChangeListenerMode) {
            this.cellChangeListenerMode = cellChangeListenerMode;
        }

        /**
         * Called to notify a cell changed event.
         *
         * @param newValue the new changed value for the cell
         * @see CellChangeListenerMode
         */
        public void cellChanged(T newValue) {
            // Each notifier forwards only when the mode matches. Calls in other modes are silently
            // dropped.
            if (this.cellChangeListenerMode == CellChangeListenerMode.ON_CELL_CHANGE)
                cellChangeHandler(newValue);
        }

        /**
         * Called to notify a cell changed event on real time basis.
         *
         * @param oldValue the old value for the cell
         * @param newValue the new changed value for the cell
         * @see CellChangeListenerMode
         */
        public void cellChanged(T oldValue, T newValue) {
            // Forwards to the two-argument handler, which does nothing unless overridden.
            if (this.cellChangeListenerMode == CellChangeListenerMode.ON_CELL_CHANGE)
                cellChangeHandler(oldValue, newValue);
        }

        /**
         * Called to notify a before cell changed event.
         *
         * @param newValue the new changed value for the cell
         * @see CellChangeListenerMode
         */
        public void beforeCellChanged(T newValue) {
            // Passes through the same one-argument handler as cellChanged; the mode is the only
            // thing that tells the two events apart.
            if (this.cellChangeListenerMode == CellChangeListenerMode.BEFORE_CELL_CHANGE)
                cellChangeHandler(newValue);
        }

        /**
         * Called to notify a focus changed event regardless of cell changed or not.
         *
         * @param newValue the current value for the cell
         * @see CellChangeListenerMode
         */
        public void focusChanged(T newValue) {
            // Fires whether or not the value changed, unlike cellChanged.
            if (this.cellChangeListenerMode == CellChangeListenerMode.ON_FOCUS_CHANGE)
                cellChangeHandler(newValue);
        }

        /**
         * Called to notify that a form cell value has been changed.
         *
         * @param newValue the new changed value for the cell
         * @see CellChangeListenerMode
         */
        protected abstract void cellChangeHandler(T newValue);

        /**
         * Called to notify that a form cell value has been changed on real time basis.
         *
         * @param oldValue the old value for the cell
         * @param newValue the new changed value for the cell
         * @see CellChangeListenerMode
         */
        protected void cellChangeHandler(T oldValue, T newValue) {
        }
    }
}
