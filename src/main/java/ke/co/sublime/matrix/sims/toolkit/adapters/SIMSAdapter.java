/*
 * Displays one row per SIMS record with its period, date, score type, assessors, categories,
 * progress and status, read from the list given to the constructor. The list is kept by reference
 * and the adapter has no click or filter handling. Updates show only after the caller changes that
 * list and notifies the adapter.
 */
package ke.co.sublime.matrix.sims.toolkit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.models.SIMS;

public class SIMSAdapter extends RecyclerView.Adapter<SIMSAdapter.MyViewHolder> {

    /**
     * Read by both binding and item count, so its size must match what the RecyclerView was last
     * told.
     */
    private List<SIMS> simsList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView simsPeriod, simsDate, simsScoreType, simsAssessors, simsCategories, simsCompleteness, simsStatus;

        public MyViewHolder(View view) {
            super(view);
            simsPeriod = view.findViewById(R.id.simsPeriod);
            simsDate = view.findViewById(R.id.simsDate);
            simsScoreType = view.findViewById(R.id.simsScoreType);
            simsAssessors = view.findViewById(R.id.simsAssessors);
            simsCategories = view.findViewById(R.id.simsCategories);
            simsCompleteness = view.findViewById(R.id.simsCompleteness);
            simsStatus = view.findViewById(R.id.simsStatus);
        }
    }

    public SIMSAdapter(List<SIMS> simsList) {
        this.simsList = simsList;
    }

    @Override
    public SIMSAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sims_list, parent, false);
        return new SIMSAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SIMSAdapter.MyViewHolder holder, int position) {
        SIMS sims = simsList.get(position);
        holder.simsPeriod.setText(sims.getPeriod());
        holder.simsDate.setText("SIMS Date: " + sims.getSimsDate());
        holder.simsScoreType.setText(sims.getScoreType());
        holder.simsAssessors.setText(sims.getAssessors());
        holder.simsCategories.setText(sims.getCategories());
        // Progress as completed against target; 3 and 10 give "3 of 10".
        holder.simsCompleteness.setText(sims.getCompleted() + " of " + sims.getTarget());
        // Concatenating with an empty string makes the status a String, so the text overload of
        // setText is called.
        holder.simsStatus.setText(sims.getStatus() + "");
    }

    @Override
    public int getItemCount() {
        return simsList.size();
    }
}
