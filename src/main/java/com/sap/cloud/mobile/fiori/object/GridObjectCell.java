package com.sap.cloud.mobile.fiori.object;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.common.base.Preconditions;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The GridObjectCell is an object cell on phone and a table row on tablet.
 * Contents in the grid object cell are mapped from left to right, each index representing a column for tablet
 * and an {@link ObjectCellField} for phone.
 * Column widths are defined based on column weights in percentage out of remaining width.
 */
public class GridObjectCell extends FrameLayout implements KeylineProvider {

    private ObjectCell mObjectCell;
    private GridTableRow mRow;
    private Class <? extends View>[] mViewTypes;
    private Object[] mContents;
    private ObjectCellField[] mObjectCellFields;
    private View.OnClickListener mSecondaryActionOnClickListener;
    private boolean mIsCompact = false;
    private boolean mExplicitMapping = false;
    protected List<View> mColumns = new ArrayList<View>();
    private float[] mRawColumnWidths = new float[0];
    private HashMap<Integer,TextPaint> mTextPaints = new HashMap<>(); // index to text paints
    private int mTextAppearance; // for row on tablet

    public enum ObjectCellField {
        NONE,
        HEADLINE,
        SUB_HEADLINE,
        FOOTNOTE,
        DETAIL_IMAGE,
        STATUS,
        SUB_STATUS,
        SECONDARY_ACTION,
        FIRST_ICON,
        SECOND_ICON,
        THIRD_ICON
    }

    public GridObjectCell(Context context) {
        this(context, null);
    }

