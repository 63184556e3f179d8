/*
 * Lists SIMS categories, showing each one's code, title and how many of its indicators are
 * answered.
 */
package ke.co.sublime.matrix.sims.toolkit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSCategory;

public class SIMSCategoryAdapter extends RecyclerView.Adapter<SIMSCategoryAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView code, title, noOfIndicators;

        public MyViewHolder(View view) {
            super(view);

            code = view.findViewById(R.id.code);
            title = view.findViewById(R.id.title);
            noOfIndicators = view.findViewById(R.id.noOfIndicators);
        }
    }

    /**
     * Public and held by reference, not copied, so other code may change it. Binding and item
     * count read it directly, and a change needs a notify call before the RecyclerView shows it.
     */
    public List<SIMSCategory> simsCategoryList;

    public SIMSCategoryAdapter(List<SIMSCategory> simsCategoryList) {
        this.simsCategoryList = simsCategoryList;
    }

    @Override
    public SIMSCategoryAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sims_categories_list, parent, false);
        return new SIMSCategoryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SIMSCategoryAdapter.MyViewHolder holder, int position) {
        // The position indexes the held list directly, so it must lie between 0 and the size
        // reported by getItemCount minus one.
        SIMSCategory simsCategory = simsCategoryList.get(position);
        holder.code.setText(simsCategory.getCode());
        holder.title.setText(simsCategory.getTitle());
        // Shows answered against total; for example, 4 answered of 7 gives "Indicators #: 4 of 7".
        holder.noOfIndicators.setText("Indicators #: "+simsCategory.getNoOfAnsweredIndicators()+" of "+ simsCategory.getNoOfIndicators());
    }

    @Override
    public int getItemCount() {
        return simsCategoryList.size();
    }
}
