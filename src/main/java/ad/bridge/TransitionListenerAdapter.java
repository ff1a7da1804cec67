package ad.bridge;

import android.support.transition.Transition;

/**
 * An implementation of {@link android.support.transition.Transition.for_} with empty
 * methods for easier extension.
 */
public class TransitionListenerAdapter implements Transition.for_ {

    /**
     * Every callback is a no-op, so subclasses override only the one they need.
     */
    @Override
    public void ʻ(Transition transition) {
    }

    @Override
    public void ʼ(Transition transition) {
    }

    @Override
    public void ʽ(Transition transition) {
    }

    @Override
    public void ʾ(Transition transition) {
    }

}
