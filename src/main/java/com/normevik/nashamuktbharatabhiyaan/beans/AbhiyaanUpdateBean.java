package com.normevik.nashamuktbharatabhiyaan.beans;

/**
 * One campaign update: its name, its type and the path of its link.
 */
public class AbhiyaanUpdateBean {
    private String name;
    private String type;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }
}
