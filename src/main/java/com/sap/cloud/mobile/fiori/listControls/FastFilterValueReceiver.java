/*
 * Receives fast filter broadcasts and applies them to one FastFilterView. onReceiveIntent accepts
 * only intents with the feedback action and request code, receive reads the option list from the
 * intent, and onReceiveValue merges that list into the view's options and selects it.
 */
package com.sap.cloud.mobile.fiori.listControls;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LifecycleOwner;

import com.sap.cloud.mobile.fiori.common.BroadcastValueReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FastFilterValueReceiver extends BroadcastValueReceiver<List<FastFilterOption>> {

    private FastFilterView mFastFilterView;

    public FastFilterValueReceiver(FastFilterView fastFilterView, LifecycleOwner owner) {
        // requireNonNull makes a null view fail here, before its context is handed to the base
        // class.
        super(Objects.requireNonNull(fastFilterView).getContext(), owner);
        mFastFilterView = fastFilterView;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FeedbackDialogLifecycleObserver.FEEDBACK_BROADCAST_ACTION);
        return filter;
    }

    @Override
    protected void onReceiveValue(List<FastFilterOption> value) {
        // Copied, since the view returns an unmodifiable list and this one is extended below.
        List<FastFilterOption> existingFastFilters = new ArrayList<>(mFastFilterView.getFastFilterOptions());
        Set<String> uniqueExistingOptions = new HashSet<>();
        for (FastFilterOption option : existingFastFilters) {
            uniqueExistingOptions.add(option.getFastFilterLabel());
        }
        List<FastFilterOption> filteredValue = new ArrayList<>();
        Set<String> uniqueReceivedOptions = new HashSet<>();
        for (FastFilterOption option : value) {
            // Only the first option per label is kept. Each kept option is rebuilt with
            // removeOnUncheck true only if its label is new to the view. For existing A, B and
            // received B, C, C, the selection becomes B, kept on uncheck, and C, removed on
            // uncheck.
            if (!uniqueReceivedOptions.contains(option.getFastFilterLabel())) {
                uniqueReceivedOptions.add(option.getFastFilterLabel());
                FastFilterOption fastFilterOption = new FastFilterOption(option.getFastFilterLabel(),
                        option.getFeedbackLabel(), option.isShowChipIcon(),
                        !uniqueExistingOptions.contains(option.getFastFilterLabel()));
                filteredValue.add(fastFilterOption);
                existingFastFilters.add(fastFilterOption);
            }
        }
        // Options go first, since setFastFilterOptions clears the selection. setValue matches by
        // equals, which ignores removeOnUncheck, so the rebuilt B still finds the original B chip.
        mFastFilterView.setFastFilterOptions(existingFastFilters);
        mFastFilterView.setValue(filteredValue);
    }

    @Override
    protected boolean onReceiveIntent(Intent intent) {
        return FeedbackDialogLifecycleObserver.FEEDBACK_BROADCAST_ACTION.equals(intent.getAction())
                && intent.hasExtra(FeedbackDialogLifecycleObserver.FEEDBACK_REQUEST_CODE_KEY)
                && intent.getIntExtra(FeedbackDialogLifecycleObserver.FEEDBACK_REQUEST_CODE_KEY, -1)
                == FeedbackDialogLifecycleObserver.FEEDBACK_REQUEST_CODE;
    }

    @Override
    protected List<FastFilterOption> receive(Intent intent) {
        return intent.getParcelableArrayListExtra(FeedbackDialogLifecycleObserver.FEEDBACK_FILTER_KEY);
    }
}
