/*
 * Describes one category with a count of its indicators and a count of those answered, as a
 * mutable bean with a getter and setter for every field. The five-argument constructor fills every
 * field except rank, which stays null until setRank is called. Nothing ties noOfAnsweredIndicators
 * to noOfIndicators, so callers must keep the answered count within the total.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

public class SIMSCategory {
    /**
     * Neither constructor sets this field; only setRank assigns it.
     */
    private Integer rank;
    private Integer categoryId;
    private String code;
    private String title;
    private Integer noOfIndicators;
    private Integer noOfAnsweredIndicators;

    public SIMSCategory() {
    }

    /**
     * Arguments are stored as given, so null counts stay null, and unboxing them later into int
     * would throw NullPointerException.
     */
    public SIMSCategory(Integer categoryId, String code, String title, Integer noOfIndicators, Integer noOfAnsweredIndicators) {
        this.categoryId = categoryId;
        this.code = code;
        this.title = title;
        this.noOfIndicators = noOfIndicators;
        this.noOfAnsweredIndicators = noOfAnsweredIndicators;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getNoOfIndicators() {
        return noOfIndicators;
    }

    public void setNoOfIndicators(Integer noOfIndicators) {
        this.noOfIndicators = noOfIndicators;
    }


    public Integer getNoOfAnsweredIndicators() {
        return noOfAnsweredIndicators;
    }

    public void setNoOfAnsweredIndicators(Integer noOfAnsweredIndicators) {
        this.noOfAnsweredIndicators = noOfAnsweredIndicators;
    }
}
