/*
 * Shows a form cell whose value is a list of attachments, displayed in a RecyclerView that can
 * switch between a list layout and an auto-sized grid, with a menu of attachment actions for
 * adding more. Picking an action registers a one-shot local broadcast receiver and runs the action
 * with the shared request code. The host activity must pass its activity results and permission
 * results to the static onReceiveSelection and onRequestPermissionsResult methods, which
 * rebroadcast them locally. The receiver then turns the returned URIs into Attachment objects with
 * display names and MIME-based icons. A data observer on the adapter refreshes the key label, the
 * placeholder, the value-change listener and the display-limit button after every adapter change,
 * and helper and error text share one TextView whose state is recomputed in drawableStateChanged.
 */
package com.sap.cloud.mobile.fiori.attachment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.attachment.actions.ProgrammaticAttachmentAction;
import com.sap.cloud.mobile.fiori.common.AutoSpanGridLayoutManager;
import com.sap.cloud.mobile.fiori.common.FioriItemTouchListener;
import com.sap.cloud.mobile.fiori.common.Utility;
import com.sap.cloud.mobile.fiori.formcell.FormCell;
import com.sap.cloud.mobile.fiori.formcell.InlineValidation;
import com.sap.cloud.mobile.fiori.formcell.RequiredIndicatorLinearLayout;
import com.sap.cloud.mobile.fiori.formcell.SupportsHelperText;
import com.sap.cloud.mobile.fiori.formcell.SupportsKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cell's value lives in the adapter's element list. Every change to that list that the adapter
 * reports flows back through the data observer to the key text, the placeholder and the limit
 * button.
 */
