/*
 * Preference fragment that republishes each lifecycle callback as a FragmentEvent on a
 * BehaviorSubject, so Rx code can bind work to the fragment's lifecycle. Events for setting up are
 * sent after the superclass call returns, and events for tearing down are sent before it.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

public class LifecycleFragment extends PreferenceFragment {
    /**
     * A BehaviorSubject replays its latest event to each new subscriber, so a late subscriber
     * learns the current lifecycle state at once.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ATTACH is sent only after super.onAttach has finished.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Teardown events go out before super runs, so subscribers can still act while the
        // fragment is intact.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        // RESUME is sent only after super.onResume completes, so subscribers see a fully resumed
        // fragment.
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW comes from onViewCreated, which runs once the view exists, rather than from
        // onCreateView.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }
}
