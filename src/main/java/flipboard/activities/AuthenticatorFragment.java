/*
 * Shows the authenticator screen and turns a token URI into a token authorization request. A URI
 * can arrive in two ways: passed through newInstance's arguments, where onCreate stores it and
 * onCreateView handles it once, or scanned as a QR code and read in onActivityResult. Both paths
 * meet in handleScannedUri, which checks the scheme and host, then connectivity, and then sends
 * the token on an IO thread with results observed on the main thread.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import app.ui.MapUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.FlipboardManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AuthenticatorFragment extends LifecycleFragment2 {
    /**
     * Pending URI from the arguments; set in onCreate and cleared once onCreateView has handled
     * it.
     */
    private Uri tokenUri;

    public static AuthenticatorFragment newInstance(Uri tokenUri) {
        AuthenticatorFragment fragment = new AuthenticatorFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_token_uri", tokenUri);
        // The token URI travels in the bundle under extra_token_uri, and onCreate reads it back with the
        // same key.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokenUri = (Uri) getArguments().get("extra_token_uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flipboard_authenticator, container, false);

        // The URI and the arguments bundle are both cleared after handling, so a later call to
        // onCreate or onCreateView does not act on the same token again.
        if (tokenUri != null) {
            handleScannedUri(getActivity(), tokenUri);
            tokenUri = null;
            getArguments().clear();
        }

        rootView.findViewById(R.id.flipboard_authenticator_scan_qr_code).setOnClickListener(new ScanQrCodeClickListener(this));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null when the request code is not the scanner's, and empty
        // contents mean nothing was read; both cases do nothing.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (!MapUtils.isEmpty(scanResult.getContents())) {
                handleScannedUri(getActivity(), Uri.parse(scanResult.getContents()));
                tokenUri = null;
            }
        }
    }

    private static void handleScannedUri(Context context, Uri uri) {
        // Only the scheme flipboard with host authorize is accepted; any other scheme or host
        // shows the invalid-code dialog.
        if ("flipboard".equals(uri.getScheme()) && "authorize".equals(uri.getHost())) {
            // When offline, the request is not attempted and the offline login-failed message is
            // shown instead.
            if (!FlipboardManager.getInstance().getNetworkManager2().isConnected()) {
                FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
                builder.setTitle(R.string.scan_code_failed_title);
                builder.setMessage(R.string.fl_account_login_failed_offline_message);
                builder.setPositiveButton(R.string.ok_button, null);
                builder.show();
            } else {
                // A missing token query parameter gives null, which is still passed to
                // authorizeToken.
                String token = uri.getQueryParameter("token");
                FlipboardManager.getInstance().getFlapClient().getApi().authorizeToken(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new EmptyResultOnError())
                        .subscribe(new ScanCodeResultConsumer(context));
            }
        } else {
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
            builder.setTitle(R.string.scan_code_invalid_title);
            builder.setMessage(R.string.scan_code_invalid_message);
            builder.setPositiveButton(R.string.ok_button, null);
            builder.show();
        }
    }
}
