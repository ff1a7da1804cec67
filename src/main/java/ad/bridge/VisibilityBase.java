package ad.bridge;

import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.ViewGroup;

/**
 * Computes the start delay of a transition for the views of a scene root,
 * based on values captured for those views.
 */
public abstract class VisibilityBase {
    public abstract void captureValues(TransitionValues transitionValues);

    /**
     * A signed delay, negative for disappearing views.
     */
    public abstract long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues);

    public abstract String[] getTransitionProperties();

}
