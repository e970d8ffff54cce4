/*
 * Builds a resized variant of an image URL by stripping a "_large" or "_medium" marker and
 * inserting a size suffix before the file extension. The optional modification and dpi tags extend
 * that suffix. Any parse failure yields null.
 */
package ecommerce.privaza.shopify.common;

import android.net.Uri;
import android.text.TextUtils;

import f.a.a_2;

import java.net.URI;

public final class ImageUtility {

    public static String getSizedImageUrl(String imageUrl, int width, int height, String modification, String dpi) {

        if (imageUrl == null) return null;

        try {
            // Only the first of the two markers found is removed, and replace removes every
            // occurrence of it, not just the one in the file name.
            if (imageUrl.contains("_large")) {
                imageUrl = imageUrl.replace("_large", "");
            } else if (imageUrl.contains("_medium")) {
                imageUrl = imageUrl.replace("_medium", "");
            }
            URI uri = new URI(imageUrl);
            String file = uri.getPath();
            String appendDimensions = getImageSuffixForDimensions(width, height);
            int dotIndex = file.lastIndexOf(".");

            if (!TextUtils.isEmpty(modification)) {
                appendDimensions += "_" + modification;
            }

            if (!TextUtils.isEmpty(dpi)) {
                appendDimensions += "@" + dpi;
            }

            if (-1 == dotIndex) {
                file += appendDimensions;
            } else {
                file = file.substring(0, dotIndex) + appendDimensions + file.substring(dotIndex);
            }
            // Rebuilding from the parsed Uri keeps the scheme, host and query of the stripped URL,
            // replacing only the path.
            final Uri uri1 = Uri.parse(imageUrl);
            return uri1.buildUpon().path(file).toString();
        } catch (Exception exception) {
            // Malformed input, such as text that java.net.URI rejects, ends up here and the method
            // returns null.
            a_2.a(exception, "Getting sized image URL");
        }
        return null;
    }

    /**
     * Gives "_300x200" for 300 and 200; the numbers are written as given, including zero or
     * negative values.
     */
    public static String getImageSuffixForDimensions(int width, int height) {
        return "_" + width + "x" + height;
    }

    private ImageUtility() {
        // Prevent instantiation
    }

}
