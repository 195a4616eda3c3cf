package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the login over to AccountLoginActivity.
 */
@Deprecated
public class LoginActivity extends FlipboardActivity {

	/**
	 * Reads "extra_initialized_from_briefing" to tell whether the login was
	 * started from the briefing, and "extra_nav_from" as the navigation source.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		boolean initFromBriefing = data.getBooleanExtra("extra_initialized_from_briefing", false);
		// Launches started from the briefing report "briefing" as the source. Otherwise the source
		// is the caller's "extra_nav_from", which may be null. LoginResultCallback receives the
		// result.
		AccountLoginActivity.launch(this, true, false, (initFromBriefing) ? "briefing" : data.getStringExtra("extra_nav_from"), 9946,
				initFromBriefing, new LoginResultCallback(LoginActivity.this));
	}

	@Override
	public String getScreenName() {
		return "login";
	}

}
