/*
 * Each field copies the app's R.id value of the same name, so a review item layout id that is
 * renamed or removed in the app breaks the build here instead of failing at run time.
 */
package co.belvirex.app.id_voggBfQKf3.views;

/**
 * View ids of the review list item, by their resource names.
 */
public final class ViewIds {
    public static final int avatarInitials = co.belvirex.app.store.R.id.avatarInitials;
    public static final int content = co.belvirex.app.store.R.id.content;
    public static final int date = co.belvirex.app.store.R.id.date;
    public static final int displayName = co.belvirex.app.store.R.id.displayName;
    public static final int ratingBar = co.belvirex.app.store.R.id.ratingBar;
    public static final int reviewRoot = co.belvirex.app.store.R.id.reviewRoot;
    public static final int thumbDown = co.belvirex.app.store.R.id.thumbDown;
    public static final int thumbUp = co.belvirex.app.store.R.id.thumbUp;
    public static final int title = co.belvirex.app.store.R.id.title;
    public static final int votesDown = co.belvirex.app.store.R.id.votesDown;
    public static final int votesUp = co.belvirex.app.store.R.id.votesUp;
}
