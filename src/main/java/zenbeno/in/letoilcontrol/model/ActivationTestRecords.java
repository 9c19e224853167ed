/*
 * Holds the results of a set of activation checks: a comment and a pass flag for each check, three
 * extra flags and a rating. newInstance creates one object on first use, keeps it in a static
 * field and hands that same object to every caller, so values set through it are shared across the
 * process. The public constructor still allows separate instances.
 */
package zenbeno.in.letoilcontrol.model;

public class ActivationTestRecords {
    /**
     * Null until the first newInstance call; nothing here resets it, so a later round of tests
     * starts from the values the previous round left.
     */
    private static ActivationTestRecords activationTestRecords;

    /**
     * Of the fields below, only feedbackTestComment, rating and feedbackTestStatus have setters in
     * this class; the others start as null strings or false flags.
     */
    private String touchTestComment;
    private String remoteTestComment;
    private String mobileTestComment;
    private String electricalTestComment;
    private String moodsTestComment;
    private String otherTestComment;
    private String feedbackTestComment;
    private String rating;
    private boolean loadVariation;
    private boolean humming;
    private boolean dimming;
    private boolean touchTestStatus;
    private boolean remoteTestStatus;
    private boolean electricalTestStatus;
    private boolean moodsTestStatus;
    private boolean otherTestStatus;
    private boolean feedbackTestStatus;

    public ActivationTestRecords() {
    }

    public static ActivationTestRecords newInstance() {
        if (activationTestRecords == null) {
            activationTestRecords = new ActivationTestRecords();
        }
        return activationTestRecords;
    }

    public String getTouchTestComment() {
        return touchTestComment;
    }

    public String getRemoteTestComment() {
        return remoteTestComment;
    }


    public String getMobileTestComment() {
        return mobileTestComment;
    }

    public String getElectricalTestComment() {
        return electricalTestComment;
    }

    public String getMoodsTestComment() {
        return moodsTestComment;
    }

    public String getOtherTestComment() {
        return otherTestComment;
    }

    public String getFeedbackTestComment() {
        return feedbackTestComment;
    }

    public void setFeedbackTestComment(String feedbackTestComment) {
        this.feedbackTestComment = feedbackTestComment;
    }

    public boolean isLoadVariation() {
        return loadVariation;
    }

    public boolean isHumming() {
        return humming;
    }

    public boolean isDimming() {
        return dimming;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }


    public boolean isTouchTestStatus() {
        return touchTestStatus;
    }


    public boolean isRemoteTestStatus() {
        return remoteTestStatus;
    }

    public boolean isElectricalTestStatus() {
        return electricalTestStatus;
    }

    public boolean isMoodsTestStatus() {
        return moodsTestStatus;
    }

    public boolean isOtherTestStatus() {
        return otherTestStatus;
    }


    public void setFeedbackTestStatus(boolean feedbackTestStatus) {
        this.feedbackTestStatus = feedbackTestStatus;
    }
}
