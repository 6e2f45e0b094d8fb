/*
 * Plain holder for one dashboard entry: an activity id and name, a count and an image path, each
 * set and read through its own accessor with no checks. Numbers default to 0 and strings to null
 * until their setters run.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

public class DashboardBean {
    private int activityId;
    private String activityName;
    private int count;
    private String activityImgPath;

    public int getActivityId() {
        return activityId;
    }

    public String getActivityImgPath() {
        return activityImgPath;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getCount() {
        return count;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }
    public void setActivityImgPath(String activityImgPath) {
        this.activityImgPath = activityImgPath;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
