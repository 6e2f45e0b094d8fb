/*
 * Pairs an Android View with the settings for one form field: its id, name, type, validation type
 * and value, and a list of answer strings. Storing the View reference alongside these values keeps
 * the widget and its field settings in one object.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

import android.view.View;

import java.util.ArrayList;

public class DataBean {
    /**
     * Holds a strong reference to the View, so a DataBean kept after its screen is gone also keeps
     * that View alive.
     */
    private View view;
    private int type;
    private String fieldName;
    private int id;
    private String validationType;
    private int validationValue;
    /**
     * Starts empty rather than null. setAnswerAlist stores the caller's list itself, not a copy,
     * and getAnswerAlist returns the live list.
     */
    private ArrayList<String> answerAlist = new ArrayList<>();

    public ArrayList<String> getAnswerAlist() {
        return answerAlist;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getValidationType() {
        return validationType;
    }

    public int getValidationValue() {
        return validationValue;
    }

    public View getView() {
        return view;
    }

    public void setAnswerAlist(ArrayList<String> answerAlist) {
        this.answerAlist = answerAlist;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    public void setValidationValue(int validationValue) {
        this.validationValue = validationValue;
    }

    public void setView(View view) {
        this.view = view;
    }
}
