/*
 * Holds one answered question (id, field name, field type and answer) and implements Parcelable so
 * it can travel inside an Intent or Bundle. writeToParcel and the Parcel constructor must handle
 * the same four values in the same order.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionBean implements Parcelable {
    private int questionId;
    private String fieldName;
    private int fieldType;
    private String answer;

    public QuestionBean() {
    }

    /**
     * Reads int, String, int, String in the order writeToParcel writes them. Changing the order on
     * only one side would misread every later value, for example reading fieldName's data as
     * questionId.
     */
    protected QuestionBean(Parcel in) {
        questionId = in.readInt();
        fieldName = in.readString();
        fieldType = in.readInt();
        answer = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild QuestionBean objects and arrays from
     * a Parcel.
     */
    public static final Creator<QuestionBean> CREATOR = new Creator<QuestionBean>() {
        @Override
        public QuestionBean createFromParcel(Parcel in) {
            return new QuestionBean(in);
        }

        @Override
        public QuestionBean[] newArray(int size) {
            return new QuestionBean[size];
        }
    };

    public String getAnswer() {
        return answer;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeString(fieldName);
        dest.writeInt(fieldType);
        dest.writeString(answer);
    }
}
