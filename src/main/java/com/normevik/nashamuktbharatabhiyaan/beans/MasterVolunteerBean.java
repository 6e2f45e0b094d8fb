/*
 * Plain holder with one getter and setter for each of its eight fields and no checks, so any value
 * stays null until set. Every field is a String, including ids and codes.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

/**
 * One master volunteer as the server lists it. Gender, education and recovered status hold the ids
 * of the app's arrays, and image the name of the stored photo.
 */
public class MasterVolunteerBean {
    private String id;
    private String name;
    private String image;
    private String gender;
    /**
     * Stored as text, so leading zeros or a plus sign are kept as they came.
     */
    private String mobile;
    private String email;
    /**
     * Like gender and isRecovered, this holds an id, not the text shown.
     */
    private String education;
    private String isRecovered;

    public String getEducation() {
        return education;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIsRecovered() {
        return isRecovered;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsRecovered(String isRecovered) {
        this.isRecovered = isRecovered;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }
}
