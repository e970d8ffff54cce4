/*
 * Holds one drawable resource identifier as a compile-time integer constant.
 */
package app.resources;

public final class ResourceIds {

    public static final class DrawableIds {
        public static final int resourceId = 2131231061;
    }
}
