/*
 * Callback that receives the index of a newly selected position.
 */
package co.belvirex.app.id_voggBfQKf3.features;

public interface PositionListener {
    void onPositionSelected(int currentPosition);
}
