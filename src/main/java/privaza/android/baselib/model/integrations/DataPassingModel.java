/*
 * Carries review data between callers: a total count, an average, a page number, an end flag and a
 * list of ReviewlistModel, each with a default and plain accessors.
 */
package privaza.android.baselib.model.integrations;

import java.util.ArrayList;

public class DataPassingModel {

    private int totalreview=0;
    private double avgreview=0.0;
    /**
     * Boxed, so a null passed to setIs_end is kept, and unboxing the getter's result would then
     * throw NullPointerException.
     */
    private Boolean is_end = false;
    private int pagebumber=0;

    public int getPagebumber() {
        return pagebumber;
    }

    public void setPagebumber(int pagebumber) {
        this.pagebumber = pagebumber;
    }

    public int getTotalreview() {
        return totalreview;
    }

    public void setTotalreview(int totalreview) {
        this.totalreview = totalreview;
    }

    public double getAvgreview() {
        return avgreview;
    }

    public void setAvgreview(double avgreview) {
        this.avgreview = avgreview;
    }

    public ArrayList<ReviewlistModel> getReviewlistModels() {
        return reviewlistModels;
    }

    public void setReviewlistModels(ArrayList<ReviewlistModel> reviewlistModels) {
        this.reviewlistModels = reviewlistModels;
    }

    /**
     * Has no initializer, so getReviewlistModels returns null until the setter runs.
     */
    private ArrayList<ReviewlistModel> reviewlistModels;

    public Boolean getIs_end() {
        return is_end;
    }

    public void setIs_end(Boolean is_end) {
        this.is_end = is_end;
    }
}
