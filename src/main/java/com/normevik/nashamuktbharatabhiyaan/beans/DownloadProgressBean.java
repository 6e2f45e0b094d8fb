/*
 * Carries a download's state: the content length, the bytes read so far and a progress value, each
 * with a getter and setter and no derived math.
 */
package com.normevik.nashamuktbharatabhiyaan.beans;

public class DownloadProgressBean {
    /**
     * Boxed Integer, so getProgress returns null until setProgress is called, unlike the long
     * fields, which start at 0.
     */
    private Integer progress;
    private long contentLength;
    private long totalRead;

    public long getContentLength() {
        return contentLength;
    }

    public Integer getProgress() {
        return progress;
    }

    public long getTotalRead() {
        return totalRead;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setTotalRead(long totalRead) {
        this.totalRead = totalRead;
    }
}
