/*
 * Shows one connected read-later account, named by the account_name, account_username and
 * account_id extras sent by ReadLaterActivity, with a sign-out button. The button's listener gets
 * the account id. showSignOutDialog builds the confirmation, whose positive button goes to
 * SignOutConfirmListener and negative button to DialogDismissListener.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import app.ui.StringFormatter;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.FlipboardManager;

public class ReadLaterSignOutActivity extends FlipboardActivity {

    public void showSignOutDialog(String accountId) {
        // The service name for the dialog title and message comes from FlipboardManager's config
        // service, looked up by the account id.
        String serviceName = FlipboardManager.getInstance().getConfigService(String.valueOf(accountId)).getName();

        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this);
        builder.setTitle(StringFormatter.format(getString(R.string.confirm_sign_out_title_format), serviceName));
        builder.setMessage(StringFormatter.format(getString(R.string.confirm_sign_out_msg_format), serviceName));
        builder.setPositiveButton(R.string.sign_out, new SignOutConfirmListener(this, accountId));
        builder.setNegativeButton(R.string.cancel_button, new DialogDismissListener(this));
        showBuilderDialog(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity finishes before setting a
        // layout.
        if (args == null) {
            finish();
            return;
        }

        setContentView(R.layout.read_later_sign_out);
        getToolbar().setTitle(args.getString("account_name"));
        FLStaticTextView username = (FLStaticTextView) findViewById(R.id.read_later_username);
        username.setText(args.getString("account_username"));

        final String accountId = args.getString("account_id");
        // The listener keeps the account id so the sign-out step knows which account to act on.
        findViewById(R.id.read_later_sign_out).setOnClickListener(new ReadLaterSignOutClickListener(this, accountId));
    }

    @Override
    public String getScreenName() {
        return "read_later_sign_out";
    }
}
