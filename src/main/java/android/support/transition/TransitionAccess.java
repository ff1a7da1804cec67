/*
 * Sits in the support transition package so it can call package-private Transition methods for
 * code in other packages; each method forwards one call unchanged.
 */
package android.support.transition;

import android.view.ViewGroup;

/** Opens the package-private Transition members that ad.bridge.TransitionManager drives. */
public final class TransitionAccess {
    private TransitionAccess() {
    }

    public static void captureValues(Transition transition, ViewGroup sceneRoot, boolean start) {
        transition.captureValues(sceneRoot, start);
    }

    public static void clearValues(Transition transition, boolean start) {
        transition.clearValues(start);
    }

    public static void playTransition(Transition transition, ViewGroup sceneRoot) {
        transition.playTransition(sceneRoot);
    }
}