    public GridObjectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boolean isTablet = Utility.isTablet(getContext());
        // The layout is chosen once at construction: phone gets an ObjectCell and tablet gets a
        // GridTableRow, and only the one for the current device is ever non-null.
        mIsCompact = !isTablet;
        if (mIsCompact) {
            mObjectCell = new ObjectCell(context);
            this.addView(mObjectCell);
        } else {
            mRow = new GridTableRow(context);
            // Column weights are taken as percentages of the width left after fixed parts, as the
            // class description states.
            mRow.setPercentageOutOfRemainingWidth(true);
            mTextAppearance = R.style.TextAppearance_Fiori_GridObjectCell;
            this.addView(mRow);
        }
    }

    public GridObjectCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Whether GridObjectCell is in a compact mode. It is compact mode if the device is not a tablet. In a compact mode,
     * it will be rendered in fixed template where each position is mapped to specific {@link ObjectCellField}.
     * @return Whether GridObjectCell is in a compact mode.
     */
    public boolean isCompact() {
        return mIsCompact;
    }

    /**
     * Set column types. Only ImageView and TextView are supported. These types decide both column types and number of columns.
     * @param viewTypes Column types.
     */
    public void setColumnTypes(Class<? extends View> ... viewTypes) {
        Preconditions.checkNotNull(viewTypes);

        /* checking for illegal arguments*/
        for (Class<? extends View> viewType : viewTypes) {
            if (!TextView.class.equals(viewType) && ! ImageView.class.equals(viewType)) {
                throw new IllegalArgumentException("Only TextView or ImageView is supported.");
            }
        }
        // The arrays are cloned so later changes by the caller to the passed array do not alter
        // the column types, mapping, contents or widths held here.
        mViewTypes = viewTypes.clone();

        // The columns must exist before mapping, and mapping is reset here so a new set of column
        // types is never paired with an automatic mapping built for the old types.
        createColumnViews();
        autoMapFields();
    }

    /**
     * Set secondary action OnClickListener.
     * @param listener Secondary action OnClickListener.
     */
    public void setSecondaryActionOnClickListener(View.OnClickListener listener) {
        mSecondaryActionOnClickListener = listener;
        if (mViewTypes == null) {
            return;
        }
        // The listener is consulted by the automatic mapping: the last ImageView can become
        // SECONDARY_ACTION only when a listener is set or both statuses are taken, so the mapping
        // is rebuilt before the listener is attached.
        autoMapFields();
        hookSecondaryActionOnClickListener();
    }

    /**
     * Set the element in ObjectCell that each column is mapped to.
     * @param objectCellFields {@link ObjectCellField} for each column.
     */
    public void setColumnMapping(ObjectCellField... objectCellFields) {
        Preconditions.checkNotNull(objectCellFields);
        mObjectCellFields = objectCellFields.clone();
        mExplicitMapping = true;
        doSetContents();
    }

    /** Set the contents of the GridObjectCell. The type of each object needs to match
     * the viewType in {@link GridObjectCell#setColumnTypes(Class[])}.
     * @param contents Contents to populate to ObjectCell or columns corresponding to each view type.
     */
    public void setContents(Object... contents) {
        Preconditions.checkNotNull(contents);
        if (mViewTypes == null) {
            throw new IllegalStateException("setColumnTypes must be called before setting contents.");
        }
        // Contents map one to one onto the column types by index, so their counts must match.
        if (contents.length != mViewTypes.length) {
            throw new IllegalArgumentException("ViewTypes and Contents do not match");
        }

        /* checking for illegal arguments */
        for (Object content : contents) {
            // Null is accepted and leaves the field empty after the clearing in doSetContents. An
            // Integer is accepted as a resource id.
            if (!(content instanceof CharSequence)
                    && !(content instanceof Drawable)
                    && !(content == null)
                    && !(content instanceof Integer)) {
                throw new IllegalArgumentException("Only CharSequence or Drawable is supported.");
            }
        }

        mContents = contents.clone();
        // The mapping must exist before rendering, because doSetContents reads mObjectCellFields
        // by index on phone.
        autoMapFieldsIfNecessary();
        doSetContents();
    }

    /** Get the weights used to distribute the width among columns.
     * @return Raw weights. They are out of remaining width on tablet.
     */
    public float[] getColumnWidths() {
        return mRawColumnWidths.clone();
    }
    /**
     * Set column widths out of remaining width.
     * @param widths Weights used to distribute the width among columns.
     */
    public void setColumnWidths(float ... widths) {
        Preconditions.checkNotNull(widths);
        if (widths.length == 0) {
            throw new IllegalArgumentException("Column widths must be provided.");
        }

        mRawColumnWidths = widths.clone();
        // On phone the widths only influence the automatic mapping; only the tablet row uses them
        // for layout.
        if (!mIsCompact) {
            mRow.setColumnWidths(mRawColumnWidths);
        }
        doSetContents();
    }

    /**
     * Get text paint of the column with the provided index.
     * It returns a copy of the original text paint.
     * @param index Index of the column.
     * @return Text paint.
     */
    public TextPaint getTextPaint(int index) {
        TextPaint paint = getOriginalTextPaint(index);
        if (paint != null) {
            // A copy is returned so changes made by the caller do not reach the paint a view draws
            // with.
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.set(paint);
            return textPaint;
        }
        return null;
    }

    /**
     * On phone a paint exists only for text fields. Status and icon paints exist only when the
     * current view in that slot is a TextView; otherwise null is returned.
     */
    private TextPaint getOriginalTextPaint(int index) {
        if (mIsCompact) {
            autoMapFieldsIfNecessary();
            if (mObjectCellFields[index] == ObjectCellField.HEADLINE) {
                return mObjectCell.getHeadlinePaint();
            } else if (mObjectCellFields[index] == ObjectCellField.SUB_HEADLINE) {
                return mObjectCell.getSubheadlinePaint();
            } else if (mObjectCellFields[index] == ObjectCellField.FOOTNOTE) {
                return mObjectCell.getFootnotePaint();
            } else if (mObjectCellFields[index] == ObjectCellField.STATUS) {
                if (mObjectCell.getStatusView(0) instanceof TextView) {
                    return ((TextView)mObjectCell.getStatusView(0)).getPaint();
                }
            } else if (mObjectCellFields[index] == ObjectCellField.SUB_STATUS) {
                if (mObjectCell.getStatusView(1) instanceof TextView) {
                    return ((TextView)mObjectCell.getStatusView(1)).getPaint();
                }
            } else if (mObjectCellFields[index] == ObjectCellField.FIRST_ICON) {
                if (mObjectCell.getIconView(0) instanceof TextView) {
                    return ((TextView)mObjectCell.getIconView(0)).getPaint();
                }
            } else if (mObjectCellFields[index] == ObjectCellField.SECOND_ICON) {
                if (mObjectCell.getIconView(1) instanceof TextView) {
                    return ((TextView)mObjectCell.getIconView(1)).getPaint();
                }
            } else if (mObjectCellFields[index] == ObjectCellField.THIRD_ICON) {
                if (mObjectCell.getIconView(2) instanceof TextView) {
                    return ((TextView)mObjectCell.getIconView(2)).getPaint();
                }
            }
        } else {
            View col = mRow.getColumn(index);
            if (col instanceof TextView) {
                return ((TextView)col).getPaint();
            }
        }
        return null;
    }

    /**
     * Customized text paint of the column with the provided index.
     * @param index Index of the column.
     * @param paint Customized text paint.
     */
    public void setTextPaint(int index, TextPaint paint) {
        // Customized paints are kept by column index and are applied again on every render, so
        // they persist across setContents calls.
        mTextPaints.put(index, paint);
        applyTextPaint(index);
    }

    private void applyTextPaint(int index) {
        TextPaint customizedTextPaint = mTextPaints.get(index);
        if (customizedTextPaint != null) {
            if (mIsCompact) {
                autoMapFieldsIfNecessary();
                if (mObjectCellFields[index] == ObjectCellField.STATUS && mObjectCell.getStatusView(0) instanceof TextView) {
                    applyTextPaintOnView((TextView)mObjectCell.getStatusView(0), customizedTextPaint);

                } else if (mObjectCellFields[index] == ObjectCellField.SUB_STATUS && mObjectCell.getStatusView(1) instanceof TextView) {
                    applyTextPaintOnView((TextView)mObjectCell.getStatusView(1), customizedTextPaint);

                } else if (mObjectCellFields[index] == ObjectCellField.FIRST_ICON && mObjectCell.getIconView(0) instanceof TextView) {
                    applyTextPaintOnView((TextView)mObjectCell.getIconView(0), customizedTextPaint);

                } else if (mObjectCellFields[index] == ObjectCellField.SECOND_ICON && mObjectCell.getIconView(1) instanceof TextView) {
                    applyTextPaintOnView((TextView)mObjectCell.getIconView(1), customizedTextPaint);

                } else if (mObjectCellFields[index] == ObjectCellField.THIRD_ICON && mObjectCell.getIconView(2) instanceof TextView) {
                    applyTextPaintOnView((TextView)mObjectCell.getIconView(2), customizedTextPaint);

                } else {
                    // Headline, subheadline and footnote have no separate view to style here, so
                    // the ObjectCell's own paint is overwritten with the customized values.
                    TextPaint textPaint = getOriginalTextPaint(index);
                    if (textPaint != null) {
                        textPaint.set(customizedTextPaint);
                    }
                }
            } else {
                View column = mRow.getColumn(index);
                if (column instanceof TextView) {
                    applyTextPaintOnView((TextView)column, customizedTextPaint);
                }
            }
        } else if (!mIsCompact) {
            // restore if no customized text paint, only works on tablet.
            View column = mRow.getColumn(index);
            if (column instanceof TextView) {
                ((TextView)column).setTextAppearance(mTextAppearance);
            }
        }
    }

    /**
     * Only color, size and typeface are taken from the paint. The size is applied in pixels
     * because TextPaint reports its size in pixels.
     */
    private void applyTextPaintOnView(TextView textView, TextPaint textPaint) {
        textView.setTextColor(textPaint.getColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPaint.getTextSize());
        textView.setTypeface(textPaint.getTypeface());
    }

    /**
     * Get the underlying {@link ObjectCell} on phone.
     * @return The underlying {@link ObjectCell} on phone.
     */
    public ObjectCell getObjectCell() {
        return mObjectCell;
    }

    @Override
    public int getKeylineStart() {
        // On tablet there is no ObjectCell, so the keyline is 0.
        if (mObjectCell != null) {
            return mObjectCell.getKeylineStart();
        }
        return 0;
    }

    /**
     * Get the underlying {@link GridTableRow} on tablet.
     * @return The underlying {@link GridTableRow} on tablet.
     */
    public GridTableRow getGridTableRow() {
        return mRow;
    }

    /**
     * Set number of lines for each child view in {@link GridTableRow} on tablet.
     * @param lines Number of lines for each child view in {@link GridTableRow}.
     */
    public void setLines(int lines) {
        if (!mIsCompact) {
            mRow.setLines(lines);
        }
    }

    /**
     * Set this row to be header. This only works on tablet.
     * @param isHeader Whether this row is a header.
     */
    public void setHeader(boolean isHeader) {
        if (!mIsCompact) {
            mRow.setHeader(isHeader);
        }
    }

    /**
     * Render the contents into the {@link ObjectCell} on phone or into the columns on tablet.
     * Nothing happens while no contents are set.
     */
    protected void doSetContents() {
        if (mContents == null || mContents.length == 0) {
            return;
        }
        // STATUS and SUB_STATUS share one counter, so status slots are filled in column order, not
        // by the field name. A SUB_STATUS column that comes first fills slot 0.
        int statusId = 0;
        if (mIsCompact) {
            // Every phone field is cleared first so that values from earlier contents do not
            // remain when a field now gets null or is unmapped.
            mObjectCell.setHeadline(null);
            mObjectCell.setSubheadline(null);
            mObjectCell.setFootnote(null);
            mObjectCell.setSecondaryActionIcon(null);
            mObjectCell.clearIcons();
            mObjectCell.clearStatuses();
            for (int i = 0; i < mContents.length; i++) {
                Object content = getContentByIndex(i);
                if (content instanceof Drawable) {
                    if (mObjectCellFields[i] == ObjectCellField.DETAIL_IMAGE) {
                        mObjectCell.setDetailImage((Drawable)content);
                        mObjectCell.setDetailImageDescription("Detail Image");
                    } else if (mObjectCellFields[i] == ObjectCellField.SECONDARY_ACTION) {
                        mObjectCell.setSecondaryActionIcon((Drawable)content);
                        // Only set the listener when one was provided.
                        if (mSecondaryActionOnClickListener != null) {
                            mObjectCell.setSecondaryActionOnClickListener(mSecondaryActionOnClickListener);
                        }
                        mObjectCell.setSecondaryActionIconDescription("Secondary Action");
                    } else if (mObjectCellFields[i] == ObjectCellField.STATUS || mObjectCellFields[i] == ObjectCellField.SUB_STATUS) {
                        mObjectCell.setStatus((Drawable)content, statusId, "Status");
                        statusId++;
                    } else if (mObjectCellFields[i] == ObjectCellField.FIRST_ICON) {
                        mObjectCell.setIcon((Drawable)content, 0, "Icon");
                    } else if (mObjectCellFields[i] == ObjectCellField.SECOND_ICON) {
                        mObjectCell.setIcon((Drawable)content, 1, "Icon");
                    } else if (mObjectCellFields[i] == ObjectCellField.THIRD_ICON) {
                        mObjectCell.setIcon((Drawable)content, 2, "Icon");
                    }
                } else if (content instanceof CharSequence) {
                    if (mObjectCellFields[i] == ObjectCellField.HEADLINE) {
                        mObjectCell.setHeadline((CharSequence) content);
                    } else if (mObjectCellFields[i] == ObjectCellField.SUB_HEADLINE) {
                        mObjectCell.setSubheadline((CharSequence) content);
                    } else if (mObjectCellFields[i] == ObjectCellField.FOOTNOTE) {
                        mObjectCell.setFootnote((CharSequence) content);
                    } else if (mObjectCellFields[i] == ObjectCellField.STATUS || mObjectCellFields[i] == ObjectCellField.SUB_STATUS) {
                        mObjectCell.setStatus((CharSequence) content, statusId);
                        statusId++;
                    } else if (mObjectCellFields[i] == ObjectCellField.FIRST_ICON) {
                        mObjectCell.setIcon((CharSequence) content, 0);
                    } else if (mObjectCellFields[i] == ObjectCellField.SECOND_ICON) {
                        mObjectCell.setIcon((CharSequence) content, 1);
                    } else if (mObjectCellFields[i] == ObjectCellField.THIRD_ICON) {
                        mObjectCell.setIcon((CharSequence) content, 2);
                    }
                    // Apply the customized text paint of this column, if any.
                    applyTextPaint(i);
                }
            }
            mObjectCell.invalidate();
        } else {
            // On tablet every content needs a column; contents are matched to columns by index.
            if (mContents.length > mColumns.size()) {
                throw new IllegalArgumentException("More contents than columns");
            }
            for (int i = 0; i < mContents.length; i++) {
                Object content = getContentByIndex(i);
                View view = mColumns.get(i);
                if (content instanceof Drawable) {
                    if (view instanceof ImageView) {
                        ((ImageView)view).setImageDrawable((Drawable)content);
                    }
                } else if (content instanceof CharSequence) {
                    if (view instanceof TextView) {
                        ((TextView)view).setText((CharSequence) content);
                        applyTextPaint(i);
                    }
                } else if (content == null) {
                    if (view instanceof ImageView) {
                        ((ImageView)view).setImageDrawable(null);
                    } else if (view instanceof TextView) {
                        ((TextView)view).setText(null);
                    }
                }
            }

            // Columns are recreated by setColumnTypes, so the secondary action listener is hooked
            // again after each render.
            hookSecondaryActionOnClickListener();
            mRow.invalidate();
        }
    }

    /**
     * An Integer is treated as a resource id. It is resolved to a string for a TextView column and
     * to a drawable for an ImageView column; for any other column type it is passed on unchanged
     * and is ignored when rendering.
     */
    private Object getContentByIndex(int index) {
        Object content = mContents[index];
        if (content instanceof Integer) {
            if (TextView.class.equals(mViewTypes[index])) {
                content = getContext().getResources().getString((Integer)content);
            } else if (ImageView.class.equals(mViewTypes[index])) {
                content = getContext().getResources().getDrawable((Integer)content, getContext().getTheme());
            }
        }
        return content;
    }

    private void createColumnViews() {
        if (!mIsCompact) {
            mColumns.clear();
            for (Class<? extends View> viewType : mViewTypes) {
                if (TextView.class.equals(viewType)) {
                    AppCompatTextView textView = new AppCompatTextView(getContext());
                    mColumns.add(textView);
                } else if (ImageView.class.equals(viewType)) {
                    ImageView imageView = new ImageView(getContext());
                    mColumns.add(imageView);
                }
            }
            mRow.setColumns(mColumns.toArray(new View[]{}));
        }
    }

    private void hookSecondaryActionOnClickListener() {
        if (!mIsCompact) {
            autoMapFieldsIfNecessary();
            for (int i = 0; i < mObjectCellFields.length; i++) {
                if (mObjectCellFields[i] == ObjectCellField.SECONDARY_ACTION) {
                    mRow.getColumn(i).setOnClickListener(mSecondaryActionOnClickListener);
                }
            }
        } else {
            /* in case the user calls setColumnTypes(Class... viewTypes) and then setSecondaryActionOnClickListener
            or vice versa */
            if ((mObjectCell.getSecondaryActionView() == null && mSecondaryActionOnClickListener != null)
                    || (mObjectCell.getSecondaryActionView() != null && mSecondaryActionOnClickListener == null)) {
                doSetContents();
            }
            mObjectCell.setSecondaryActionOnClickListener(mSecondaryActionOnClickListener);
        }
    }

    /**
     * Auto map ObjectCellField to column types everytime columnTypes is set.
     * If the ObjectCellField was explicitly set previously, reuse it, otherwise, re-map to the columns.
     */
    private void autoMapFields() {
        if (!mExplicitMapping) {
            mObjectCellFields = null;
        }
        autoMapFieldsIfNecessary();
    }

    /**
     * Auto map ObjectCellField to column types if {@link ObjectCellField}s were not explicitly set.
     * ObjectCellFields are set based on column types and widths. Views with lower index have higher priority to be mapped.
     * Until three icons are mapped, TextViews and ImageViews followed by another ImageView are icons. An ImageView not
     * followed by another ImageView becomes the detail image, unless a later labelled ImageView is wider, in which case it is an icon.
     * After the icons, TextViews are headline, subheadline, footnote, status and sub status in that order.
     * After the icons, the first ImageView is the detail image, the last one is the secondary action if a listener is set
     * or both statuses are taken, and the others are status and sub status.
     */
    private void autoMapFieldsIfNecessary() {
        // The mapping is built only when none exists. An explicit mapping from setColumnMapping is
        // therefore kept, and an automatic one is kept until autoMapFields clears it. Column
        // widths set later are consulted only when the mapping is next built.
        if (mObjectCellFields == null) {
            mObjectCellFields = new ObjectCellField[mViewTypes.length];
            boolean hasDetailImage = false;
            int headline = 0;
            int icon = 0;
            int status = 0;
            for (int i = 0; i < mViewTypes.length; i++) {
                if (ImageView.class.equals(mViewTypes[i])) {
                    // An ImageView directly followed by another ImageView becomes the next icon
                    // while fewer than three icons are mapped. Example: types [Image, Image,
                    // Image, Image, Text] map the first three to FIRST_ICON, SECOND_ICON and
                    // THIRD_ICON.
                    if (i + 1 < mViewTypes.length && ImageView.class.equals(mViewTypes[i + 1]) && icon < 3) {
                        if (icon == 0) {
                            mObjectCellFields[i] = ObjectCellField.FIRST_ICON;
                        } else if (icon == 1) {
                            mObjectCellFields[i] = ObjectCellField.SECOND_ICON;
                        } else if (icon == 2) {
                            mObjectCellFields[i] = ObjectCellField.THIRD_ICON;
                        }
                        icon++;
                    } else {
                        // Once three icons are taken, the first remaining ImageView is the detail
                        // image, the last column may be the secondary action, and the others fill
                        // STATUS and then SUB_STATUS. Any ImageView beyond those is left unmapped
                        // (null) and is not rendered on phone.
                        if (icon >= 3) {
                            if (!hasDetailImage) {
                                mObjectCellFields[i] = ObjectCellField.DETAIL_IMAGE;
                                hasDetailImage = true;
                            } else if (i == mViewTypes.length - 1 && (mSecondaryActionOnClickListener != null || status > 1)) {
                                mObjectCellFields[i] = ObjectCellField.SECONDARY_ACTION;
                            } else if (status == 0) {
                                mObjectCellFields[i] = ObjectCellField.STATUS;
                                status++;
                            } else if (status == 1) {
                                mObjectCellFields[i] = ObjectCellField.SUB_STATUS;
                                status++;
                            }
                        } else {
                            boolean hasLabel = false;
                            float maxWidth = 0;
                            int maxIndex = i;
                            // The width scan only runs when widths were set. It starts two columns
                            // ahead and stops before the last column, so mViewTypes[j + 1] always
                            // stays in bounds.
                            if (getColumnWidths().length > 0) {
                                maxWidth = getColumnWidths()[i];
                                for (int j = i + 2; j < mViewTypes.length - 1; j++) {
                                    if (ImageView.class.equals(mViewTypes[j])) {
                                        if (getColumnWidths()[j] > maxWidth) {
                                            maxWidth = getColumnWidths()[j];
                                            maxIndex = j;
                                        }
                                        if (TextView.class.equals(mViewTypes[j + 1])) {
                                            hasLabel = true;
                                        }
                                    }
                                }
                            }
                            // A detail image sets icon to 2 here, and line 561 raises it to 3, so
                            // every later TextView becomes headline, subheadline and so on instead
                            // of an icon. Example: [Image, Text, Text] with no widths gives
                            // DETAIL_IMAGE, HEADLINE, SUB_HEADLINE.
                            if (icon == 0) {
                                // A later ImageView followed by a TextView counts as labelled. In
                                // that case this image becomes the detail image only if it is the
                                // widest of the scanned ImageViews; otherwise it becomes an icon.
                                if (!hasLabel || i == maxIndex) {
                                    mObjectCellFields[i] = ObjectCellField.DETAIL_IMAGE;
                                    icon = 2;
                                    hasDetailImage = true;
                                } else {
                                    mObjectCellFields[i] = ObjectCellField.FIRST_ICON;
                                }
                            } else if (icon == 1) {
                                // Here icon goes from 1 to 2 and then to 3 at line 561, which
                                // likewise closes the icon slots.
                                if (!hasLabel || i == maxIndex) {
                                    mObjectCellFields[i] = ObjectCellField.DETAIL_IMAGE;
                                    icon++;
                                    hasDetailImage = true;
                                } else {
                                    mObjectCellFields[i] = ObjectCellField.SECOND_ICON;
                                }
                            } else if (icon == 2) {
                                mObjectCellFields[i] = ObjectCellField.DETAIL_IMAGE;
                                hasDetailImage = true;
                            }
                            icon++;
                        }
                    }
                } else if (TextView.class.equals(mViewTypes[i])) {
                    // TextViews that come before three icons are mapped are used as icons.
                    // Example: [Text, Text, Text, Text] maps to FIRST_ICON, SECOND_ICON,
                    // THIRD_ICON and then HEADLINE.
                    if (icon < 3) {
                        if (icon == 0) {
                            mObjectCellFields[i] = ObjectCellField.FIRST_ICON;
                        } else if (icon == 1) {
                            mObjectCellFields[i] = ObjectCellField.SECOND_ICON;
                        } else if (icon == 2) {
                            mObjectCellFields[i] = ObjectCellField.THIRD_ICON;
                        }
                        icon++;
                    } else {
                        if (headline == 0) {
                            mObjectCellFields[i] = ObjectCellField.HEADLINE;
                        } else if (headline == 1) {
                            mObjectCellFields[i] = ObjectCellField.SUB_HEADLINE;
                        } else if (headline == 2) {
                            mObjectCellFields[i] = ObjectCellField.FOOTNOTE;
                        } else if (status == 0) {
                            mObjectCellFields[i] = ObjectCellField.STATUS;
                            status++;
                        } else if (status == 1) {
                            mObjectCellFields[i] = ObjectCellField.SUB_STATUS;
                            status++;
                        }
                        // The headline counter keeps growing past the footnote, so the fourth text
                        // after the icons becomes STATUS and the fifth SUB_STATUS. Any text beyond
                        // those is left unmapped (null) and is not rendered.
                        headline++;
                    }
                }
            }
        }
    }
}
