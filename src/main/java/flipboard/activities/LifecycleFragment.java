package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import c.l.a.a.b_2;
import e.b.j.a_2;

/**
 * Emits each lifecycle event to a subject. Start-side events follow super and end-side events
 * precede it, so observers see the fragment only while it is live.
 */
public class LifecycleFragment extends PreferenceFragment {
    /**
     * One subject per fragment instance.
     */
    private final a_2<b_2> lifecycleSubject = a_2.q();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.a(b_2.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.a(b_2.CREATE);
    }

    @Override
    public void onDestroy() {
        // Sent before super tears the fragment down.
        lifecycleSubject.a(b_2.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.a(b_2.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.a(b_2.DETACH);
        super.onDetach();
    }

    @Override
    public void onPause() {
        lifecycleSubject.a(b_2.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Sent after super, once the fragment is fully resumed.
        super.onResume();
        lifecycleSubject.a(b_2.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.a(b_2.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.a(b_2.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.a(b_2.CREATE_VIEW);
    }
}
