package com.sap.cloud.mobile.fiori.formcell;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A form cell that displays a generic {@link List} of items, which can be removed or selected by a user upon
 * user tapping. Application shall implement a subclass of {@link ListFormCellFilterActivity} to define
 * the logic to select a part of elements and display the selected elements in the {@link ListPickerFormCell}.
 *
 * @param <V> The type of the view displayed in the list of {@link ListFormCellFilterActivity}.
 */
@Deprecated
public class ListPickerFormCell<V extends View> extends FormCellMetadataLayout implements FormCell<List<Integer>>,
		SupportsKey, InlineValidation {

	private static Logger sLogger = LoggerFactory.getLogger(ListPickerFormCell.class);

	static final String ALL_ITEM_LABEL = "LABEL_FOR_ALL_ITEM";
	static final String SELECTED_ITEM_LABEL = "LABEL_FOR_SELECTED_ITEM";
	static final String SELECTED_POS_OR_IDS = "IDS_FOR_SELECTED_ITEM";
	static final String SINGLE_SELECT_ON = "isSingleSelectOnly";
	static final String SHOW_SELECTED = "SHOW_SELECTED_ITEM_SECTION";
	static final String SELECTOR_ON_START = "isSelectorOnStart";
	static final String BIND_VIEW_BY_ID = "LISTPICKER_USE_ID";

	/**
	 * Passed to startActivityForResult; the selection itself comes back through a local broadcast
	 * rather than through the activity result.
	 */
	private static int REQUEST_CODE = 10;                   // Request code for sending extra to named activity.
	private CharSequence mAllItemLabel;
	private CharSequence mSelectedItemLabel;
	private ListFormCellFilterActivity<V, ?> mListFormCellFilterActivity;
	private List<Integer> mSelectedPosOrIds;
	private FormCell.CellValueChangeListener<List<Integer>> mListCellValueChangeListener;
	private boolean isSingleSelectOn; // If only one item can be selected.
	private boolean mSelectorOnStart = true;
	private boolean mShowSelected = true;
	private boolean mBindViewById = false;
	private TextView mSelectedText;
	private String mActivityTitle;

	public ListPickerFormCell(Context context) {
		this(context, null);
	}

	public ListPickerFormCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLabelEnabled(true);

		mAllItemLabel = getResources().getString(R.string.filter_all_items);
		mSelectedItemLabel = getResources().getString(R.string.filter_selected_items);

		initialize();
		// Attributes are applied after initialize, because setters such as setDisplayValue and
		// setSelectIconDrawable need the inflated child views.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenericListPickerFormCell, 0, 0);
		int N = typedArray.getIndexCount();

		for (int i = 0; i < N; ++i) {
			int attr = typedArray.getIndex(i);
			if (attr == R.styleable.GenericListPickerFormCell_key) {
				setKey(typedArray.getString(R.styleable.GenericListPickerFormCell_key));
			} else if (attr == R.styleable.GenericListPickerFormCell_value) {
				int valueResourceId = typedArray.getResourceId(R.styleable.GenericListPickerFormCell_value, 0);
				// A value attribute that is not a resource reference yields 0 and is rejected,
				// since the value must name an integer array.
				if (valueResourceId == 0) {
					throw new IllegalArgumentException("ListPickerFormCell: error - XMl attribute value does not " +
							"correspond to integer array list");
				}
				int[] keys = typedArray.getResources().getIntArray(valueResourceId);
				List<Integer> key = new ArrayList<>();
				for (int anArray : keys) {
					key.add(anArray);
				}
				setValue(key);
			} else if (attr == R.styleable.GenericListPickerFormCell_displayValue) {
				setDisplayValue(typedArray.getString(R.styleable.GenericListPickerFormCell_displayValue));
			} else if (attr == R.styleable.GenericListPickerFormCell_activityTitle) {
				setActivityTitle(typedArray.getString(R.styleable.GenericListPickerFormCell_activityTitle));
			} else if (attr == R.styleable.GenericListPickerFormCell_isEditable) {
				setEditable(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_isEditable, true));
			} else if (attr == R.styleable.GenericListPickerFormCell_showSelected) {
				setShowSelected(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_showSelected, true));
			} else if (attr == R.styleable.GenericListPickerFormCell_displayValueTextAppearance) {
				setDisplayValueTextAppearance(typedArray.getResourceId(R.styleable.GenericListPickerFormCell_displayValueTextAppearance,
						R.style.TextAppearance_Fiori_Body1));
			} else if (attr == R.styleable.GenericListPickerFormCell_selectIcon) {
				setSelectIconDrawable(typedArray.getResourceId(R.styleable.GenericListPickerFormCell_selectIcon, 0));
			} else if (attr == R.styleable.GenericListPickerFormCell_bindViewById) {
				bindViewById(typedArray.getBoolean(R.styleable.GenericListPickerFormCell_bindViewById, false));
			}
		}
		typedArray.recycle();
		adjustMargins();
		// Taps are handed to the gesture detector, whose handlers always report the event as
		// consumed.
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	});

	private void initialize() {

		LayoutInflater.from(getContext()).inflate(R.layout.fuilistpicker, this);
		mSelectedText = findViewById(R.id.selectedItem);

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A filter activity instance must be set with setListFormCellFilterActivity before
				// the first click; only its class is used to build the intent, and saveItems is
				// called on it to add the list data.
				Intent intent = new Intent(getContext(), mListFormCellFilterActivity.getClass());
				mListFormCellFilterActivity.saveItems(intent);
				// getValue copies the selection into a new ArrayList, which makes this cast hold;
				// it is empty if no value was ever set.
				intent.putIntegerArrayListExtra(SELECTED_POS_OR_IDS, (ArrayList<Integer>) getValue());
				intent.putExtra(SINGLE_SELECT_ON, isSingleSelectOn);
				intent.putExtra(SELECTOR_ON_START, mSelectorOnStart);
				intent.putExtra(SHOW_SELECTED, mShowSelected);
				intent.putExtra(ALL_ITEM_LABEL, mAllItemLabel);
				intent.putExtra(SELECTED_ITEM_LABEL, mSelectedItemLabel);
				intent.putExtra(BIND_VIEW_BY_ID, mBindViewById);
				if (mActivityTitle != null) {
					// The extra key is the resource id turned into a decimal string, not the text
					// of the string resource.
					intent.putExtra(String.valueOf(R.string.list_picker_activity_title), mActivityTitle);
				}

				// A new receiver is registered on every click and mReceiver keeps only the latest
				// one; the previous one is unregistered first, and each unregisters itself after a
				// broadcast that carries extras arrives or when the cell is detached.
				if (mReceiver != null) {
					LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
				}
				LocalBroadcastManager.getInstance(getContext()).registerReceiver(
							mReceiver = new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									// Ignores any intent whose action is not
									// ACTION_ITEMS_SELECTED.
									if (!ListFormCellFilterActivity.ACTION_ITEMS_SELECTED.equals(intent.getAction())) {
										return;
									}
									if ( intent.getExtras() != null) {
										final ArrayList<Integer> results = intent.getIntegerArrayListExtra(SELECTED_POS_OR_IDS);
										notifyCellValueChanged(results);
										LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
									}
								}
					}, new IntentFilter(ListFormCellFilterActivity.ACTION_ITEMS_SELECTED)
				);
				((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
			}
		});
		this.setClickable(true);
	}

	@Override
	public List<Integer> getValue() {
		// Returns a copy, so callers cannot change the stored selection through it; empty if
		// setValue has never run.
		if (mSelectedPosOrIds == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(mSelectedPosOrIds);
	}

	@Override
	public void setValue(List<Integer> value) {
		// The existing list is reused and emptied, and a null value leaves an empty selection.
		if (mSelectedPosOrIds == null) {
			mSelectedPosOrIds = new ArrayList<>();
		} else {
			mSelectedPosOrIds.clear();
		}
		if (value != null) {
			mSelectedPosOrIds.addAll(value);
		}
	}

	@Override
	public CellValueChangeListener<List<Integer>> getCellValueChangeListener() {
		return mListCellValueChangeListener;
	}

	@Override
	public void setCellValueChangeListener(CellValueChangeListener<List<Integer>> listener) {
		mListCellValueChangeListener = listener;
	}

	@Override
	public int getCellType() {
		return WidgetType.LISTPICKER.ordinal();
	}

	/**
	 * Enable a list picker to use the value of a field as the identifier for the corresponding item when this API
	 * is enabled. Otherwise, the position of the item in the list picker will be used as its identifier.
	 *
	 * <p> The default id is the position of an object.
	 *
	 * <p> Caution: it is not recommended to use an actual object id without a full consideration of when updating
	 * the list, some object may change its position in the list.
	 * @param state when it is true, the value of the item is used as its identifier
	 */
	public void bindViewById(boolean state) {
		mBindViewById = state;
	}

	@Override
	public boolean isEditable() {
		return isEnabled();
	}

	@Override
	public void setEditable(boolean editable) {
		setEnabled(editable);
	}

	@Override
	public CharSequence getError() {
		return super.getError();
	}

	@Override
	public void setError(CharSequence charSequence) {
		super.setError(charSequence);
	}

	@Override
	public void setErrorTextAppearance(int resId) {
		super.setErrorTextAppearance(resId);
	}

	@Override
	public boolean isErrorEnabled() {
		return super.isErrorEnabled();
	}

	@Override
	public void setErrorEnabled(boolean enableStatus) {
		super.setErrorEnabled(enableStatus);
	}

	@Override
	public TextView getErrorView() {
		// The status view doubles as the error view and is returned only while errors are enabled.
		return isErrorEnabled() ? mStatusView : null;
	}

	@Override
	public CharSequence getKey() {
		return getLabel();
	}

	@Override
	public void setKey(CharSequence key) {
		setLabel(key);
	}

	@Override
	public void setKeyTextAppearance(int resId) {
		setLabelTextAppearance(resId);
	}

	public CharSequence getDisplayValue() {
		return mSelectedText.getText();
	}

	public void setDisplayValue(CharSequence value) {
		mSelectedText.setText(value);
	}

	/**
	 * Get the filter activity associated with this {@link ListPickerFormCell}.
	 *
	 * @return an {@link ListFormCellFilterActivity} instance.
	 */
	public ListFormCellFilterActivity getListFormCellFilterActivity() {
		return mListFormCellFilterActivity;
	}

	public void setListFormCellFilterActivity(ListFormCellFilterActivity<V, ?> filter) {
		mListFormCellFilterActivity = filter;
	}

	public String getActivityTitle() {
		return mActivityTitle;
	}

	/**
	 * Set the title of the activity to be launched by this list picker.
	 * @param activityTitle is a title string for the filter activity.
	 */
	public void setActivityTitle(String activityTitle) {
		mActivityTitle = activityTitle;
	}

	public TextView getKeyLabel() {
		return mLabelTextView;
	}

	public TextView getValueTextFieldView() {
		return mSelectedText;
	}

	/**
	 * Save the state of this {@link ListPickerFormCell} instance.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		// Stores a reference to the list, not a copy; it is written to the parcel when the state
		// is serialized.
		savedState.value = mSelectedPosOrIds;
		savedState.valueTextField = this.getDisplayValue();
		return savedState;
	}

	/**
	 * Restore the state of this {@link ListPickerFormCell} instance.
	 *
	 * @param state The saved state.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state was produced by onSaveInstanceState above; any other Parcelable makes
		// the cast throw.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		setValue(savedState.value);
		setDisplayValue(savedState.valueTextField);
	}

	public boolean isSingleSelectOn() {
		return isSingleSelectOn;
	}

	public void setSingleSelectOn(boolean singleSelectOn) {
		this.isSingleSelectOn = singleSelectOn;
	}

	public void setSelectorOnStart(boolean selectorOnStart) {
		this.mSelectorOnStart = selectorOnStart;
	}

	public void setShowSelected(boolean showSelected) {
		this.mShowSelected = showSelected;
	}

	public void setAllItemLabel(CharSequence mAllItemLabel) {
		this.mAllItemLabel = mAllItemLabel;
	}

	public void setSelectedItemLabel(CharSequence mSelectedItemLabel) {
		this.mSelectedItemLabel = mSelectedItemLabel;
	}

	private static class SavedState extends View.BaseSavedState {

		List<Integer> value;
		CharSequence valueTextField;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			value = new ArrayList<>();
			in.readList(value, Integer.class.getClassLoader());
			this.valueTextField = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeList(value);
			// A null display text is written as the string "null" and comes back as that text
			// after restore.
			out.writeString(String.valueOf(valueTextField));
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	protected void notifyCellValueChanged(List<Integer> selectedIndices) {
		// Replaces the stored list with the one given rather than copying it, so the caller's list
		// becomes the cell value.
		mSelectedPosOrIds = selectedIndices;
		if (mListCellValueChangeListener != null) {
			mListCellValueChangeListener.cellChangeHandler(selectedIndices);
			// When a listener is set, it supplies the display text; otherwise the values are
			// joined with commas, for example [2, 5, 7] becomes "2,5,7".
			CharSequence changed = mListCellValueChangeListener.updatedDisplayText(selectedIndices);
			setDisplayValue(changed);
		}
		else {
			StringBuilder builder = new StringBuilder();
			for (Integer index : selectedIndices) {
				builder.append(index.intValue()).append(",");
			}
			if (builder.length() > 0) {
				// Drops the trailing comma added after the last value.
				setDisplayValue(builder.subSequence(0, builder.length() - 1));
			}
			else {
				// An empty selection clears the display text.
				setDisplayValue(null);
			}
		}
	}

	private BroadcastReceiver mReceiver;

	@Override
	protected void onDetachedFromWindow() {
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void adjustMargins() {
		int labelMarginTop = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_top);

		if (shouldLayout(mLabelTextView)) {
			LinearLayout.LayoutParams mul = new LinearLayout.LayoutParams(mLabelTextView.getLayoutParams());
			mul.topMargin = labelMarginTop;
			mul.leftMargin = mHorizontalMargin;
			mul.rightMargin = mHorizontalMargin;
			mLabelTextView.setLayoutParams(mul);
		}

		View keyListView = findViewById(R.id.layout);
		boolean showStatusView = shouldLayout(mStatusView);

		if (shouldLayout(keyListView)) {
			LinearLayout.LayoutParams mul = new LinearLayout.LayoutParams(keyListView.getLayoutParams());
			mul.leftMargin = mHorizontalMargin;
			mul.rightMargin = mHorizontalMargin;
			mul.topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
			// When the status view is visible, it supplies the bottom spacing, so the list row
			// gets no bottom margin of its own.
			if (showStatusView) {
				mul.bottomMargin = 0;
			}
			else {
				mul.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_bottom);
			}
			keyListView.setLayoutParams(mul);
		}

		if (showStatusView) {
			LinearLayout.LayoutParams mul = new LinearLayout.LayoutParams(mStatusView.getLayoutParams());
			mul.topMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_margin_4);
			mul.bottomMargin = (int) getResources().getDimension(R.dimen.list_picker_formcell_error_margin_bottom);
			mul.leftMargin = mHorizontalMargin;
			mul.rightMargin = mHorizontalMargin;
			mStatusView.setLayoutParams(mul);
		}
	}

	/**
	 * Set color tint for picker icon in the <code>ListPickerFormCell</code>.
	 *
	 * @param colorStateList ColorStateList object representing color state list for the picker icon.
	 */
	public void setSelectButtonColorTint(ColorStateList colorStateList) {
		ImageButton selectButton = this.findViewById(R.id.list_picker_img_button);
		selectButton.setImageTintList(colorStateList);
	}

	/**
	 * Readjust the margins when the size of the view changes.
	 *
	 * @param w w
	 * @param h h
	 * @param oldw oldw
	 * @param oldh oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Margins depend on which child views are currently laid out, so they are recomputed
		// whenever the size changes.
		adjustMargins();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Set drawable for picker icon in the <code>ListPickerFormCell</code> either by its drawable resource ID or by
	 * passing the drawable resource itself.
	 *
	 * @param drawableRID Resource ID of the drawable for the custom picker icon.
	 */
	public void setSelectIconDrawable(int drawableRID) {
		ImageButton selectButton = this.findViewById(R.id.list_picker_img_button);
		selectButton.setImageResource(drawableRID);

	}

	public void setSelectIconDrawable(Drawable drawableRID) {
		ImageButton selectButton = this.findViewById(R.id.list_picker_img_button);
		selectButton.setImageDrawable(drawableRID);
	}

	/*This function is to catch event if user is touching on field apart from child views */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Taking over both down and up events stops child views from handling taps, so a touch
		// anywhere in the cell reaches this view's own touch and click handling.
		if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Set the text appearance of the display value in the {@link ListPickerFormCell}.
	 *
	 * @param textAppearance textAppearance
	 */
	public void setDisplayValueTextAppearance(int textAppearance) {
		mSelectedText.setTextAppearance(textAppearance);
	}

}
