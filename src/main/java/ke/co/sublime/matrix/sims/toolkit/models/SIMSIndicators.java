/*
 * Holds one indicator: its code, title, instructions and standard text, the id of the category it
 * belongs to, a question count with an answered count, and two free-text follow-up fields. All ten
 * fields are private, and each has a getter and setter, so an instance can be filled by the full
 * constructor or field by field after the no-argument one. categoryId is a plain Integer and holds
 * no link to a category object. Nothing here checks that answered stays within noOfQuestions.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

public class SIMSIndicators {
    private Integer indicatorId;
    private String code;
    private String title;
    private String instructions;
    private String standard;
    private Integer categoryId;
    private Integer noOfQuestions;
    /**
     * This is a count, not a flag: the field with the same name in SIMSQuestion is a Boolean.
     */
    private Integer answered;
    private String correctiveAction;
    private String responsiblePerson;

    public SIMSIndicators() {
    }

    /**
     * categoryId comes first here, although the fields list indicatorId first; both are Integer,
     * so passing them in the wrong order compiles and silently stores the wrong ids. After them
     * come the strings code, title, instructions and standard, then the two counts, then the two
     * follow-up texts.
     */
    public SIMSIndicators(Integer categoryId, Integer indicatorId, String code, String title, String instructions, String standard, Integer noOfQuestions, Integer answered, String correctiveAction, String responsiblePerson) {
        this.indicatorId = indicatorId;
        this.code = code;
        this.title = title;
        this.instructions = instructions;
        this.standard = standard;
        this.categoryId = categoryId;
        this.noOfQuestions = noOfQuestions;
        this.answered = answered;
        this.correctiveAction = correctiveAction;
        this.responsiblePerson = responsiblePerson;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Integer indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public Integer getNoOfQuestions() {
        return noOfQuestions;
    }

    public void setNoOfQuestions(Integer noOfQuestions) {
        this.noOfQuestions = noOfQuestions;
    }

    public Integer getAnswered() {
        return answered;
    }

    public void setAnswered(Integer answered) {
        this.answered = answered;
    }

    public String getCorrectiveAction() {
        return correctiveAction;
    }

    public void setCorrectiveAction(String correctiveAction) {
        this.correctiveAction = correctiveAction;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public void setResponsiblePerson(String responsiblePerson) {
        this.responsiblePerson = responsiblePerson;
    }
}
