/*
 * Builds its view in code rather than from a layout. One padded TextView holds the licence string
 * resource and is wrapped in a ScrollView so long text can scroll. The factory takes no arguments,
 * so every instance shows the same text.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.app.R;

/**
 * Lists the open-source libraries the app is built with and their licences.
 */
public class LicensesFragment extends Fragment {

    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        TextView text = new TextView(inflater.getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.licenses_padding);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.open_source_licenses);
        // A ScrollView takes a single direct child, so the TextView is its only one.
        scrollView.addView(text);
        return scrollView;
    }
}
