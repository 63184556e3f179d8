/*
 * Lists SIMS indicators with code, title and question count, and colors rows by how far they are
 * answered. updateIndicatorsListItems changes the content in place: it diffs the held list against
 * the new one with DiffUtil, refills the held list, then sends the diff's fine-grained
 * notifications rather than redrawing everything. The held list is the one given to the
 * constructor, so that caller's list changes as well.
 */
package ke.co.sublime.matrix.sims.toolkit.adapters;

import android.graphics.Color;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.lib.SIMSIndicatorsDiffCallback;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSIndicators;

public class SIMSIndicatorAdapter extends RecyclerView.Adapter<SIMSIndicatorAdapter.MyViewHolder>{

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView code, title, noOfQuestions;
        private RelativeLayout indicatorLayout;
        private ImageView indicatorImage;

        public MyViewHolder(View view) {
            super(view);

            code = view.findViewById(R.id.code);
            title = view.findViewById(R.id.title);
            noOfQuestions = view.findViewById(R.id.noOfQuestions);
            indicatorLayout = view.findViewById(R.id.indicatorLayout);
            indicatorImage = view.findViewById(R.id.indicatorImage);
        }
    }

    private List<SIMSIndicators> simsIndicatorsList;

    public SIMSIndicatorAdapter(List<SIMSIndicators> simsIndicatorsList) {
        this.simsIndicatorsList = simsIndicatorsList;
    }

    @Override
    public SIMSIndicatorAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sims_indicators_list, parent, false);
        return new SIMSIndicatorAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SIMSIndicatorAdapter.MyViewHolder holder, int position) {
        SIMSIndicators simsIndicator = simsIndicatorsList.get(position);
        holder.code.setText(simsIndicator.getCode());
        holder.title.setText(simsIndicator.getTitle());
        holder.noOfQuestions.setText("Questions #: " + simsIndicator.getNoOfQuestions());
        // The answered state picks the background: 0 is gray, 1 red, 2 yellow and 3 green, each
        // with the same check icon. Any other value matches no case and leaves the row's
        // background and image as they were.
        switch (simsIndicator.getAnswered()){
            case 0:
                holder.indicatorLayout.setBackgroundColor(Color.GRAY);
                holder.indicatorImage.setImageResource(R.drawable.ic_done_black_24dp);
                break;
            case 1:
                holder.indicatorLayout.setBackgroundColor(Color.RED);
                holder.indicatorImage.setImageResource(R.drawable.ic_done_black_24dp);
                break;
            case 2:
                holder.indicatorLayout.setBackgroundColor(Color.YELLOW);
                holder.indicatorImage.setImageResource(R.drawable.ic_done_black_24dp);
                break;
            case 3:
                holder.indicatorLayout.setBackgroundColor(Color.GREEN);
                holder.indicatorImage.setImageResource(R.drawable.ic_done_black_24dp);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return simsIndicatorsList.size();
    }

    public void updateIndicatorsListItems(List<SIMSIndicators> simsIndicators){
        // calculateDiff runs the callback right away, while the held list still has the old items;
        // after the clear and addAll it would already hold the new ones.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SIMSIndicatorsDiffCallback(this.simsIndicatorsList, simsIndicators));
        // A copy, since the argument may be the very list this adapter holds, which clearing
        // would empty.
        List<SIMSIndicators> newIndicators = new ArrayList<>(simsIndicators);
        // The list is cleared and refilled rather than reassigned, so the adapter keeps the same
        // list object it was built with.
        this.simsIndicatorsList.clear();
        this.simsIndicatorsList.addAll(newIndicators);
        // Dispatched last, so rows rebound by these notifications read the new items.
        diffResult.dispatchUpdatesTo(this);
    }
}