public class AttachmentFormCell extends RequiredIndicatorLinearLayout
  implements FormCell<List<Attachment>>, SupportsKey, InlineValidation, SupportsHelperText {

  /**
   * Callback once the attachment limit is reached.
   */
  public interface AttachmentDisplayLimitListener {
    /**
     * Attachment display limit reached
     */
    public void onAttachmentDisplayLimitReached();
  }

  /**
   * The header container holding the key label, the add button and the placeholder. Its elevation
   * and bottom margin change with scrolling and layout switches.
   */
  private final View mAttachmentHeader;
  private final TextView mKeyTextView;
  private final RecyclerView mAttachmentRecycler;
  private final Button mAttachmentAddBtn;
  /**
   * Toggles between the list and grid layout managers. It is hidden in edit mode and only shown in
   * read-only mode once items exist.
   */
  private final ImageButton mViewSwitcher;
  private final Button mAttachmentsDisplayLimitButton;
  private final TextView mPlaceholderTextView;
  /**
   * A single TextView shared by helper and error text. Which of the two it shows is decided in
   * drawableStateChanged.
   */
  private final TextView mHelperErrorTextView;

  /**
   * The order of this list defines the rows of the action menu. A menu position maps back to an
   * index here after subtracting one for rows below the separator.
   */
  private final List<AttachmentAction> mAttachmentActions;
  /**
   * Every listener is notified in insertion order for each tap, long press or delete reported by
   * the touch listener.
   */
  private final List<AttachmentItemClickListener> mAttachmentItemClickListeners;
  private final AttachmentAdapter mAttachmentAdapter;
  /**
   * Both layout managers are created once and swapped in and out. The current layout is detected
   * by comparing the RecyclerView's manager with mLinearLayoutManager by identity, so these
   * instances must not be replaced casually.
   */
  private AutoSpanGridLayoutManager mGridLayoutManager;
  private LinearLayoutManager mLinearLayoutManager;
  private final ColorStateList mIconTint;
  /**
   * -1 means no separator. When the value is between 0 and the action count, the menu adapter
   * inserts one extra non-clickable row at this position.
   */
  private int mSeparatorPosition = -1;
  private int mShowGridIcon;
  private int mShowListIcon;
  /**
   * Nonzero means the placeholder is drawn in italics. It is resolved once from the theme in the
   * constructor.
   */
  private final int mItalicizeHintText;

  private CharSequence mKey;
  /**
   * The stored appearance is only applied to the key TextView inside the helper-text branch of
   * drawableStateChanged.
   */
  private int mKeyTextAppearance;
  private final Activity mActivity;
  private CharSequence mHelperText;
  private int mHelperTextAppearance;
  private CharSequence mErrorText;
  private int mErrorTextAppearance;
  private int mErrorIcon;
  private int mErrorIconTint;
  /**
   * The base class's indicator color, captured after setup so the helper branch can restore it
   * after the error branch has recolored the indicator.
   */
  private final int mRequiredIndicatorColor;
  private boolean mHelperTextEnabled;
  private boolean mErrorEnabled;

  private int mAttachmentsDisplayLimit;
  private boolean mAttachmentsDisplayLimitEnabled;
  /**
   * Null means setAttachmentsDisplayLimitButtonLabel builds the label from string resources and
   * the current element count.
   */
  private CharSequence mAttachmentsDisplayLimitButtonText;
  private boolean mHideAttachmentsDisplayLimitButtonOnClick;
  private FormCell.CellValueChangeListener<List<Attachment>> mCellValueChangeListener;
  private AttachmentDisplayLimitListener mAttachmentDisplayLimitListener;

  /**
   * When false, taps never open an attachment themselves; listeners still receive onClick.
   */
  private boolean mOpenAttachmentOnTouch = true;

  /**
   * Static and mutable, so every instance in the process shares one value. setRequestCode and
   * state restoration overwrite it for all cells.
   */
  public static short REQUEST_CODE = 3241;
  /**
   * The local broadcast action used to carry selection results from onReceiveSelection to the
   * registered receiver.
   */
  public static final String ATTACHMENT_ITEMS_SELECTED = "fiori.attachments.items_selected";
  private static Logger sLogger = LoggerFactory.getLogger(AttachmentFormCell.class);
  /**
   * The dialog or bottom sheet currently showing the action menu. onSaveInstanceState dismisses
   * and drops it.
   */
  private DialogInterface mDialogInterface;
  /**
   * At most one receiver is kept. registerLocalBroadcastListener unregisters the previous one
   * before creating a new one.
   */
  AttachmentBroadcastReceiver mBroadcastReceiver;

  {
    // Starts with no custom label, so the label is generated unless the layout attribute or the
    // setter supplies one.
    mAttachmentsDisplayLimitButtonText = null;
  }

  /**
   * Constructor
   *
   * @param activity Activity hosting the form cell.
   */
  public AttachmentFormCell(Activity activity) {
    // Passing null attributes makes every styled attribute fall back to the defaults given in the
    // main constructor.
    this(activity, null);
  }

  @Override
  public boolean isEditable() {
    // Edit mode is held by the adapter, not by a field of this cell.
    return mAttachmentAdapter.isEditModeEnabled();
  }

  @Override
  public void setEditable(boolean editable) {
    mAttachmentAdapter.enableEditMode(editable);
    // Edit mode always uses the list layout. Read-only mode stays in list only if the adapter was
    // already in list layout, and otherwise goes to the grid.
    if (editable || mAttachmentAdapter.getLayoutType() == AttachmentAdapter.LayoutType.List) {
      switchToLinearLayout();
    } else {
      switchToGridLayout();
    }
    // Re-setting the adapter makes the RecyclerView discard and rebind all item views, so items
    // pick up the new edit mode.
    mAttachmentRecycler.setAdapter(mAttachmentAdapter);
    // Shows the add button or the switcher to match the new mode. This must run after
    // enableEditMode because it reads isEditable from the adapter.
    updateViewSwitcher();
  }

  @Override
  public CharSequence getKey() {
    return mKey;
  }

  @Override
  public void setKey(CharSequence key) {
    mKey = key;
    // The base class shows the key in the label view registered through setLabelView. The content
    // description is rebuilt separately so the required prefix stays in sync.
    super.setLabel(key);
    setKeyContentDescription(key);
  }

  @Override
  public void setKeyTextAppearance(int resId) {
    mKeyTextAppearance = resId;
    // Forces drawableStateChanged so the appearance is applied immediately when helper text is
    // active.
    drawableStateChanged();
  }

  /**
   * Constructor.
   *
   * @param context Context
   * @param attrs AttributeSet.
   */
  public AttachmentFormCell(Context context, AttributeSet attrs) {
    super(context, attrs);

    mActivity = Utility.findActivity(context);
    // An Activity is needed for startActivityForResult in selectAttachments and for the content
    // resolver used to read display names and MIME types.
    if (mActivity == null) {
      throw new IllegalArgumentException("Attachment formcell should only be created in activity context. No " +
        "activity could be found in given context.");
    }

    // Inflate this layout to initialize this linear layout hierarchy
    View view = inflate(getContext(), R.layout.attachment_formcell_layout, this);

    mAttachmentHeader = view.findViewById(R.id.attachmentHeader);
    mKeyTextView = view.findViewById(R.id.keyLabel);
    mAttachmentRecycler = view.findViewById(R.id.recycler);
    // With no item animator, adapter updates redraw items directly without change animations.
    mAttachmentRecycler.setItemAnimator(null);
    mAttachmentAddBtn = view.findViewById(R.id.attachment_add_btn);
    // The listener is chosen once, from an integer resource, to open either an anchored dialog or
    // a bottom sheet.
    mAttachmentAddBtn.setOnClickListener(getAttachmentIconClickListener());
    mViewSwitcher = view.findViewById(R.id.attachment_view_switcher);
    mAttachmentsDisplayLimitButton = view.findViewById(R.id.attachment_display_limit_button);
    mPlaceholderTextView = view.findViewById(R.id.attachment_placeholder_text);
    mHelperErrorTextView = view.findViewById(R.id.attachment_helper_error_text);
    // The base class uses this TextView as the label for the required indicator and the label
    // content description.
    super.setLabelView(mKeyTextView);

    mAttachmentActions = new ArrayList<>();
    mAttachmentItemClickListeners = new ArrayList<>();

    // Initialize
    mAttachmentAdapter = new AttachmentAdapter(context, new ArrayList<>());
    // The touch listener keeps references to the recycler and adapter, so both must exist before
    // it is created.
    mAttachmentRecycler.addOnItemTouchListener(getDefaultTouchBehavior());

    // The grid manager computes its span count from the minimum item width and the standard
    // horizontal margin instead of using a fixed count.
    mGridLayoutManager = new AutoSpanGridLayoutManager.Builder(getContext(), null, 0, 0)
      .horizontalMarginStandard((int) getResources().getDimension(R.dimen.attachment_ne_span_padding))
      .itemWidthMin(getResources().getDimension(R.dimen.attachment_ne_layout_width)).build();
    mLinearLayoutManager = new LinearLayoutManager(this.getContext());

    mViewSwitcher.setOnClickListener(getViewSwitcherCallback());
    mAttachmentAddBtn.setTextAppearance(R.style.FioriButton_Flat);
    mAttachmentRecycler.addOnScrollListener(getScrollBoundaryAnimator());
    // Binds Attachment adapter changes with the form cell
    mAttachmentAdapter.registerAdapterDataObserver(getAttachmentDataObserver());
    mIconTint = getResources().getColorStateList(
      R.color.attachment_action_icon_color, context.getTheme());

    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AttachmentFormCell);

    // Customize key TextView from attributes
    CharSequence keyValue = typedArray.getString(R.styleable.AttachmentFormCell_key);
    // The default key is a format string. String.format fills its count with 0, and a custom key
    // attribute goes through the same formatting.
    keyValue = keyValue == null ? context.getString(R.string.attachment_default_key) : keyValue;
    keyValue = String.format(keyValue.toString(), 0);
    setKey(keyValue);

    boolean isEditable = typedArray.getBoolean(R.styleable.AttachmentFormCell_isEditable, false);
    // Applied early so a layout manager and adapter are attached before the remaining setup
    // touches the recycler.
    setEditable(isEditable);

    // Retrieve the resources from xml;
    mShowGridIcon = typedArray.getResourceId(R.styleable.AttachmentFormCell_showGridIcon,
      R.drawable.ic_sap_icon_grid_view);
    mShowListIcon = typedArray.getResourceId(R.styleable.AttachmentFormCell_showListIcon,
      R.drawable.ic_sap_icon_list);
    int keyApperance = typedArray.getResourceId(R.styleable.AttachmentFormCell_keyTextAppearance,
      R.style.TextAppearance_Fiori_Subtitle2);
    setKeyTextAppearance(keyApperance);
    int detailEditAppearance = typedArray.getResourceId(
      R.styleable.AttachmentFormCell_attachmentDetailEditAppearance,
      R.style.TextAppearance_Fiori_ObjectCell_Headline);
    mAttachmentAdapter.setDetailEditAppearance(detailEditAppearance);
    int detailApperance = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentDetailAppearance,
      R.style.TextAppearance_Fiori_Formcell_GridCaption);
    mAttachmentAdapter.setDetailAppearance(detailApperance);
    int removeIcon = typedArray.getResourceId(R.styleable.AttachmentFormCell_removeAttachmentIcon,
      R.drawable.ic_sap_icon_decline);
    mAttachmentAdapter.setRemoveIcon(removeIcon);
    int color = typedArray.getResourceId(R.styleable.AttachmentFormCell_removeAttachmentIconTint,
      MaterialColors.getColor(context, R.attr.sap_fiori_color_t4,
        context.getResources().getColor(R.color.sap_ui_button_text_color, null)));
    mAttachmentAdapter.setRemoveIconTint(color);
    int disabledColor = typedArray.getResourceId(R.styleable.AttachmentFormCell_removeAttachmentIconDisabledTint,
      MaterialColors.getColor(context, R.attr.sap_fiori_color_border_selected_light,
        context.getResources().getColor(R.color.sap_ui_button_emphasized_border_color_30, null)));
    mAttachmentAdapter.setRemoveIconDisabledTint(disabledColor);
    CharSequence description = typedArray.getString(
      R.styleable.AttachmentFormCell_removeAttachmentIconContentDescription);
    description = description == null ? getContext().getResources().getString(R.string.attachment_remove_icon_desc) :
      description;
    mAttachmentAdapter.setRemoveIconContentDescription(description);

    // The button text is only overridden when the attribute is present; otherwise the text from
    // the inflated layout stays.
    if (typedArray.hasValue(R.styleable.AttachmentFormCell_addButtonText)) {
      mAttachmentAddBtn.setText(typedArray.getString(R.styleable.AttachmentFormCell_addButtonText));
    }

    // Customize displayed attachment limit button
    boolean attachmentsDisplayLimitEnabled = typedArray.getBoolean(
      R.styleable.AttachmentFormCell_attachmentDisplayLimitEnabled, false);
    // The enabled flag set here is set to true again by setAttachmentDisplayLimit on the next
    // call, because that setter always enables the limit.
    setAttachmentsDisplayLimitEnabled(attachmentsDisplayLimitEnabled);
    // With the default of Integer.MAX_VALUE, the element count can never exceed the limit, so the
    // limit button stays hidden.
    int attachmentDisplayLimit = typedArray.getInteger(R.styleable.AttachmentFormCell_attachmentDisplayLimit,
      Integer.MAX_VALUE);
    setAttachmentDisplayLimit(attachmentDisplayLimit);
    boolean hideAttachmentsDisplayLimitButtonOnClick = typedArray.getBoolean(
      R.styleable.AttachmentFormCell_attachmentDisplayLimitButtonOnClick, true);
    setHideAttachmentsDisplayLimitButtonOnClick(hideAttachmentsDisplayLimitButtonOnClick);
    if (typedArray.hasValue(R.styleable.AttachmentFormCell_attachmentDisplayLimitButtonText)) {
      CharSequence attachmentsDisplayLimitButtonText = typedArray.getString(
        R.styleable.AttachmentFormCell_attachmentDisplayLimitButtonText);
      setAttachmentsDisplayLimitButtonText(attachmentsDisplayLimitButtonText);
    }

    // Customize placeholder text view from attributes
    String placeholderText = typedArray.hasValue(R.styleable.AttachmentFormCell_attachmentPlaceholderText) ?
      typedArray.getString(R.styleable.AttachmentFormCell_attachmentPlaceholderText) : getContext().getResources().
      getString(R.string.attachment_placeholder_text);
    setPlaceholderText(placeholderText);
    int textAppearance = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentPlaceholderTextAppearance,
      R.style.TextAppearance_Fiori_Formcell_GridCaption);
    setPlaceholderTextAppearance(textAppearance);
    int textColor = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_t3,
      getContext().getResources().getColor(R.color.sap_ui_formcell_key_unfocused, getContext().getTheme()));
    textColor = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentPlaceholderTextColor, textColor);
    setPlaceholderTextColor(textColor);

    // italicize hint text if applicable
    TypedValue tv = new TypedValue();
    // A theme attribute resolves to nonzero data to request italic hint text. A missing attribute
    // means normal style.
    if (context.getTheme().resolveAttribute(R.attr.sap_fiori_ui_italicize_hint_text, tv, true)) {
      mItalicizeHintText = tv.data;
    } else {
      mItalicizeHintText = 0;
    }
    // The adapter is still empty here, so the placeholder becomes visible with its typeface
    // applied.
    determineHintTextVisibility();

    // Customize helper text view from attributes
    boolean showHelperText = typedArray.getBoolean(R.styleable.AttachmentFormCell_attachmentHelperTextEnabled, false);
    // Each helper and error setter below calls drawableStateChanged, so the shared TextView is
    // refreshed step by step. The error settings come last, and error wins over helper when both
    // are enabled.
    setHelperEnabled(showHelperText);
    if (typedArray.hasValue(R.styleable.AttachmentFormCell_attachmentHelperText)) {
      setHelperText(typedArray.getString(R.styleable.AttachmentFormCell_attachmentHelperText));
    }
    textAppearance = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentHelperTextAppearance,
      R.style.TextAppearance_Fiori_Formcell_Helper);
    setHelperTextAppearance(textAppearance);

    boolean showErrorText = typedArray.getBoolean(R.styleable.AttachmentFormCell_attachmentErrorEnabled, false);
    setErrorEnabled(showErrorText);
    if (typedArray.hasValue(R.styleable.AttachmentFormCell_attachmentErrorText)) {
      setError(typedArray.getString(R.styleable.AttachmentFormCell_attachmentErrorText));
    }
    textAppearance = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentErrorTextAppearance,
      R.style.TextAppearance_Fiori_Formcell_Error);
    setErrorTextAppearance(textAppearance);
    int drawable = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentErrorIcon,
      R.drawable.ic_sap_icon_status_circle);
    setErrorIcon(drawable);
    color = typedArray.getResourceId(R.styleable.AttachmentFormCell_attachmentErrorIconTint,
      R.attr.sap_fiori_color_semantic_negative);
    setErrorIconTint(color);

    // Make cell required if isRequired is set.
    boolean isRequired = typedArray.getBoolean(R.styleable.AttachmentFormCell_isRequired, false);
    // setIsRequired re-runs setKey, so the label content description gains or loses the required
    // prefix.
    setIsRequired(isRequired);
    typedArray.recycle();

    // Read after setIsRequired so it holds the base color, which the helper branch of
    // drawableStateChanged restores after an error.
    mRequiredIndicatorColor = super.getRequiredIndicatorColor();

    // The default button listener toggles the display limit on and off.
    setAttachmentsDisplayLimitButtonOnClickListener(getDefaultAttachmentsDisplayLimitButtonOnClickListener());
    // The limit listener runs on every adapter change, not only when the limit is crossed. This
    // default re-evaluates the button's visibility and label each time.
    setAttachmentDisplayLimitListener(this::attachmentsDisplayLimitButtonLabelListener);

    // Must run after inflation because it edits constraints of the header children by id.
    adjustMargins();
  }

  /**
   * Adds an {@link AttachmentItemClickListener} object to the form cell.
   *
   * @param listener attachment touch listener.
   */
  public void addAttachmentTouchListener(AttachmentItemClickListener listener) {
    mAttachmentItemClickListeners.add(listener);
  }

  /**
   * Returns all the available AttachmentItemClickListener
   */
  public List<AttachmentItemClickListener> getAttachmentItemClickListeners() {
    // Returns the live list, so changes through it affect which listeners receive the next tap.
    return mAttachmentItemClickListeners;
  }

  /**
   * Removes an AttachmentItemClickListener from the form cell.
   *
   * @param listener A listener that should be removed.
   */
  public void removeAttachmentTouchListener(AttachmentItemClickListener listener) {
    mAttachmentItemClickListeners.remove(listener);
  }

  /**
   * Every override below does the same refresh after an adapter change. If a change listener is
   * set, it is notified with the elements and then supplies the key text; otherwise the key is the
   * default format string with the item count. After that, the limit listener and the placeholder
   * visibility are updated.
   */
  private RecyclerView.AdapterDataObserver getAttachmentDataObserver() {
    return new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeRemoved(int positionStart, int positionEnd) {
        super.onItemRangeRemoved(positionStart, positionEnd);
        // With a change listener the key text comes entirely from updatedDisplayText, so the
        // default count format is not used.
        if (mCellValueChangeListener != null) {
          mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
          setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
        } else {
          setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.
            getItemCount()));
        }

        if (mAttachmentDisplayLimitListener != null) {
          mAttachmentDisplayLimitListener.onAttachmentDisplayLimitReached();
        }
        determineHintTextVisibility();
      }

      @Override
      public void onChanged() {
        // Also reached through notifyDataSetChanged, for example from the limit button's default
        // click handler, which is how the limit button is refreshed after a toggle.
        super.onChanged();
        if (mCellValueChangeListener != null) {
          mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
          setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
        } else {
          setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.
            getItemCount()));
        }
        if (mAttachmentDisplayLimitListener != null) {
          mAttachmentDisplayLimitListener.onAttachmentDisplayLimitReached();
        }
        determineHintTextVisibility();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        if (mCellValueChangeListener != null) {
          mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
          setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
        } else {
          setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.
            getItemCount()));
        }
        if (mAttachmentDisplayLimitListener != null) {
          mAttachmentDisplayLimitListener.onAttachmentDisplayLimitReached();
        }
        determineHintTextVisibility();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        if (mCellValueChangeListener != null) {
          mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
          setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
        } else {
          setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.
            getItemCount()));
        }
        if (mAttachmentDisplayLimitListener != null) {
          mAttachmentDisplayLimitListener.onAttachmentDisplayLimitReached();
        }
        determineHintTextVisibility();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        if (mCellValueChangeListener != null) {
          mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
          setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
        } else {
          setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.
            getItemCount()));
        }
        if (mAttachmentDisplayLimitListener != null) {
          mAttachmentDisplayLimitListener.onAttachmentDisplayLimitReached();
        }
        determineHintTextVisibility();
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        if (mCellValueChangeListener != null) {
          mCellValueChangeListener.cellChanged(mAttachmentAdapter.getElements());
          setKey(mCellValueChangeListener.updatedDisplayText(mAttachmentAdapter.getElements()));
        } else {
          setKey(String.format(getContext().getString(R.string.attachment_default_key), mAttachmentAdapter.
            getItemCount()));
        }
        if (mAttachmentDisplayLimitListener != null) {
          mAttachmentDisplayLimitListener.onAttachmentDisplayLimitReached();
        }
        determineHintTextVisibility();
      }
    };
  }

  /**
   * Helper method to set the Grid view icon.
   *
   * @param iconId Grid icon resource id.
   */
  public void setShowGridIcon(@DrawableRes int iconId) {
    // Updates the switcher image immediately whatever the current layout. Later layout switches
    // show the grid icon while in list layout and the list icon while in grid layout.
    mShowGridIcon = iconId;
    mViewSwitcher.setImageResource(iconId);
  }

  /**
   * Helper method to set the List view icon.
   *
   * @param iconId List icon resource id.
   */
  public void setShowListIcon(@DrawableRes int iconId) {
    mShowListIcon = iconId;
    // Same immediate update as setShowGridIcon; this icon is shown while the grid layout is
    // active.
    mViewSwitcher.setImageResource(iconId);
  }

  /**
   * Set the text for Add button to display for addition.
   *
   * @param text Text label.
   */
  public void setAddButtonText(String text) {
    mAttachmentAddBtn.setText(text);
  }

  /**
   * Set the text for Add button to display for addition.
   *
   * @param id String resource id.
   */
  public void setAddButtonText(@StringRes int id) {
    mAttachmentAddBtn.setText(id);
  }

  /**
   * Set Text Appearance for Add button.
   *
   * @param id Style of the Add button text.
   */
  public void setAddButtonTextAppearance(@StyleRes int id) {
    mAttachmentAddBtn.setTextAppearance(id);
  }

  /**
   * Set the Content Description of the Add icon.
   *
   * @param description Content Description for the Add Icon.
   */
  public void setAddButtonContentDescription(String description) {
    mAttachmentAddBtn.setContentDescription(description);
  }

  /**
   * Returns the "+" button view.
   *
   * @return the Attachment Add button.
   */
  public Button getAddButton() {
    return mAttachmentAddBtn;
  }

  /**
   * Enable the "Add" button of the Attachment formcell.
   *
   * @param enable Whether you want to enable (true) or disable(false) the Add button of the Attachment formcell.
   */
  public void enableAddButton(boolean enable) {
    // Only the enabled state changes; visibility is still driven by edit mode in
    // updateViewSwitcher.
    mAttachmentAddBtn.setEnabled(enable);
  }

  /**
   * This method should be called to broadcast items received by user in the activity.
   *
   * @param requestCode request code of the activity.
   * @param resultCode  ActivityResultCode for the received intent.
   * @param data        Intent received
   * @param context     Activity context.
   */
  public static void onReceiveSelection(int requestCode, int resultCode, Intent data, Context context) {
    // Results for any other request code are ignored. REQUEST_CODE is static, so the comparison
    // uses the value most recently set by any cell.
    if (requestCode == REQUEST_CODE) {
      Intent infoIntent;
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          // The data is cloned so the broadcast carries its ClipData and extras without handing
          // the caller's Intent to the receiver.
          infoIntent = (Intent) data.clone();
        } else {
          infoIntent = new Intent();
        }
        infoIntent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
        infoIntent.setAction(ATTACHMENT_ITEMS_SELECTED);
      } else {
        // For a cancelled or failed result, an empty intent still carries the action, so the
        // receiver wakes, sees the result code and unregisters itself.
        infoIntent = new Intent();
        infoIntent.setAction(ATTACHMENT_ITEMS_SELECTED);
      }
      // The receiver only updates the value when this extra equals RESULT_OK. A missing extra is
      // treated as RESULT_CANCELED.
      infoIntent.putExtra("RESULT_CODE", resultCode);
      // LocalBroadcastManager stays inside the app process. Delivery happens later on the main
      // thread, not during this call.
      LocalBroadcastManager.getInstance(context).sendBroadcast(infoIntent);
    }
  }

  @Override
  public List<Attachment> getValue() {
    // A read-only view over the adapter's list, so it reflects later changes while rejecting
    // changes made through it.
    return Collections.unmodifiableList(mAttachmentAdapter.getElements());
  }

  @Override
  public void setValue(List<Attachment> values) {
    // Clearing first makes setValue a replacement, even though addValue is built on setElements.
    clear();
    addValue(values);
  }

  /**
   * Sets the value to the Form cell and displays the updated value of the attachments.
   *
   * @param values Collection of values to be added.
   */
  public void addValue(List<Attachment> values) {
    // Fills in MIME types and icons or thumbnails before the items reach the adapter, so the first
    // bind already has them.
    findMimeType(values);
    mAttachmentAdapter.setElements(values);
    // When a change listener is set, the key is left to the data observer, which asks the listener
    // for the display text.
    if (mCellValueChangeListener == null) {
      setKey(String.format(getContext().getString(R.string.attachment_default_key), values.size()));
    }
  }

  /**
   * Clears all the attachment actions.
   */
  public void clearAttachmentActions() {
    mAttachmentActions.clear();
  }

  /**
   * This method is invoked by  onRestoreInstance to set the attachment items without having to call
   * CellValueChangeListener.cellChanged(mAttachmentAdapter.getElements()) and upload the attachments once again
   *
   * @param values attachments to restore.
   */
  private void setValueSilently(List<Attachment> values) {
    // Restores elements by adding them straight into the adapter's list. No adapter notification
    // is sent, so the observer and cellChanged do not fire and restored items are not reported as
    // new.
    clear();
    // findMimeType is not run here, so restored attachments keep whatever MIME type and icon they
    // were saved with.
    mAttachmentAdapter.getElements().addAll(values);
    if (mCellValueChangeListener == null) {
      setKey(String.format(getContext().getString(R.string.attachment_default_key), values.size()));
    }
  }

  /**
   * This method is not to be called by user.
   *
   * @param data             Intent received from a system APK
   * @param attachmentAction attachment action for Custom Action
   */
  void setValue(Intent data, AttachmentAction attachmentAction) {
    List<Uri> media = new ArrayList<>();
    // An action knows how to pull URIs out of its own result intent. Without one, only ClipData
    // items are collected, and a null ClipData leaves the value unchanged.
    if (attachmentAction != null) {
      media = attachmentAction.getUris(data);
    } else {
      ClipData clipData = data.getClipData();
      if (clipData == null) {
        return;
      }
      for (int i = 0; i < clipData.getItemCount(); i++) {
        media.add(clipData.getItemAt(i).getUri());
      }
    }
    sLogger.info("Received attachments:" + media);
    // Each URI is queried through the content resolver for its display name, then given a MIME
    // type and an icon or thumbnail.
    List<Attachment> values = convertUriToAttachment(media);
    mAttachmentAdapter.setElements(values);
  }

  /**
   * Feeds an intent through the same path as a real activity result. The cell is cleared, a
   * receiver is registered with a programmatic action, and the intent is rebroadcast with
   * RESULT_OK.
   */
  public void setValue(Intent data) {
    clear();
    ProgrammaticAttachmentAction action = new ProgrammaticAttachmentAction("", this);
    registerLocalBroadcastListener(action);
    // Because local broadcasts are dispatched later on the main thread, the new attachments appear
    // only after this method returns.
    AttachmentFormCell.onReceiveSelection(
      REQUEST_CODE,
      Activity.RESULT_OK,
      data,
      getContext());
  }

  /**
   * Clears all the attachments in the attachment form cell
   */
  public void clear() {
    // The adapter's notifications drive the key, the placeholder and the limit button updates
    // through the data observer.
    mAttachmentAdapter.clear();
  }

  /**
   * Gets the special flexibility for CellValueChangedListener, which allows added and updated values to
   * be within the application such as SelectionFormCell display value is from the returned data bound to
   * selection label setting but the upload content is given by it's layout.
   *
   * @return CellValueChangeListener value.
   */
  public FormCell.CellValueChangeListener<List<Attachment>> getCellValueChangeListener() {
    return this.mCellValueChangeListener;
  }

  @Override
  public void setCellValueChangeListener(FormCell.CellValueChangeListener<List<Attachment>> listener) {
    this.mCellValueChangeListener = listener;
  }

  @Override
  public int getCellType() {
    // The cell type is the ordinal of the ATTACHMENT widget type, so it depends on the declaration
    // order of that enum.
    return WidgetType.ATTACHMENT.ordinal();
  }

  /**
   * Returns the recycler view for the attachments.
   *
   * @return The recycler view of the formcell.
   */
  public RecyclerView getRecyclerView() {
    return mAttachmentRecycler;
  }

  private void updateViewSwitcher() {
    // In edit mode the add button replaces the switcher. In read-only mode the switcher becomes
    // visible only when items exist; with zero items its visibility is left as it was.
    if (isEditable()) {
      mAttachmentAddBtn.setVisibility(VISIBLE);
      mViewSwitcher.setVisibility(GONE);
    } else {
      mAttachmentAddBtn.setVisibility(GONE);
      if (mAttachmentAdapter.getItemCount() > 0) {
        mViewSwitcher.setVisibility(VISIBLE);
      }
    }
  }

  /**
   * @deprecated This method has no effect.
   */
  @Deprecated
  public void setGridLayoutSpanCount(int spanCount) {
    /* Do nothing by default */
  }

  /**
   * Returns the span count for the grid layout.
   *
   * @return Number of span per row.
   */
  public int getSpanCount() {
    // The span count is computed by the auto-span manager from the current width, not set by the
    // caller.
    return mGridLayoutManager.getSpanCount();
  }

  /**
   * This method should be used to initiate attachment selection from the attachment formcell.
   *
   * @param intent the Intent to start. See {@link Intent#setType(String)} to set the type filter.
   */
  public void selectAttachments(Intent intent) {
    // Uses the shared static request code. The host activity must forward its onActivityResult to
    // onReceiveSelection with that code for the selection to be rebroadcast.
    mActivity.startActivityForResult(intent, REQUEST_CODE);
  }

  /**
   * Adds the attachment options that are provided to the attachment formcell.
   *
   * @param actions Collection of the options that are provided to the attachment formcell.
   */
  public void addAttachmentActions(List<AttachmentAction> actions) {
    // Appended actions follow the existing ones, so menu positions of earlier actions do not
    // change.
    mAttachmentActions.addAll(actions);
  }

  /**
   * Sends the result of runtime permission request.
   *
   * @param requestCode  The request code passed in for permission to check.
   * @param permissions  an array of Strings indicating the permissions.
   * @param grantResults intArray indicating whether permissions are granted. Each item in the array is either PERMISSION_GRANTED or PERMISSION_DENIED.
   * @param context      Activity context.
   */
  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Context context) {
    // Repackages permission results as a local broadcast so an attachment action that requested
    // permissions can receive them.
    if (requestCode == REQUEST_CODE) {
      Intent intent = new Intent();
      intent.putExtra("ATTACH_ACTION_PERMISSIONS_REQ", permissions);
      intent.putExtra("ATTACH_ACTION_PERMISSIONS_RESULT", grantResults);
      intent.setAction("ATTACH_ACTION_PERMISSIONS_REQ");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    // Saves the attachments as Parcelables along with the edit mode, the layout (detected by
    // manager identity) and the current request code, wrapped around the base state.
    Parcelable state = super.onSaveInstanceState();
    Bundle bundle = new Bundle();
    bundle.putParcelable("super", state);
    bundle.putParcelableArrayList("attachments", mAttachmentAdapter.getAttachmentsParcelable());
    bundle.putBoolean("isEditMode", isEditable());
    bundle.putBoolean("isLinearLayout", mAttachmentRecycler.getLayoutManager() == mLinearLayoutManager);
    bundle.putShort("requestCode", REQUEST_CODE);

    // The open action menu is dismissed and forgotten rather than saved, so it is not shown again
    // after restoration.
    if (mDialogInterface != null) {
      mDialogInterface.dismiss();
      mDialogInterface = null;
    }

    return bundle;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      Parcelable superState = bundle.getParcelable("super");
      super.onRestoreInstanceState(superState);
      /*
       * Use this method to ensure that the attachment items will not be treated as new items and uploaded
       * again.
       */
      setValueSilently(bundle.getParcelableArrayList("attachments"));
      // The saved layout is applied before setEditable, which then keeps it in read-only mode but
      // forces list layout in edit mode.
      if (bundle.getBoolean("isLinearLayout")) {
        switchToLinearLayout();
      } else {
        switchToGridLayout();
      }
      setEditable(bundle.getBoolean("isEditMode"));
      // Restoring the request code also changes the static value for every other cell.
      setRequestCode(bundle.getShort("requestCode", (short) 3241));
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  /**
   * Returns the request code
   *
   * @return supplied request code
   */

  public short getRequestCode() {
    return REQUEST_CODE;
  }

  /**
   * Sets the request code for this form cell.
   *
   * @param requestCode request code for auto management of attachments.
   */
  public void setRequestCode(short requestCode) {
    // Writes the static field, so the new code applies to every AttachmentFormCell and to the
    // static result-forwarding methods.
    REQUEST_CODE = requestCode;
  }

  /**
   * Opens a attachment item in the adapter on a default tap.
   *
   * @param position position of the attachment item to open.
   */
  public void openAttachmentItem(final int position) {
    // Opening is delegated to the adapter.
    mAttachmentAdapter.open(position);
  }

  private AttachmentTouchListener getDefaultTouchBehavior() {
    return new AttachmentTouchListener(mAttachmentRecycler, mAttachmentAdapter,
      new AttachmentItemClickListener() {
        @Override
        public void onClick(View view, int position) {
          Attachment attachment = mAttachmentAdapter.getElements().get(position);
          for (AttachmentItemClickListener listener : mAttachmentItemClickListeners) {
            // Opening is attempted inside the loop, once for each listener that does not claim
            // custom behavior. An item whose progress bar is visible is never opened.
            if (mOpenAttachmentOnTouch &&
              !listener.isCustomBehaviorOnClick(attachment, position) && !attachment.isProgressBarVisible()) {
              openAttachmentItem(position);
            }
            listener.onClick(view, position);
          }
        }

        @Override
        public void onLongClick(View view, int position) {
          for (AttachmentItemClickListener listener : mAttachmentItemClickListeners) {
            listener.onLongClick(view, position);
          }
        }

        @Override
        public void onClickDelete(Attachment attachment) {
          for (AttachmentItemClickListener listener : mAttachmentItemClickListeners) {
            listener.onClickDelete(attachment);
          }
        }
      });
  }

  /**
   * Sets default tap for opening attachment items. Set it to true if the default behavior is to be set and false
   * otherwise.
   */
  public void setOpenAttachmentOnTouch(boolean openAttachmentOnTouch) {
    this.mOpenAttachmentOnTouch = openAttachmentOnTouch;
  }

  private ListAdapter getAttachmentActionAdapter() {
    // A menu adapter that inserts a separator row. It holds the same list object as the outer
    // mAttachmentActions, so changes to the actions show on the next getView.
    class StableArrayAdapter extends ArrayAdapter<AttachmentAction> {
      private LayoutInflater mLayoutInflater;
      private List<AttachmentAction> mAttachmentActions;

      StableArrayAdapter(Context context, int textViewResourceId, List<AttachmentAction> objects) {
        super(context, textViewResourceId, objects);
        mAttachmentActions = objects;
        mLayoutInflater = LayoutInflater.from(getContext());
      }

      @Override
      public int getCount() {
        // Adds one row for the separator only when its position is within 0 and the action count.
        // For example, 3 actions with the separator at 1 give 4 rows.
        if ((mSeparatorPosition >= 0) && (mSeparatorPosition <= mAttachmentActions.size())) {
          return super.getCount() + 1;
        }
        return super.getCount();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        int index = position;
        // Trims the position of actions after separator
        if ((mSeparatorPosition >= 0) && (position > mSeparatorPosition)) {
          index = position - 1;
        }
        if (position == mSeparatorPosition) {
          return getSeparatorView();
        } else {
          // Reuse the recycled view only if it is an action item, not a separator
          if (convertView == null || convertView.findViewById(R.id.attachment_action_title) == null) {
            convertView = mLayoutInflater.inflate(R.layout.attachment_options_dialog_item_layout, null);
          }
          TextView titleTextView = convertView.findViewById(R.id.attachment_action_title);
          ImageView iconImageView = convertView.findViewById(R.id.attachment_action_icon);
          titleTextView.setText(mAttachmentActions.get(index).getTitle());
          iconImageView.setImageDrawable(mAttachmentActions.get(index).getIcon());
          // Icons share the tint state list loaded in the constructor.
          iconImageView.setImageTintList(mIconTint);
          return convertView;
        }
      }
    }
    return new StableArrayAdapter(getContext(),
      R.layout.attachment_options_dialog_item_layout, mAttachmentActions);
  }

  private View getSeparatorView() {
    View v = LayoutInflater.from(getContext()).inflate(R.layout.attachment_action_separator, null);
    // Not clickable, and the item click handlers also return early for the separator position.
    v.setClickable(false);
    return v;
  }

  /**
   * Returns the position of line that separates supported list of options from unsupported list of options;
   * -1 if no separator were set.
   */
  public int getSeparatorPosition() {
    return mSeparatorPosition;
  }

  /**
   * Sets the separator between options that are enabled to that of the options that are disabled.
   * A line separates them in the options view.
   *
   * @param separatorPosition index where the separator should start. Index starting from 0. -1 if no separation is
   *                          to be provided.
   */

  public void setSeparatorPosition(int separatorPosition) {
    // No bounds check is done. A value above the action count adds no separator row, because
    // getCount only adds one within range.
    this.mSeparatorPosition = separatorPosition;
  }

  private View.OnClickListener getViewSwitcherCallback() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Identity with the linear manager means the list layout is active, so a click switches to
        // the other layout.
        if (mAttachmentRecycler.getLayoutManager() == mLinearLayoutManager) {
          switchToGridLayout();
        } else {
          switchToLinearLayout();
        }
      }
    };
  }

  private void switchToLinearLayout() {
    mViewSwitcher.setImageResource(mShowGridIcon);
    mViewSwitcher.setContentDescription(getContext().getResources().getString(R.string.attachment_grid_view_button_desc));
    // The list layout uses no side margins on the recycler.
    changeRecyclerLayoutMargins(0, 0);
    mAttachmentAdapter.setLayoutType(AttachmentAdapter.LayoutType.List);
    mAttachmentRecycler.setLayoutManager(mLinearLayoutManager);
    // The header's existing parameters are copied into LinearLayout parameters so that only the
    // bottom margin changes.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAttachmentHeader.getLayoutParams());
    params.bottomMargin = 0;
    mAttachmentHeader.setLayoutParams(params);
  }

  private void switchToGridLayout() {
    // The grid gets keyline side margins on the recycler.
    int keyLine = (int) getResources().getDimension(R.dimen.attach_keyline);
    mViewSwitcher.setImageResource(mShowListIcon);
    mViewSwitcher.setContentDescription(getContext().getResources().getString(R.string.attachment_list_view_button_desc));
    changeRecyclerLayoutMargins(keyLine, keyLine);
    mAttachmentAdapter.setLayoutType(AttachmentAdapter.LayoutType.Grid);
    mAttachmentRecycler.setLayoutManager(mGridLayoutManager);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAttachmentHeader.getLayoutParams());
    // The header's bottom margin uses the item count at the moment of switching. It stays 0 for an
    // empty grid and is not recomputed when items arrive later.
    params.bottomMargin = mAttachmentAdapter.getItemCount() == 0 ? 0 : (int) getResources().getDimension(R.dimen.attachment_grid_padding_top);
    mAttachmentHeader.setLayoutParams(params);
  }

  private void changeRecyclerLayoutMargins(int l, int r) {
    // Copying the current parameters keeps the recycler's width and height while replacing its
    // side margins.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAttachmentRecycler.getLayoutParams());
    params.leftMargin = l;
    params.rightMargin = r;
    mAttachmentRecycler.setLayoutParams(params);
  }

  private View.OnClickListener getAttachmentIconClickListener() {
    // The integer resource can vary with resource qualifiers. A value of 1 selects the dialog
    // anchored at the add button; any other value selects a bottom sheet.
    int layoutType = getResources().getInteger(R.integer.attachment_layout_tag);
    if (layoutType != 1) {
      return getAttachmentActionsInBottomSheet();
    } else {
      return getAttachmentActionsInDialog();
    }
  }

  private void registerLocalBroadcastListener(AttachmentAction action) {
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
    // Only the newest action gets results. An earlier receiver that never fired is unregistered
    // here.
    if (mBroadcastReceiver != null) {
      manager.unregisterReceiver(mBroadcastReceiver);
    }
    mBroadcastReceiver = new AttachmentBroadcastReceiver(action) {
      @Override
      public void execute(Intent intent) {
        String itemSelected = intent.getAction();
        // Other broadcasts that match the action's filters are ignored by this handler. The base
        // onReceive still unregisters the receiver after any delivery.
        if (!ATTACHMENT_ITEMS_SELECTED.equals(itemSelected)) {
          return;
        }
        int resultCode = intent.getIntExtra("RESULT_CODE", Activity.RESULT_CANCELED);
        if (resultCode == Activity.RESULT_OK) {
          // Passes the action so it can extract its URIs. The value is replaced through
          // setElements.
          AttachmentFormCell.this.setValue(intent, mAttachmentAction);
        }
        manager.unregisterReceiver(this);
      }
    };
    // The selection action is added to each of the action's filters, so these IntentFilter objects
    // are changed in place. An action with no filters leaves the receiver unregistered.
    for (IntentFilter iFilter : action.getIntentFilter()) {
      iFilter.addAction(ATTACHMENT_ITEMS_SELECTED);
      manager.registerReceiver(mBroadcastReceiver, iFilter);
    }
  }

  private View.OnClickListener getAttachmentActionsInDialog() {
    return new View.OnClickListener() {
      // Caches the computed width across clicks of this listener.
      private int mTabletWindowWidth = -1;

      @Override
      public void onClick(View v) {
        // Show dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        View v1 = LayoutInflater.from(getContext()).inflate(R.layout.attachment_action_options_layout, null);
        // Uses the surface color resolved for elevation 8.
        v1.setBackgroundColor(Utility.getTrueSurfaceColor(v1.getContext(), 8));
        builder.setView(v1);
        AlertDialog dialog = builder.create();
        // Kept so onSaveInstanceState can dismiss the dialog.
        mDialogInterface = dialog;
        ListView listView = v1.findViewById(R.id.attachment_action_list);
        listView.setAdapter(getAttachmentActionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int menuPos, long id) {
            if (menuPos == mSeparatorPosition) {
              return;
            }
            // trim attachment position based on seperator if exist.
            int index = mSeparatorPosition >= 0 && menuPos > mSeparatorPosition ?
              menuPos - 1 : menuPos;
            AttachmentAction action = mAttachmentActions.get(index);
            // Tapping an unavailable action keeps the dialog open and does nothing.
            if (!action.isAvailable()) {
              return;
            }
            dialog.dismiss();
            // The receiver is registered before the action starts, so a result that arrives
            // quickly still finds it.
            registerLocalBroadcastListener(action);
            action.action(REQUEST_CODE);
          }
        });

        int windowWidth = mTabletWindowWidth > 0 ? mTabletWindowWidth : findMaxDialogWidth();
        mTabletWindowWidth = windowWidth;
        int[] viewGlobalLocation = new int[2];
        mAttachmentAddBtn.getLocationOnScreen(viewGlobalLocation);
        // Moves the anchor point up by half the add button's height.
        viewGlobalLocation[1] += -mAttachmentAddBtn.getHeight() / 2;

        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
          WindowManager.LayoutParams wlp = window.getAttributes();

          int width = findMaxDialogWidth();
          // Aligns the dialog's right edge with the button's right edge. For example, a button at
          // x 900 and 100 wide with a 300-wide dialog gives x 700, whose right edge 1000 equals
          // 900 plus 100.
          viewGlobalLocation[0] = viewGlobalLocation[0] - width + mAttachmentAddBtn.getWidth();
          // TOP and START gravity makes wlp.x and wlp.y absolute offsets from the top-left instead
          // of offsets from the center.
          wlp.gravity = Gravity.TOP | Gravity.START;
          wlp.x = viewGlobalLocation[0];
          wlp.y = viewGlobalLocation[1];

          window.setAttributes(wlp);
          // The screen behind the anchored menu is not dimmed.
          window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
          window.setLayout(width, wlp.height);
        }
      }
    };
  }

  /**
   * Estimates the dialog width from the widest action title. Each title is measured in one
   * reusable item view, padding is added on both sides, and the result is rounded up to a multiple
   * of a snap interval and capped at the cell's width.
   */
  private int findMaxDialogWidth() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.attachment_options_dialog_item_layout, null);
    TextView textView = view.findViewById(R.id.attachment_action_title);
    int maxWidth = -1;
    for (AttachmentAction action : mAttachmentActions) {
      textView.setText(action.getTitle());
      // Measure specs of 0 mean UNSPECIFIED, so each row reports its natural width.
      view.measure(0, 0);
      maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
    }
    maxWidth +=
      2 * (int) getResources().getDimension(R.dimen.key_line_16dp);
    int snapInterval =
      (int) getResources().getDimension(R.dimen.attachment_options_factor);
    // Rounds up by one interval when the remainder is under half an interval, otherwise by two.
    // For example, with a 56 px interval, 250 px (remainder 26) gives 5 times 56, which is 280;
    // 270 px (remainder 46) gives 6 times 56, which is 336.
    int noOfCol = maxWidth % snapInterval < snapInterval / 2 ? 1 : 2;
    // Capped at the cell's own width, so a cell that has not been laid out yet gives 0.
    return Math.min((maxWidth / snapInterval + noOfCol) * snapInterval, getWidth());
  }

  private View.OnClickListener getAttachmentActionsInBottomSheet() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Show dialog
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.attachment_action_options_layout, null);

        ListView listView = view1.findViewById(R.id.attachment_action_list);
        listView.setAdapter(getAttachmentActionAdapter());
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view1);
        // Kept so onSaveInstanceState can dismiss the sheet.
        mDialogInterface = dialog;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int menuPos, long id) {
            if (menuPos == mSeparatorPosition) {
              return;
            }
            // Same row-to-action mapping as the dialog: rows after the separator are shifted back
            // by one.
            int index = mSeparatorPosition >= 0 && menuPos > mSeparatorPosition ?
              menuPos - 1 : menuPos;

            AttachmentAction action = mAttachmentActions.get(index);
            if (!action.isAvailable()) {
              return;
            }
            dialog.dismiss();
            registerLocalBroadcastListener(action);
            action.action(REQUEST_CODE);
          }
        });

        // Reports the action count as the collection's row count, so accessibility services do not
        // count the separator as an item. The other collection properties are copied from the
        // default.
        ViewCompat.setAccessibilityDelegate(listView, new AccessibilityDelegateCompat() {
          @Override
          public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            AccessibilityNodeInfoCompat.CollectionInfoCompat collectionInfo = info.getCollectionInfo();
            info.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(mAttachmentActions.size(),
              collectionInfo.getColumnCount(), collectionInfo.isHierarchical(), collectionInfo.getSelectionMode()));
          }
        });
        dialog.show();
      }
    };
  }

  private RecyclerView.OnScrollListener getScrollBoundaryAnimator() {
    return new RecyclerView.OnScrollListener() {
      // The opaque background used while content scrolls under the header. The flat drawable is
      // used when it does not.
      ColorDrawable elevated = new ColorDrawable(
        MaterialColors.getColor(
          getContext(), R.attr.sap_fiori_color_s0, getContext().getResources().getColor(R.color.
          sap_ui_list_background, null)
        )
      );
      ColorDrawable flat = new ColorDrawable(android.R.color.transparent);

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Both manager types expose findFirstVisibleItemPosition. Any other manager leaves
        // NO_POSITION, and nothing changes.
        int firstPosition = RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
          GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
          firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (lm instanceof LinearLayoutManager) {
          LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
          firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }

        if (firstPosition == 0) {
          // Only when the first visible item is adapter position 0 is it checked. If it is not
          // completely visible, content has scrolled under the header, so the header is raised;
          // when it is fully visible, the header is flat again. Past position 0 the last state
          // stays.
          if (!lm.isViewPartiallyVisible(recyclerView.getChildAt(firstPosition), true, true)) {
            mAttachmentHeader.setElevation(2);
            mAttachmentHeader.setBackground(elevated);
          } else {
            mAttachmentHeader.setElevation(0);
            mAttachmentHeader.setBackground(flat);
          }
        }
      }
    };
  }

  /**
   * Returns an immutable list of {@link AttachmentAction}s.
   */
  public List<AttachmentAction> getAttachmentActions() {
    // Callers cannot change the actions through this list; use addAttachmentActions and
    // clearAttachmentActions.
    return Collections.unmodifiableList(mAttachmentActions);
  }

  /**
   * Adds the attachment recycle view item decoration that can be used to remove default margin between attachment items.
   *
   * @param attachmentIconDecoration adds a line distinguished pattern across attachment items in grid view.
   */
  public void setAttachmentIconDecoration(RecyclerView.ItemDecoration attachmentIconDecoration) {
    // Each call adds another decoration rather than replacing the last one, so repeated calls
    // stack.
    mAttachmentRecycler.addItemDecoration(attachmentIconDecoration);
  }

  /**
   * Sets the style associated with the attachment title.
   *
   * @param resId Style resource id for the attachment title.
   */
  public void setKeyNameAppearance(int resId) {
    // Applied directly to the key TextView. Unlike setKeyTextAppearance it is not stored, so a
    // later helper-state refresh can overwrite it.
    mKeyTextView.setTextAppearance(resId);
  }

  /**
   * Sets the edit appearance for details of attachments in edit mode.
   */
  public void setAttachmentDetailedEditAppearance(int resId) {
    mAttachmentAdapter.setDetailEditAppearance(resId);
  }

  /**
   * Sets the appearance for details of attachments in uneditable mode.
   */
  public void setAttachmentDetailedAppearance(int resId) {
    mAttachmentAdapter.setDetailAppearance(resId);
  }

  /**
   * Sets the drawable that is used to delete attachments from the attachment item.
   */
  public void setAttachmentRemoveIconDrawable(int resId) {
    mAttachmentAdapter.setRemoveIcon(resId);
  }

  /**
   * Sets the tint color of the remove attachment icon.
   */
  public void setAttachmentRemoveIconTint(int resId) {
    mAttachmentAdapter.setRemoveIconTint(resId);
  }

  /**
   * Sets the tint color of the Remove attachment icon when the icon is disabled.
   */
  public void setAttachmentRemoveIconDisabledTint(int resId) {
    mAttachmentAdapter.setRemoveIconDisabledTint(resId);
  }

  /**
   * Sets the content description for Attachment remove icon.
   *
   * @param cd the content description.
   */
  public void setAttachmentRemoveIconContentDescription(CharSequence cd) {
    mAttachmentAdapter.setRemoveIconContentDescription(cd);
  }

  /**
   * Set the attachment count that determines when to start hiding the newly added attachments.
   */
  public void setAttachmentDisplayLimit(int attachmentsDisplayLimit) {
    // Stores the limit in both the cell and the adapter, turns the limit on, and shows the button
    // only if the current element count exceeds the limit.
    mAttachmentsDisplayLimit = attachmentsDisplayLimit;
    mAttachmentAdapter.setAttachmentsDisplayLimit(attachmentsDisplayLimit);
    setAttachmentsDisplayLimitEnabled(true);
    shouldShowAttachmentsDisplayLimitButton();
  }

  /**
   * Enable/Disable the attachment count that determines when to start hiding the newly added attachments.
   *
   * @param attachmentsDisplayLimitEnabled indicates whether the count is enabled
   */
  public void setAttachmentsDisplayLimitEnabled(boolean attachmentsDisplayLimitEnabled) {
    mAttachmentsDisplayLimitEnabled = attachmentsDisplayLimitEnabled;
    // The adapter keeps its own copy of the flag. The default button handler flips it and then
    // notifies the adapter.
    mAttachmentAdapter.setAttachmentsDisplayLimitEnabled(attachmentsDisplayLimitEnabled);
  }

  /**
   * Sets the attachment display limit button label.
   */
  public void setAttachmentsDisplayLimitButtonText(CharSequence attachmentsDisplayLimitButtonText) {
    mAttachmentsDisplayLimitButtonText = attachmentsDisplayLimitButtonText;
    // A non-null custom label also stops setAttachmentsDisplayLimitButtonLabel from generating
    // one.
    mAttachmentsDisplayLimitButton.setText(attachmentsDisplayLimitButtonText);
  }

  /**
   * Check if attachments display limit button is hidden on click
   */
  public boolean isHideAttachmentsDisplayLimitButtonOnClick() {
    return mHideAttachmentsDisplayLimitButtonOnClick;
  }

  /**
   * Sets whether the attachments display limit button is hidden on click
   */
  public void setHideAttachmentsDisplayLimitButtonOnClick(boolean hideAttachmentsDisplayLimitButtonOnClick) {
    mHideAttachmentsDisplayLimitButtonOnClick = hideAttachmentsDisplayLimitButtonOnClick;
  }

  /**
   * Dynamically change behaviour of onClick of the display limitbutton.
   */
  public void setAttachmentsDisplayLimitButtonOnClickListener(View.OnClickListener listener) {
    // Replaces the default toggle handler. A custom listener must manage the limit state and the
    // button itself.
    mAttachmentsDisplayLimitButton.setOnClickListener(listener);
  }

  /**
   * Add callback to know once the attachment limit is reached.
   */
  public void setAttachmentDisplayLimitListener(
    AttachmentDisplayLimitListener attachmentDisplayLimitListener) {
    // Called after every adapter change. Replacing it drops the default visibility and label
    // refresh unless the new listener does that work.
    mAttachmentDisplayLimitListener = attachmentDisplayLimitListener;
  }

  /**
   * Returns the attachment hint text that is used by the attachment formcell.
   *
   * @return Placeholder text.
   */
  public CharSequence getPlaceholderText() {
    return mPlaceholderTextView.getText();
  }

  /**
   * Sets a hint text to be displayed by the placeholder when there are no attachments.
   *
   * @param text Text to be displayed by the hint TextView.
   */
  public void setPlaceholderText(CharSequence text) {
    mPlaceholderTextView.setText(text);
  }

  /**
   * Sets a style resource to configure the palceholder text view.
   *
   * @param resId style resource for the text style.
   */
  public void setPlaceholderTextAppearance(int resId) {
    mPlaceholderTextView.setTextAppearance(resId);
  }

  /**
   * Sets the color of the hint TextView in the formcell.
   *
   * @param color Attribute/color to determine the color of the placeholder text.
   */
  public void setPlaceholderTextColor(int color) {
    // Sets the color directly as a color value.
    mPlaceholderTextView.setTextColor(color);
  }

  /**
   * Returns the currently initialized hint TextView for the attachments.
   */
  public TextView getPlaceholderTextView() {
    return mPlaceholderTextView;
  }

  @Override
  public CharSequence getHelperText() {
    return mHelperText;
  }

  @Override
  public void setHelperText(CharSequence text) {
    mHelperText = text;
    // The text is set at once and then reassigned in drawableStateChanged, which shows the error
    // text instead when error is enabled.
    mHelperErrorTextView.setText(text);
    drawableStateChanged();
  }

  @Override
  public void setHelperTextAppearance(int resId) {
    mHelperTextAppearance = resId;
    drawableStateChanged();
  }

  @Override
  public boolean isHelperEnabled() {
    return mHelperTextEnabled;
  }

  @Override
  public void setHelperEnabled(boolean enabled) {
    mHelperTextEnabled = enabled;
    drawableStateChanged();
  }

  @Override
  public boolean isErrorEnabled() {
    return mErrorEnabled;
  }

  @Override
  public void setErrorEnabled(boolean enabled) {
    mErrorEnabled = enabled;
    drawableStateChanged();
  }

  @Override
  public TextView getErrorView() {
    // Returns null while error is disabled, even though the shared TextView exists.
    return mErrorEnabled ? mHelperErrorTextView : null;
  }

  @Override
  public CharSequence getError() {
    // While error is disabled this returns null, although the stored text is kept for later.
    return mErrorEnabled ? mErrorText : null;
  }

  @Override
  public void setError(CharSequence error) {
    mErrorText = error;
    mHelperErrorTextView.setText(error);
    drawableStateChanged();
  }

  @Override
  public void setErrorTextAppearance(int resId) {
    mErrorTextAppearance = resId;
    drawableStateChanged();
  }

  /**
   * Set the icon in attachment error field.
   *
   * @param icon icon resource id.
   */
  public void setErrorIcon(int icon) {
    // Takes effect on the next drawableStateChanged, and only when the error text is not empty.
    mErrorIcon = icon;
  }

  /**
   * Set the icon tint in error TextView field.
   *
   * @param tint Attr/Attr resource for error icon tint.
   */
  public void setErrorIconTint(int tint) {
    // Resolved as a theme attribute in drawableStateChanged, falling back to the negative semantic
    // color.
    mErrorIconTint = tint;
  }

  @Override
  public void setIsRequired(boolean required) {
    super.setIsRequired(required);
    // Re-running setKey rebuilds the label content description with or without the required
    // prefix.
    setKey(mKey);
  }

  @Override
  public boolean isRequired() {
    return super.isRequired();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (mErrorEnabled) {
      mHelperErrorTextView.setVisibility(VISIBLE);
      mHelperErrorTextView.setText(mErrorText);
      int color = MaterialColors.getColor(getContext(), R.attr.sap_fiori_color_semantic_negative,
        getContext().getResources().getColor(R.color.sap_ui_negative_semantic_color, getContext().getTheme()));
      // In error state the key text takes the negative semantic color from the theme.
      mKeyTextView.setTextColor(color);
      mHelperErrorTextView.setTextAppearance(mErrorTextAppearance);
      if (isRequired()) {
        setRequiredIndicatorColor(color);
        setKeyContentDescription(mKey);
      }
      // The icon is added only when there is error text, so an empty error shows no icon.
      if (!TextUtils.isEmpty(mErrorText)) {
        Drawable imgError = getContext().getResources().getDrawable(mErrorIcon, getContext().getTheme());
        int iconTint = MaterialColors.getColor(getContext(), mErrorIconTint,
          getContext().getResources().getColor(R.color.sap_ui_negative_semantic_color, getContext().getTheme()));
        int size = getContext().getResources()
          .getDimensionPixelSize(R.dimen.generic_list_picker_helper_error_icon_size);
        // The drawable gets explicit square bounds because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, does not size it.
        imgError.setBounds(0, 0, size, size);
        mHelperErrorTextView.setCompoundDrawables(imgError, null, null, null);
        mHelperErrorTextView.setCompoundDrawableTintList(ColorStateList.valueOf(iconTint));
        mHelperErrorTextView.setCompoundDrawablePadding(
          getContext().getResources().getDimensionPixelSize(R.dimen.generic_list_picker_helper_error_icon_padding));
      }
    } else if (mHelperTextEnabled) {
      mHelperErrorTextView.setVisibility(VISIBLE);
      mHelperErrorTextView.setText(mHelperText);
      // Reapplying the key appearance here restores the key color after an earlier error state.
      mKeyTextView.setTextAppearance(mKeyTextAppearance);
      mHelperErrorTextView.setTextAppearance(mHelperTextAppearance);
      // Removes any error icon left from an earlier error state.
      mHelperErrorTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      if (isRequired()) {
        setRequiredIndicatorColor(mRequiredIndicatorColor);
        setKeyContentDescription(mKey);
      }
    } else {
      mHelperErrorTextView.setVisibility(GONE);
    }
  }

  private void setKeyContentDescription(CharSequence key) {
    StringBuilder contentDesc = new StringBuilder();
    // The required text is placed before the key, so screen readers announce it first. A null key
    // appends the text "null", following StringBuilder rules.
    if (isRequired()) {
      contentDesc.append(getContext().getString(R.string.simple_property_form_cell_required));
    }
    contentDesc.append(key);
    setLabelContentDescription(contentDesc);
  }

  private void determineHintTextVisibility() {
    // if no attachments, show placeholder text.
    if (mAttachmentAdapter.getItemCount() == 0) {
      mPlaceholderTextView.setVisibility(View.VISIBLE);
      setHintTypeface();
    } else {
      mPlaceholderTextView.setVisibility(View.GONE);
    }
  }

  private void setHintTypeface() {
    TypedValue tv = new TypedValue();
    Typeface typeface;
    // Uses the theme's font family if one resolves; otherwise the bundled font resource.
    if (getContext().getTheme().resolveAttribute(android.R.attr.fontFamily, tv, true)) {
      typeface = ResourcesCompat.getFont(getContext(), tv.resourceId);
    } else {
      typeface = ResourcesCompat.getFont(getContext(), R.font.fiori72);
    }
    if (mItalicizeHintText != 0) {
      mPlaceholderTextView.setTypeface(typeface, Typeface.ITALIC);
    } else {
      mPlaceholderTextView.setTypeface(typeface, Typeface.NORMAL);
    }
  }

  private void shouldShowAttachmentsDisplayLimitButton() {
    // The button shows only while the limit is enabled and the element count is greater than the
    // limit. For example, a limit of 3 with 5 elements shows it, and a limit of 3 with 3 elements
    // hides it.
    if (mAttachmentsDisplayLimitEnabled &&
      mAttachmentsDisplayLimit < mAttachmentAdapter.getElements().size()) {
      mAttachmentsDisplayLimitButton.setVisibility(View.VISIBLE);
    } else {
      mAttachmentsDisplayLimitButton.setVisibility(View.GONE);
    }
  }

  private void attachmentsDisplayLimitButtonLabelListener() {
    shouldShowAttachmentsDisplayLimitButton();
    setAttachmentsDisplayLimitButtonLabel();
  }

  private void setAttachmentsDisplayLimitButtonLabel() {
    // A custom label always wins. Otherwise the label is the see-all text with the total count,
    // unless the button stays visible on click and the limit is currently off, in which case it is
    // the see-less text.
    CharSequence label = mAttachmentsDisplayLimitButtonText;
    if (label == null) {
      if (mHideAttachmentsDisplayLimitButtonOnClick) {
        label = String.format(getContext().getString(R.string.attachment_see_all),
          mAttachmentAdapter.getElements().size());
      } else {
        if (mAttachmentAdapter.isAttachmentsDisplayLimitEnabled()) {
          label = String.format(getContext().getString(R.string.attachment_see_all),
            mAttachmentAdapter.getElements().size());
        } else {
          label = getContext().getResources().getString(R.string.attachment_see_less);
        }
      }
    }
    mAttachmentsDisplayLimitButton.setText(label);
  }

  private View.OnClickListener getDefaultAttachmentsDisplayLimitButtonOnClickListener() {
    return view -> {
      // Toggles the limit. notifyDataSetChanged then makes the adapter re-evaluate which items it
      // shows and runs the data observer, which calls the limit listener.
      setAttachmentsDisplayLimitEnabled(!mAttachmentsDisplayLimitEnabled);
      mAttachmentAdapter.notifyDataSetChanged();
      if (mHideAttachmentsDisplayLimitButtonOnClick) {
        mAttachmentsDisplayLimitButton.setVisibility(View.GONE);
      } else {
        setAttachmentsDisplayLimitButtonLabel();
      }
    };
  }

  /**
   * Turns touch events on the recycler into tap, long-press and delete callbacks. The gesture
   * detection comes from FioriItemTouchListener.
   */
  private static class AttachmentTouchListener extends FioriItemTouchListener {
    private AttachmentAdapter mAttachmentAdapter;
    private AttachmentItemClickListener mAttachmentItemClickListener;

    AttachmentTouchListener(RecyclerView recyclerView, AttachmentAdapter adapter,
                            AttachmentItemClickListener listener) {
      super(recyclerView, listener);
      mAttachmentAdapter = adapter;
      mAttachmentItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      View childView = rv.findChildViewUnder(e.getX(), e.getY());
      // Acts only when a child is under the touch point and the gesture detector reports the event
      // as consumed.
      if (childView != null && mAttachmentItemClickListener != null && mGestureDetector.onTouchEvent(e)) {
        int position = rv.getChildAdapterPosition(childView);
        // The delete hit test uses raw screen coordinates, because isClickedOnDelete compares them
        // against the icon's on-screen location.
        if (isClickedOnDelete((ViewGroup) childView, e.getRawX(), e.getRawY())) {
          // A delete tap removes the item only if its remove button is enabled and no progress bar
          // is showing. Otherwise the tap is dropped and not treated as a normal click.
          if ((mAttachmentAdapter.getElements().get(position)).isRemoveButtonEnabled()
            && !(mAttachmentAdapter.getElements().get(position)).isProgressBarVisible()
          ) {
            mAttachmentItemClickListener.onClickDelete(mAttachmentAdapter.remove(position));
          }
        } else {
          mAttachmentItemClickListener.onClick(childView, rv.getChildAdapterPosition(childView));
        }
      }
      // Always returns false, so the RecyclerView and its children keep receiving the touch stream
      // for scrolling.
      return false;
    }

    private boolean isClickedOnDelete(ViewGroup vg, float x, float y) {
      // Items without a remove icon, such as items not in edit layout, never count as delete taps.
      View delIcon = vg.findViewById(R.id.remove_btn_icon);
      if (delIcon != null) {
        int[] location = new int[2];
        delIcon.getLocationOnScreen(location);
        // Builds the icon's on-screen rectangle. For example, an icon at 100,200 sized 48 by 48
        // accepts raw points from 100,200 up to 147,247.
        Rect rDelBtnRegion = new Rect(location[0], location[1],
          location[0] + delIcon.getWidth(), location[1] + delIcon.getHeight());
        return rDelBtnRegion.contains((int) x, (int) y);
      }
      return false;
    }
  }

  private List<Attachment> convertUriToAttachment(List<Uri> media) {
    ContentResolver cR = mActivity.getContentResolver();
    // Both columns are requested, but only DISPLAY_NAME is read.
    String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
    List<Attachment> attachments = new ArrayList<>();
    Cursor cursor = null;
    for (Uri m : media) {
      Attachment attachment = new Attachment(m);
      cursor = cR.query(m, projection, null, null, null);
      // A null cursor or an empty result gives an empty display name instead of leaving it unset.
      if (cursor != null && cursor.moveToFirst()) {
        attachment.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
      } else {
        attachment.setDisplayName("");
      }
      if (cursor != null) {
        // Closed within each iteration, so at most one cursor is open at a time.
        cursor.close();
      }
      attachments.add(attachment);
    }
    findMimeType(attachments);
    return attachments;
  }

  private void findMimeType(List<Attachment> attachments) {
    ContentResolver cR = mActivity.getContentResolver();
    for (Attachment attachment : attachments) {
      // The MIME type comes from the attachment itself first, then from the content resolver, and
      // finally from the file extension of the URI path.
      String mime = attachment.getMimeType() == null ?
        cR.getType(attachment.getUri()) : attachment.getMimeType();
      if (mime == null) {
        mime = predictMimeType(attachment.getUri().getPath());
      }
      // Only attachments without a thumbnail and with thumbnail resource -1 get an icon or
      // thumbnail chosen here. Attachments that already have one keep it, and their MIME type is
      // not stored.
      if (attachment.getThumbnail() == null && attachment.getThumbnailRes() == -1) {
        if (mime == null) {
          attachment.setIcon(R.drawable.ic_sap_icon_sys_help);
        } else if (mime.contains("image") || mime.contains("video")) {
          // Images and videos use their own URI as the thumbnail instead of a type icon.
          attachment.setThumbnail(attachment.getUri());
        } else if (mime.contains("audio")) {
          attachment.setIcon(R.drawable.ic_sap_icon_attachment_audio);
        } else if (mime.contains("csv") || mime.contains("comma-separated-values")) {
          attachment.setIcon(R.drawable.ic_sap_icon_document_csv);
        } else if (mime.contains("presentation") || mime.contains("slideshow") || mime.contains("powerpoint") || mime.contains("PPS")) {
          attachment.setIcon(R.drawable.ic_sap_icon_ppt_attachment);
        } else if (mime.contains("pdf")) {
          attachment.setIcon(R.drawable.ic_sap_icon_pdf_attachment);
        } else if (mime.contains("excel") || mime.contains("xls") || mime.contains("xmlw")) {
          attachment.setIcon(R.drawable.ic_sap_icon_excel_attachment);
        } else if (mime.contains("txt") || mime.contains("document") || mime.contains("doc") || mime.contains("text")) {
          attachment.setIcon(R.drawable.ic_sap_icon_attachment_text);
        } else {
          attachment.setIcon(R.drawable.ic_sap_icon_sys_help);
        }
        // Stores the resolved type so later calls use it before querying the resolver again.
        if (mime != null) {
          attachment.setMimeType(mime);
        }
      }
    }
  }

  private String predictMimeType(String url) {
    if (url == null) {
      return null;
    }
    // MimeTypeMap works on a URL-style string, so the extension is taken from the path's last
    // segment.
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension == null) {
      return null;
    }
    MimeTypeMap mime = MimeTypeMap.getSingleton();
    return mime.getMimeTypeFromExtension(extension);
  }


  /**
   * Sets the horizontal margins for the current window width class. The key label, placeholder and
   * helper text share one start margin, and the add button gets a separate end margin for compact,
   * medium and expanded widths.
   */
  private void adjustMargins() {
    Context context = getContext();

    // default
    int keyTextStartMarginBasedOnWindowWidthSize = Utility.getHorizontalMarginBasedOnWindowWidthSize(context);

    /* attachment label margins */
    int endMarginAttachmentLabel = (int) context.getResources().getDimension(R.dimen.attachment_label_end_margin);
    /* attachment hint text margins */
    int attachmentPlaceholderTopMargin = (int) context.getResources().getDimension(R.dimen.attachment_placeholder_top_margin);

    int endMarginAddButtonCompactWindow = (int) context.getResources().getDimension(R.dimen.attachment_add_button_end_margin_compact);
    int endMarginAddButtonMediumWindow = (int) context.getResources().getDimension(R.dimen.attachment_add_button_end_margin_medium);
    int endMarginAddButtonExpandedWindow = (int) context.getResources().getDimension(R.dimen.attachment_add_button_end_margin_expanded);
    // Add button end margin for compact, medium and expanded window widths
    Utility.WindowWidthSizeHorizontalMargin margins = new Utility.WindowWidthSizeHorizontalMargin(context);
    margins.setCompactWidthHorizontalMargin(endMarginAddButtonCompactWindow);
    margins.setMediumWindowWidthSizeHorizontalMargin(endMarginAddButtonMediumWindow);
    margins.setExpandedWindowWidthSizeHorizontalMargin(endMarginAddButtonExpandedWindow);
    int endMarginAddButton = Utility.getHorizontalMarginBasedOnWindowWidthSize(context, margins);

    ConstraintLayout constraintLayout = findViewById(R.id.attachmentHeader);
    // The constraints are cloned from the inflated header, so only the connections set below
    // change; the rest stay as in the layout.
    ConstraintSet set = new ConstraintSet();
    set.clone(constraintLayout);

    //SetHorizontal alongwith setBias to 0 will make sure there is enough space and margins are always set to begin with
    /*Adjust the attachment label margins */
    set.connect(R.id.keyLabel, ConstraintSet.START, R.id.attachmentHeader, ConstraintSet.START, keyTextStartMarginBasedOnWindowWidthSize);
    set.connect(R.id.keyLabel, ConstraintSet.TOP, R.id.attachmentHeader, ConstraintSet.TOP, 0);
    set.connect(R.id.keyLabel, ConstraintSet.BOTTOM, R.id.attachmentHeader, ConstraintSet.BOTTOM, 0);
    set.connect(R.id.keyLabel, ConstraintSet.END, R.id.attachment_add_btn, ConstraintSet.START, endMarginAttachmentLabel);
    // A horizontal bias of 0 keeps the label at its start margin when the space between it and the
    // add button is larger than the label.
    set.setHorizontalBias(R.id.keyLabel, 0.0f);

    /*Adjust the attachment add button margins */
    set.connect(R.id.attachment_add_btn, ConstraintSet.END, R.id.attachmentHeader, ConstraintSet.END, endMarginAddButton);
    set.connect(R.id.attachment_add_btn, ConstraintSet.TOP, R.id.attachmentHeader, ConstraintSet.TOP, 0);
    set.connect(R.id.attachment_add_btn, ConstraintSet.BOTTOM, R.id.attachmentHeader, ConstraintSet.BOTTOM, 0);
    // A vertical bias of 0 pins the add button to the top of the header instead of centering it.
    set.setVerticalBias(R.id.attachment_add_btn, 0.0f);

    /*Adjust the hint text placeholder margins */
    set.connect(R.id.attachment_placeholder_text, ConstraintSet.START, R.id.attachmentHeader, ConstraintSet.START, keyTextStartMarginBasedOnWindowWidthSize);
    // The placeholder sits below the key label and ends before the add button, like the label.
    set.connect(R.id.attachment_placeholder_text, ConstraintSet.TOP, R.id.keyLabel, ConstraintSet.BOTTOM, attachmentPlaceholderTopMargin);
    set.connect(R.id.attachment_placeholder_text, ConstraintSet.END, R.id.attachment_add_btn, ConstraintSet.START, endMarginAttachmentLabel);
    set.setHorizontalBias(R.id.attachment_placeholder_text, 0.0f);

    // Applying the set replaces the header children's constraints with the cloned and adjusted
    // ones.
    set.applyTo(constraintLayout);

    /*Adjust the helper text and error text margins*/
    TextView helperTextView = findViewById(R.id.attachment_helper_error_text);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) helperTextView.getLayoutParams();
    // The helper and error text sits outside the header, so it is aligned with the label through
    // its LinearLayout margin.
    layoutParams.leftMargin = keyTextStartMarginBasedOnWindowWidthSize;
    helperTextView.setLayoutParams(layoutParams);
  }

  /**
   * A receiver tied to one attachment action. Subclasses handle the intent in execute.
   */
  public abstract static class AttachmentBroadcastReceiver extends BroadcastReceiver {
    AttachmentAction mAttachmentAction;

    public AttachmentBroadcastReceiver(AttachmentAction action) {
      super();
      mAttachmentAction = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      execute(intent);
      // Unregistering after every delivery makes each receiver fire once. Because one receiver may
      // be registered under several filters, this removes all of its registrations.
      LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    protected abstract void execute(Intent intent);
  }
}
