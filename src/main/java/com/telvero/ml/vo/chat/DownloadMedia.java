/*
 * Mutable holder with no JSON mapping: whatever runs the download sets the three values as it
 * goes, and readers take them through getters. All three start at 0.
 */
package com.telvero.ml.vo.chat;

/**
 * Progress of one media download: percent done, and megabytes read so far out of the whole file.
 */
public class DownloadMedia {

    private int progress;
    /**
     * These are ints, so a fraction of a megabyte cannot be stored; whatever sets them has to
     * round first.
     */
    private int currentFileSize;
    private int totalFileSize;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }
}
