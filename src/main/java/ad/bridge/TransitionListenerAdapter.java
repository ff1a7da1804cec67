/*
 * Lets a subclass override only the callbacks it needs, as TransitionManager does to act on the
 * end of a transition alone.
 */
package ad.bridge;

import android.support.transition.Transition;

/**
 * An implementation of {@link android.support.transition.Transition.TransitionListener} with empty
 * methods for easier extension.
 */
public class TransitionListenerAdapter implements Transition.TransitionListener {

    /**
     * Each callback here does nothing, so any event a subclass does not override is ignored.
     */
    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

}
