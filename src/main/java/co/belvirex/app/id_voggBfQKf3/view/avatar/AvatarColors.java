/*
 * Maps a name to one of a fixed set of colors.
 */
package co.belvirex.app.id_voggBfQKf3.view.avatar;

import android.graphics.Color;

/**
 * Picks a background color for a chat avatar; the same name always gets the same color.
 */
public class AvatarColors {

    private static final int[] COLORS = {
            Color.rgb(0xe5, 0x73, 0x73), Color.rgb(0xf0, 0x62, 0x92), Color.rgb(0xba, 0x68, 0xc8),
            Color.rgb(0x95, 0x75, 0xcd), Color.rgb(0x79, 0x86, 0xcb), Color.rgb(0x64, 0xb5, 0xf6),
            Color.rgb(0x4d, 0xb6, 0xac), Color.rgb(0x81, 0xc7, 0x84), Color.rgb(0xff, 0xb7, 0x4d),
            Color.rgb(0xa1, 0x88, 0x7f)
    };

    public static int colorFor(String name) {
        // The remainder lies in -9..9, and abs makes it a valid index; for example, a hash of -23
        // gives 3. A null name is treated as the string "null", so all null names share one color.
        return COLORS[Math.abs(String.valueOf(name).hashCode() % COLORS.length)];
    }
}
