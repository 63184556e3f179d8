/*
 * Holds one question under an indicator together with its answer state, which it keeps in several
 * forms: a single response string, a map of responses keyed by string, a map of choices keyed by
 * integer, a plain answer string and a JSON answer string. Every field has a getter and setter,
 * and the fourteen-argument constructor sets every field except answered. The fields have package
 * access rather than private, so other classes in this package can read or write them without
 * going through the accessors. Each Boolean field is boxed, so answered, hasEye and sentToServer
 * can each be null as well as true or false.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

import java.util.HashMap;

public class SIMSQuestion {
    Integer questionId;
    Integer rank;
    Integer indicatorId;
    String question;
    String response;
    /**
     * The getter returns this map itself rather than a copy, so changes made through it show up in
     * this object.
     */
    HashMap<String, String> responses;
    /**
     * Keyed by Integer, unlike responses, which is keyed by String; its getter also hands out this
     * same map.
     */
    HashMap<Integer, String> choices;
    /**
     * This is not a constructor parameter; only setAnswered assigns it, so any check on it must
     * handle null.
     */
    Boolean answered;
    String numerator;
    String denominator;
    Boolean hasEye;
    String colorHex;
    String answer;
    String jsonAnswer;
    /**
     * A null here is neither true nor false, so a direct test such as if (getSentToServer())
     * throws NullPointerException on unboxing.
     */
    Boolean sentToServer;

    public SIMSQuestion() {
    }

    /**
     * Arguments are stored as given; both maps are kept by reference, so the caller and this
     * object share them from here on.
     */
    public SIMSQuestion(Integer questionId, Integer rank, Integer indicatorId, String question, String response, HashMap<String, String> responses, HashMap<Integer, String> choices, String numerator, String denominator, Boolean hasEye, String colorHex, String answer, String jsonAnswer, Boolean sentToServer) {
        this.questionId = questionId;
        this.rank = rank;
        this.indicatorId = indicatorId;
        this.question = question;
        this.response = response;
        this.responses = responses;
        this.choices = choices;
        this.numerator = numerator;
        this.denominator = denominator;
        this.hasEye = hasEye;
        this.colorHex = colorHex;
        this.answer = answer;
        this.jsonAnswer = jsonAnswer;
        this.sentToServer = sentToServer;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Integer indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public HashMap<String, String> getResponses() {
        return responses;
    }

    public void setResponses(HashMap<String, String> responses) {
        this.responses = responses;
    }

    public HashMap<Integer, String> getChoices() {
        return choices;
    }

    public void setChoices(HashMap<Integer, String> choices) {
        this.choices = choices;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public String getDenominator() {
        return denominator;
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public Boolean getAnswered() {
        return answered;
    }

    public Boolean getHasEye() {
        return hasEye;
    }

    public void setHasEye(Boolean hasEye) {
        this.hasEye = hasEye;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Boolean getSentToServer() {
        return sentToServer;
    }

    public void setSentToServer(Boolean sentToServer) {
        this.sentToServer = sentToServer;
    }

    public String getJsonAnswer() {
        return jsonAnswer;
    }

    public void setJsonAnswer(String jsonAnswer) {
        this.jsonAnswer = jsonAnswer;
    }
}
