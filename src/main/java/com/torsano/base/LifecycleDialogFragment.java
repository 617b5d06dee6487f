/*
 * Dialog fragment that records its lifecycle in a BehaviorSubject holding a cumulative
 * FragmentLifecycle bitmask. Each callback folds its event into the mask with combine and emits
 * the result, so a subscriber gets the current mask at once and every later change. untilEvent
 * turns this into a one-shot signal for a given event. Events from attach through resume are
 * pushed after the super call, while teardown events are pushed before it, so observers react to
 * teardown before the framework runs it.
 */
package com.torsano.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class LifecycleDialogFragment extends DialogFragment {

    /**
     * Starts at 0 so getValue is never null when the first event is combined.
     */
    private final BehaviorSubject<Integer> stateSubject = BehaviorSubject.createDefault(0);

    public void pushLifecycle(FragmentLifecycle lifecycle) {
        stateSubject.onNext(lifecycle.combine(stateSubject.getValue()));
    }

    public Observable<Integer> lifecycleObservable() {
        return stateSubject;
    }

    public Observable<?> untilEvent(FragmentLifecycle event) {
        // Because the subject replays its current mask, this emits at once if the event's bit is
        // already set, e.g. untilEvent(CREATE) after onCreate; take(1) then completes it.
        return lifecycleObservable().filter(LifecycleMatcher.of(event)).take(1L);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The version checks let only one onAttach overload push ATTACH: this one on M and later,
        // the Activity one before M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pushLifecycle(FragmentLifecycle.ATTACH);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pushLifecycle(FragmentLifecycle.ATTACH);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushLifecycle(FragmentLifecycle.CREATE);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pushLifecycle(FragmentLifecycle.CREATE_VIEW);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pushLifecycle(FragmentLifecycle.ACTIVITY_CREATE);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        pushLifecycle(FragmentLifecycle.VIEW_STATE_RESTORED);
    }

    @Override
    public void onStart() {
        super.onStart();
        pushLifecycle(FragmentLifecycle.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        pushLifecycle(FragmentLifecycle.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        pushLifecycle(FragmentLifecycle.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        pushLifecycle(FragmentLifecycle.STOP);
    }

    @Override
    public void onDestroyView() {
        pushLifecycle(FragmentLifecycle.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        pushLifecycle(FragmentLifecycle.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        pushLifecycle(FragmentLifecycle.DETACH);
        super.onDetach();
    }

    /**
     * 부모 Fragment 들 중 clazz 타입인 것을 찾아서 반환한다.
     * 없으면 clazz 타입인 Activity 를, 그것도 아니면 null 을 반환한다.
     *
     * @param clazz 찾고자 하는 타입의 Class
     * @param <T>   찾고자 하는 타입
     * @return 찾은 부모 Fragment 또는 Activity, 없으면 null
     */
    protected <T> T findParent(Class<T> clazz) {
        Object parent = this;
        // Starts at this fragment's parent, not at itself, and moves one level up each step.
        // Example: findParent(B.class) on a dialog inside fragment A inside fragment B skips A and
        // returns B.
        do {
            parent = ((Fragment) parent).getParentFragment();
            if (parent == null) {
                parent = getActivity();
                if (parent != null && !clazz.isAssignableFrom(parent.getClass())) {
                    parent = null;
                }
                return (T) parent;
            }
        } while (!clazz.isAssignableFrom(parent.getClass()));

        return (T) parent;
    }
}
