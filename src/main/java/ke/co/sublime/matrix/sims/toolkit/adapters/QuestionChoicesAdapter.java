/*
 * Shows each question choice as a checkbox and keeps the model in step with it, so the list passed
 * in ends up holding the user's selections. Binding takes the text, view id and enabled state from
 * the choice, attaches a listener that writes each toggle into that choice, then sets the checked
 * state.
 */
package ke.co.sublime.matrix.sims.toolkit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.models.SIMSQuestionChoices;

public class QuestionChoicesAdapter extends RecyclerView.Adapter<QuestionChoicesAdapter.MyViewHolder> {

    public boolean isClickable = true;
    private List<SIMSQuestionChoices> simsQuestionChoicesList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.qCheckBox);
        }
    }

    public QuestionChoicesAdapter(List<SIMSQuestionChoices> simsQuestionChoicesList) {
        this.simsQuestionChoicesList = simsQuestionChoicesList;
    }

    @Override
    public QuestionChoicesAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_choices_list, parent, false);
        return new QuestionChoicesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionChoicesAdapter.MyViewHolder holder, int position) {
        final SIMSQuestionChoices simsQuestionChoices = simsQuestionChoicesList.get(position);
        holder.checkBox.setText(simsQuestionChoices.getChoice());
        // The view id is replaced by the choice id, so each bound checkbox carries its choice id
        // as its view id.
        holder.checkBox.setId(simsQuestionChoices.getChoiceId());
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setEnabled(simsQuestionChoices.getEnabled());
        // A new listener on each bind ties the checkbox to this row's choice; otherwise a recycled
        // holder would write toggles into the choice it showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    simsQuestionChoices.setSelected(true);
                } else {
                    simsQuestionChoices.setSelected(false);
                }
            }
        });
        // Runs after the listener is attached, so it fires that listener, which writes the same
        // value back into this choice.
        holder.checkBox.setChecked(simsQuestionChoices.getSelected());
    }

    @Override
    public int getItemCount() {
        return simsQuestionChoicesList.size();
    }
}
