/*
 * Carries one assessment record that is filled in a single step: the ten-argument constructor
 * stores its arguments as given, and afterwards only completed can change, through its setter. The
 * no-argument constructor leaves every field null, and since there are no other setters, such an
 * object keeps null in every field except completed. simsDate is a java.sql.Date, the type JDBC
 * uses for SQL DATE columns.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

import java.sql.Date;

public class SIMS {
    private String period;
    private String type;
    private Date simsDate;
    private String scoreType;
    private Integer target;
    private Integer completed;
    private Integer status;
    private String assessors;
    private String categories;
    private Integer simsId;

    public SIMS() {
    }

    /**
     * target, completed and status are all Integer and sit next to each other, so swapping them
     * still compiles; simsId is the tenth argument.
     */
    public SIMS(String period, String type, Date simsDate, String scoreType, Integer target, Integer completed, Integer status, String assessors, String categories, Integer simsId) {
        this.period = period;
        this.type = type;
        this.simsDate = simsDate;
        this.scoreType = scoreType;
        this.target = target;
        this.completed = completed;
        this.status = status;
        this.assessors = assessors;
        this.categories = categories;
        this.simsId = simsId;
    }

    public String getPeriod() {
        return period;
    }

    public String getType() {
        return type;
    }

    public String getScoreType() {
        return scoreType;
    }

    public Integer getTarget() {
        return target;
    }

    public Integer getCompleted() {
        return completed;
    }

    public Integer getStatus() {
        return status;
    }

    public Date getSimsDate() {
        return simsDate;
    }

    public String getAssessors() {
        return assessors;
    }

    public String getCategories() {
        return categories;
    }

    public Integer getSimsId() {
        return simsId;
    }

    /**
     * This is the only mutator, and it leaves target untouched, so nothing here keeps completed at
     * or below target.
     */
    public void setCompleted(Integer completed) {
        this.completed = completed;
    }
}
