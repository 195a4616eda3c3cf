/*
 * Shows a fixed empty-magazine layout and nothing else; the view is inflated without attaching,
 * which leaves the fragment manager to add it to the container.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.LifecycleFragment2;
import flipboard.app.R;

public class EmptyMagazineFragment extends LifecycleFragment2 {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_magazine, container, false);
    }
}
