/*
 * Click handler that starts a ZXing barcode scan from the fragment's activity, creating a new
 * IntentIntegrator on each click.
 */
package flipboard.activities;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class DialogClickListener implements View.OnClickListener {
    final AuthenticatorFragment fragment;

    DialogClickListener(AuthenticatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        IntentIntegrator dialog = new IntentIntegrator(fragment.getActivity());
        // The scan result comes back through the host activity's onActivityResult.
        dialog.initiateScan();
    }
}
