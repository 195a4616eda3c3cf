package flipboard.activities;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Opens the code scanner; its result comes back through the hosting activity to
 * AuthenticatorFragment.onActivityResult.
 */
class ScanQrCodeClickListener implements View.OnClickListener {
    final AuthenticatorFragment fragment;

    ScanQrCodeClickListener(AuthenticatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new IntentIntegrator(fragment.getActivity()).initiateScan();
    }
}
