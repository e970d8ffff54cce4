/*
 * Inflates a layout into an AlertDialog and makes the whole content clickable.
 */
package co.belvirex.app.id_voggBfQKf3.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a layout as a dialog over the screen's content; a tap on it runs the action and closes the
 * dialog.
 */
public class LayoutDialog {

    private final AlertDialog dialog;

    public LayoutDialog(Context context, int layoutId, View parent, final View.OnClickListener action) {
        // The parent supplies layout params while inflating, but the view is not attached, because
        // the dialog owns it.
        View content = LayoutInflater.from(context).inflate(layoutId, (ViewGroup) parent, false);
        dialog = new AlertDialog.Builder(context).setView(content).create();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the action runs, so the action can open another screen
                // without the dialog on top.
                dialog.dismiss();
                action.onClick(view);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
