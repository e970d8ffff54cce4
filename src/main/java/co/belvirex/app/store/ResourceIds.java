/*
 * Copies ten app view ids into the nested ViewIds class, so callers write
 * ResourceIds.ViewIds.title. Each constant equals the app's R.id value of the same name.
 */
package co.belvirex.app.store;

/**
 * View ids of the app's layouts, by their resource names.
 */
public final class ResourceIds {

    /**
     * Only copies are held here and nothing computes an id, so a new view needs its id in a layout
     * and a matching line here.
     */
    public static final class ViewIds {
        public static final int backButton = co.belvirex.app.store.R.id.backButton;
        public static final int liveStreamRecyclerView = co.belvirex.app.store.R.id.liveStreamRecyclerView;
        public static final int noLiveStreamText = co.belvirex.app.store.R.id.noLiveStreamText;
        public static final int dotProgress = co.belvirex.app.store.R.id.dotProgress;
        public static final int endMessage = co.belvirex.app.store.R.id.endMessage;
        public static final int image = co.belvirex.app.store.R.id.image;
        public static final int itemLayout = co.belvirex.app.store.R.id.itemLayout;
        public static final int message = co.belvirex.app.store.R.id.message;
        public static final int timeLabel = co.belvirex.app.store.R.id.timeLabel;
        public static final int title = co.belvirex.app.store.R.id.title;
    }
}
