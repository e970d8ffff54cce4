/*
 * Callback contract for screen actions: a named action with extras, toolbar setup, opening search,
 * config-driven actions with an id, and loading a logo for a screen.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

public interface AppActionListener {
    void onActionWithExtras(final String action, Bundle extras);

    void setupToolbar();

    void openSearch();

    void onConfigAction(String action, String id, ConfigModel configModel);

    void loadLogo(String dashboardRedirectUrl, String screenId);
}
