/*
 * Describes one form field definition: id, name, type, a validation type with its numeric value,
 * and a list of SpinnerBean options. Values are set and read through plain accessors with no
 * checking.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

import java.util.ArrayList;

public class FieldsBean {
    private int fieldId;
    private String fieldName;
    private int fieldType;
    private String validationType;
    private int validationValue;
    /**
     * Initialised empty so a field with no options yields an empty list instead of null. The
     * getter returns this live list and the setter stores the given reference.
     */
    private ArrayList<SpinnerBean> multiFieldAlist = new ArrayList<>();

    public int getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public ArrayList<SpinnerBean> getMultiFieldAlist() {
        return multiFieldAlist;
    }

    public String getValidationType() {
        return validationType;
    }

    public int getValidationValue() {
        return validationValue;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public void setMultiFieldAlist(ArrayList<SpinnerBean> multiFieldAlist) {
        this.multiFieldAlist = multiFieldAlist;
    }

    public void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    public void setValidationValue(int validationValue) {
        this.validationValue = validationValue;
    }
}
