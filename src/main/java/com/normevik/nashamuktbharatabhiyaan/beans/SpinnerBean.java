package com.normevik.nashamuktbharatabhiyaan.beans;

/**
 * One choice of a pick list: the id sent to the server and the name shown.
 */
public class SpinnerBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
