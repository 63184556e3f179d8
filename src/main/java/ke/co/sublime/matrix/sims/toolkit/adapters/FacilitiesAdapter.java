/*
 * Shows facilities in a RecyclerView, one row each with MFL code, name, SIMS count and location
 * details, and narrows the rows by a text query. Two references are kept: the full list, which the
 * filter searches, and the filtered list, which binding, item count and row clicks all read. Both
 * begin as the same object. getFilter returns a Filter that builds a list of matches from the full
 * list, then swaps that list in as the filtered reference and redraws. A tapped row hands its
 * Facility from the filtered list to the listener.
 */
package ke.co.sublime.matrix.sims.toolkit.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.models.Facility;

public class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private List<Facility> facilityList;
    /**
     * Rows currently shown; an empty query sets this back to the full list object itself, not a
     * copy.
     */
    private List<Facility> facilityListFiltered;
    private FacilityAdapterListener listener;

    public FacilitiesAdapter(Context context, List<Facility> facilityList, FacilityAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.facilityList = facilityList;
        this.facilityListFiltered = facilityList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mfl, facility, noOfsims, locationDetails;

        public MyViewHolder(View view) {
            super(view);
            mfl = view.findViewById(R.id.mfl);
            facility = view.findViewById(R.id.facility);
            noOfsims = view.findViewById(R.id.noOfsims);
            locationDetails = view.findViewById(R.id.locationDetails);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at click time in the filtered list, so a tap after filtering
                    // reports the shown facility rather than the one at that index in the full
                    // list.
                    listener.onFacilitySelected(facilityListFiltered.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.facilities_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Facility facility = facilityListFiltered.get(position);
        holder.mfl.setText(facility.getMfl());
        holder.facility.setText(facility.getFacility());
        // Concatenating with an empty string makes the count a String, so the text overload of
        // setText is called.
        holder.noOfsims.setText(facility.getNoOfSims() + "");
        holder.locationDetails.setText(facility.getLocationDetails());

    }

    @Override
    public int getItemCount() {
        return facilityListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Facility> filteredList;
                if (charString.isEmpty()) {
                    filteredList = facilityList;
                } else {
                    filteredList = new ArrayList<>();
                    for (Facility row : facilityList) {
                        // match on facility name (case-insensitive) or MFL code
                        if (row.getFacility().toLowerCase().contains(charString.toLowerCase()) || row.getMfl().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                // This runs on the filter's worker thread, so the list that the rows read is
                // replaced only in publishResults, on the UI thread.
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the matches and redraws every row from them.
                facilityListFiltered = (ArrayList<Facility>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface FacilityAdapterListener{
        void onFacilitySelected(Facility facility);
    }
}
