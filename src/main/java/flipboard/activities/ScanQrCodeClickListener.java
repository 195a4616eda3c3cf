package flipboard.activities;

/**
 * Opens the code scanner ({@link DialogClickListener}); its result comes back through the hosting
 * activity to AuthenticatorFragment.onActivityResult.
 */
class ScanQrCodeClickListener extends DialogClickListener {
    ScanQrCodeClickListener(AuthenticatorFragment fragment) {
        super(fragment);
    }
}
