/*
 * Mutable holder for one submitted activity: its id, name, submit date, submitter, an adid value
 * and the QuestionBean entries that belong to it. Fields are filled through setters and read
 * through getters, with no validation.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

import java.util.ArrayList;

public class ActivityBean {
    private int activityId;
    private String activityName;
    private String submitDate;
    private String submitBy;
    private int adid;
    /**
     * Starts as an empty list, so getQuestionAlist returns a usable list until setQuestionAlist
     * replaces it. The getter hands out this same list, so callers that add to it change the bean.
     */
    private ArrayList<QuestionBean> questionAlist = new ArrayList<>();

    public int getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getAdid() {
        return adid;
    }

    public ArrayList<QuestionBean> getQuestionAlist() {
        return questionAlist;
    }

    public String getSubmitBy() {
        return submitBy;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public void setQuestionAlist(ArrayList<QuestionBean> questionAlist) {
        this.questionAlist = questionAlist;
    }

    public void setSubmitBy(String submitBy) {
        this.submitBy = submitBy;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }
}
