/*
 * Hosts the profile screen: a white toolbar with a divider titled from R.string.profile, and a
 * ContentGuideFragment added to the container under the tag PROFILE.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.header.ConfirmEmailHeaderView;

public class ProfileActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBottomSheetEnabled(true);
        setContentView(R.layout.fragment_container_with_toolbar);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setTitle(R.string.profile);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setDividerEnabled(true);

        // set up profile fragment
        View fragmentContainer = findViewById(R.id.fragment_container);
        Fragment f = new ContentGuideFragment();
        // The fragment receives the launching intent's extras as its arguments, so it sees
        // whatever the caller put there.
        f.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), f, "PROFILE");
        transaction.commit();
        // Runs once the fragment transaction has been committed.
        ConfirmEmailHeaderView.showIfPending(this);
    }

    @Override
    public String getScreenName() {
        return "profile";
    }
}
