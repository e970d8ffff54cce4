/*
 * Shows a consent sheet and reports the confirmation back through a small callback interface. The
 * companion exposes a factory method. When the sheet is shown as a child of a fragment, that
 * fragment receives onConfirm.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.belvirex.app.id_voggBfQKf3.binding.DeleteAccountConsentBinding;

/**
 * Asks the customer to confirm deleting the account (fragment_delete_user_account_consent). The
 * confirm button closes the sheet and tells the fragment that showed it.
 */
public class ConfirmDialog extends BaseBottomSheetFragment {

    public static final Companion companion = new Companion();

    public static class Companion {
        public ConfirmDialog newInstance() {
            return new ConfirmDialog();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeleteAccountConsentBinding binding = DeleteAccountConsentBinding.inflate(inflater, container, false);
        // The sheet is dismissed before the listener runs. The parent fragment must implement
        // ConfirmListener, or the cast throws.
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((ConfirmListener) getParentFragment()).onConfirm();
            }
        });
        return binding.getRoot();
    }
}
