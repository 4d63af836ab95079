package com.sap.cloud.mobile.fiori.formcell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic base class for the activity started by a {@link ListPickerFormCell}. Applications shall provide a subclass extended from
 * this class.
 *
 * @param  <V> The type of the view displayed in the filter activity.
 * @param  <T> The type of the item in the collection backing the filter activity. Usually the type parameter is not
 *             required by the subclass.
 */
@Deprecated
public abstract class ListFormCellFilterActivity<V extends View, T> extends AppCompatActivity {

	private static final Logger sLogger = LoggerFactory.getLogger(ListFormCellFilterActivity.class);

	/**
	 * The android intent action which broadcasts the event that the current filter has been applied.
	 */
	public static final String ACTION_ITEMS_SELECTED = "fiori.list_picker_filter.items_selected";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_fragment_layout);

		final Intent intent = getIntent();
		final boolean isSingleSelectOn = intent.getBooleanExtra(ListPickerFormCell.SINGLE_SELECT_ON, false);

		// Retrieve selected items from the intent that started this activity
		final List<Integer> selectedList = intent.getIntegerArrayListExtra(ListPickerFormCell.SELECTED_POS_OR_IDS);
		// When no selection extra is present, an empty list is used so the adapter always receives
		// a non-null list.
		final List<Integer> mResultSelectedItemList = selectedList == null ? new ArrayList<Integer>() : selectedList;

		// On recreation, such as after rotation, the saved selection replaces whatever the
		// starting intent carried, so choices the user made before the restart are kept.
		if (savedInstanceState != null) {
			// Retrieve selected items from instant save.
			// This is to handle the cases of changing orientation.
			mResultSelectedItemList.clear();
			final List<Integer> capturedSelectedList = savedInstanceState.getIntegerArrayList(ListPickerFormCell.SELECTED_POS_OR_IDS);
			if (capturedSelectedList != null) {
				// In single-select mode only the first saved entry is kept, even if the saved list
				// holds more.
				if (isSingleSelectOn && capturedSelectedList.size() > 0) {
					mResultSelectedItemList.clear();
					mResultSelectedItemList.add(capturedSelectedList.get(0));
				} else {
					// Duplicates are dropped so an id or position appears at most once in the
					// selection.
					for (Integer item : capturedSelectedList) {
						if (!mResultSelectedItemList.contains(item)) {
							mResultSelectedItemList.add(item);
						}
					}
				}
			}
		}


		// The adapter must be configured from the intent before getItems runs and before it is
		// attached to the list, so the first bind already sees the flags and the selection.
		mListFilterViewItemAdapter = new ListFilterViewItemAdapter<>(this);
		mListFilterViewItemAdapter.setPositionsOrIds(mResultSelectedItemList);
		mListFilterViewItemAdapter.setSingleSelectOnly(isSingleSelectOn);
		mListFilterViewItemAdapter.setLeftToRight(intent.getBooleanExtra(ListPickerFormCell.SELECTOR_ON_START, true));
		mListFilterViewItemAdapter.setShowSelected(intent.getBooleanExtra(ListPickerFormCell.SHOW_SELECTED, true));
		mListFilterViewItemAdapter.setAllItemLabel(intent.getCharSequenceExtra(ListPickerFormCell.ALL_ITEM_LABEL));
		mListFilterViewItemAdapter.setSelectedItemLabel(intent.getCharSequenceExtra(ListPickerFormCell.SELECTED_ITEM_LABEL));
		mListFilterViewItemAdapter.setBindViewById(intent.getBooleanExtra(ListPickerFormCell.BIND_VIEW_BY_ID, false));

		// getItems is called only when the intent carries extras; subclasses that read their data
		// there get no call otherwise.
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			getItems(extras);
		}
		setListFormCellItemProvider(mListFilterViewItemAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// Pressing the home (up) button is the only path that reports a selection: it
			// broadcasts the current selections to the form cell and closes the activity. Leaving
			// by other means sends no broadcast.
			case android.R.id.home:
				Intent intent = new Intent(ACTION_ITEMS_SELECTED);
				// The cast relies on getSelections returning an ArrayList, which holds because
				// both getters build a new ArrayList.
				intent.putIntegerArrayListExtra(ListPickerFormCell.SELECTED_POS_OR_IDS, (ArrayList<Integer>) getSelections());
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Retrieve a list of indices corresponding to the selected items in the list.
	 *
	 * @return A <code>List</code> representing indices corresponding to the selected items in the list.
	 */
	public List<Integer> getSelectedIndices() {
		// This only logs the mismatch; the adapter selection is returned either way, so the values
		// may be ids rather than positions.
		if (mListFilterViewItemAdapter.isBindViewById()) {
			sLogger.error("BindViewById is enabled. Use getSelectedIds() instead. This API returns position");
		}
		return new ArrayList<>(mListFilterViewItemAdapter.getSelection());
	}

	/**
	 * Retrieve a list of object IDs corresponding to the selected items in the list.
	 *
	 * @return A <code>List</code> representing the IDs of the objects to be returned.
	 */
	public List<Integer> getSelectedIds() {
		// Like getSelectedIndices, this only logs; the same selection list is returned whichever
		// binding mode is active.
		if (!mListFilterViewItemAdapter.isBindViewById()) {
			sLogger.error("BindViewById is disabled. Use getSelectedIndices() instead. This API returns ids.");
		}
		return new ArrayList<>(mListFilterViewItemAdapter.getSelection());
	}

	/**
	 * This method returns selected indicies or objects ids depending on the list picker setup.
	 * User is expected to handle the difference.
	 *
	 * @return A {@link List} of integers of indices or object IDs.
	 *
	 */
	protected List<Integer> getSelections() {
		// The result holds ids when bind-by-id is on and positions otherwise; callers must know
		// which mode is in use.
		return mListFilterViewItemAdapter.isBindViewById() ? getSelectedIds() : getSelectedIndices();
	}

	/**
	 * Save the items to be displayed in the filter list.
	 *
	 * <p>
	 *      Subclass can call {@link Intent#putExtras(Bundle)} to save the list of items in the filter list.
	 *      The {@link ListPickerFormCell} calls this method on the intent that starts this activity.
	 * <p>
	 *      When getting these items, subclass {@code ListFormCellFilterActivity} shall overrides the
	 *      {@link #getItems(Bundle)} API.
	 *
	 * @param intent The default intent inherited from the switcher activity. Subclass can add additional data to be
	 *               presented on its list.
	 */
	protected void saveItems(Intent intent) {
		// nop
	}

	/**
	 * Called from {@link #onCreate(Bundle)} to initialize the data to be displayed
	 * by the {@code ListFormCellFilterActivity}.
	 *
	 * @param extras {@link Intent#getExtras()}. Can be empty if no data is available for the {@code ListFormCellFilterActivity}.
	 */
	protected void getItems(Bundle extras) {
		// nop
	}

	/**
	 * Called to create a view of the items.
	 * <p>
	 *  Subclass shall customize this function to create a view corresponding to the given {@code viewType}.
	 *
	 * @param viewType A util variable passed in from the system and provides hints for the item type. It can be
	 *                 a view for seperator, header item or other item in the list.
	 * @param parentView The context for the view
	 * @return V The type of the view returned by this function.
	 */
	protected abstract V onCreateView(int viewType, Context parentView);

	/**
	 * Called to bind the item with the view.
	 *
	 * <p>
	 * The method has no side effect during the system interaction. The {@code ListFormCellFilterActivity}
	 * itself will handle the change in selection.
	 *
	 * @param view the view associated with the item.
	 * @param position the position of the item in the filter list.
	 */
	protected abstract void onBindView(V view, int position);

	/**
	 * Called to bind the item at the given position.
	 *
	 * <p>
	 * The method has no side effect during the system interaction. The {@code ListFormCellFilterActivity}
	 * itself will handle the change in selection.
	 *
	 * @param position the position of the item in the filter list.
	 */
	protected void onBindView(int position) {
		// nop;
	}

	/**
	 * Provide a unique id for the item at given position. The id is used in storing and retrieving the selection state.
	 *
	 * <p> Caution: it is not recommended to use an actual object id without a full consideration of when updating
	 * the list, some object may change its position in the list.
	 * @param position the position of the item
	 * @return an integer representing the id of the item in the filter list
	 */
	protected final int getItemIdFromPos(int position) {
		// Throws unless setBindByViewIdBinder has been called with a non-null binder.
		if (mBindByViewIdBinder != null) {
			return mBindByViewIdBinder.getItemId(position);
		}
		else {
			throw new UnsupportedOperationException("getItemIdFromPos must be overridden when bindViewById is enabled.");
		}
	}

	/**
	 *  Get the item view type of the item at the given position.
	 *
	 *  <p> Subclass shall use this method to return the correct type of view based on the position of item. It can be
	 *  a view for separator, for header item, or for an item corresponding to a general content.
	 *
	 * @param position the position of the item in the filter list
	 * @return an integer representing the view type.
	 */
	protected abstract int getItemViewType(int position);

	/**
	 * Get the total number of items in the filter list.
	 *
	 * @return an integer representing the total number of items in the filter list.
	 */
	protected abstract int getItemCount();

	/**
	 * Called internally by the object instance itself to set itself as the controller between
	 * the view and the application data.
	 *
	 * @param viewItemAdapter a customized {@link RecyclerView.Adapter} class.
	 */
	protected void setListFormCellItemProvider(RecyclerView.Adapter viewItemAdapter) {

		// Requires picker_fragment_layout, set in onCreate, to contain a RecyclerView with id
		// filterList; otherwise listView is null here.
		RecyclerView listView = findViewById(R.id.filterList);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
		listView.setLayoutManager(linearLayoutManager);
		listView.setAdapter(viewItemAdapter);
	}

	/**
	 * Notify that the items displayed in the filter list have been changed.
	 * <p>This function shall be invoked by subclass when the data provider update.
	 */
	protected void notifyDataSetChanged() {
		// Guards against calls made before onCreate has created the adapter.
		if (mListFilterViewItemAdapter != null) {
			mListFilterViewItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set the title for the filter activity.
	 *
	 * @param title A UI string displayed in the top controller bar.
	 */
	public void setTitle(@Nonnull String title) {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public boolean isSingleSelectOn() {
		return mListFilterViewItemAdapter.isSingleSelectOnly();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The saved list is read back in onCreate under the same key, so the selection survives
		// configuration changes.
		savedInstanceState.putIntegerArrayList(ListPickerFormCell.SELECTED_POS_OR_IDS,
				(ArrayList<Integer>) getSelections());
	}

	/*
	 * When bindViewById is enabled, user needs to implement this interface.
	 */
	private ListPickerBindByViewIdBinder<V> mBindByViewIdBinder;
	@SuppressWarnings({"WeakerAccess", "unused"})
	public void setBindByViewIdBinder(ListPickerBindByViewIdBinder<V> binder) {
		mBindByViewIdBinder = binder;
	}
	/**
	 * Like getItemIdFromPos, this throws when no binder is set, so bind-by-id mode requires a
	 * binder.
	 */
	protected final void onBindViewWithId(V view, int position) {
		if (mBindByViewIdBinder != null) {
			mBindByViewIdBinder.onBindViewById(view, position);
		}
		else {
			throw new UnsupportedOperationException("getItemIdFromPos must be overridden when bindViewById is enabled.");
		}
	}

	private ListFilterViewItemAdapter<V> mListFilterViewItemAdapter;
}
