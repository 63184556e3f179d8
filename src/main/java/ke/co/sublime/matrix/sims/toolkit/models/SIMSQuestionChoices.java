/*
 * Represents one selectable choice of a question, linked to that question by questionId, with
 * flags for whether the choice is selected and enabled. Both flags are boxed Booleans, so either
 * can be null after the no-argument constructor if no setter has run; code that tests them
 * directly would then throw on unboxing. The five-argument constructor stores its arguments
 * unchanged.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

public class SIMSQuestionChoices {
    private Integer choiceId;
    private String choice;
    /**
     * Refers to the question by id only; no link to a question object is held.
     */
    private Integer questionId;
    private Boolean selected;
    private Boolean enabled;

    public SIMSQuestionChoices() {
    }

    public SIMSQuestionChoices(Integer choiceId, String choice, Integer questionId, Boolean selected, Boolean enabled) {
        this.choiceId = choiceId;
        this.choice = choice;
        this.questionId = questionId;
        this.selected = selected;
        this.enabled = enabled;
    }

    public void setChoiceId(Integer choiceId) {
        this.choiceId = choiceId;
    }

    public Integer getChoiceId() {
        return choiceId;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
