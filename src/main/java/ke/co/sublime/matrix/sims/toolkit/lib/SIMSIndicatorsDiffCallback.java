/*
 * Tells DiffUtil how an old and a new list of SIMSIndicators differ, so a list view updates only
 * the rows that changed. Rows are matched by indicator id, and a matched row counts as unchanged
 * when its answered values are equal.
 */
package ke.co.sublime.matrix.sims.toolkit.lib;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.models.SIMSIndicators;

public class SIMSIndicatorsDiffCallback extends DiffUtil.Callback {

    private final List<SIMSIndicators> mOldIndicatorsList;
    private final List<SIMSIndicators> mNewIndicatorsList;

    public SIMSIndicatorsDiffCallback(List<SIMSIndicators> oldIndicatorsList, List<SIMSIndicators> newIndicatorsList) {
        mOldIndicatorsList = oldIndicatorsList;
        mNewIndicatorsList = newIndicatorsList;
    }

    @Override
    public int getOldListSize() {
        return mOldIndicatorsList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewIndicatorsList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final SIMSIndicators oldIndicator = mOldIndicatorsList.get(oldItemPosition);
        final SIMSIndicators newIndicators = mNewIndicatorsList.get(newItemPosition);

        // Matching by id alone means an indicator whose answer changed is reported as changed in
        // place, not removed and inserted again.
        return oldIndicator.getIndicatorId() == newIndicators.getIndicatorId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final SIMSIndicators oldIndicator = mOldIndicatorsList.get(oldItemPosition);
        final SIMSIndicators newIndicators = mNewIndicatorsList.get(newItemPosition);

        // The old item's getAnswered() must not be null, since equals is called on it.
        return oldIndicator.getAnswered().equals(newIndicators.getAnswered());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base class returns null, so a changed row gets no payload and is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
