/*
 * Lets the banner pager code reach the app's banner height, default image, view ids and layouts
 * through ResourceIds.Dimen, Drawable, Id and Layout. Each constant copies the app resource of the
 * same name.
 */
package com.brimevia.autoscrollviewpager;

/**
 * The app resources the banner pager library uses, each mapped to the app resource of the same
 * name.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps this class a plain holder for the nested constant classes, so
     * it is never instantiated.
     */
    private ResourceIds() {
    }

    public static final class Dimen {
        public static final int banner_height = co.belvirex.app.store.R.dimen.banner_height;
    }

    public static final class Drawable {
        public static final int default_banner = co.belvirex.app.store.R.drawable.default_banner;
    }

    public static final class Id {
        public static final int banner_image = co.belvirex.app.store.R.id.banner_image;
        public static final int banner_progress = co.belvirex.app.store.R.id.banner_progress;
        public static final int shelf_container = co.belvirex.app.store.R.id.shelf_container;
        public static final int shelf_image = co.belvirex.app.store.R.id.shelf_image;
    }

    public static final class Layout {
        public static final int banner_item = co.belvirex.app.store.R.layout.banner_item;
        public static final int banner_shelf_page = co.belvirex.app.store.R.layout.banner_shelf_page;
        public static final int shelf_item = co.belvirex.app.store.R.layout.shelf_item;
    }
}
