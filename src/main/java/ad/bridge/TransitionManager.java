package ad.bridge;

import android.support.transition.AutoTransition;
import android.support.transition.TransitionAccess;
import android.support.transition.Transition;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransitionManager {

    /**
     * Shared instance used when a null transition is passed. Only the result of its clone() is run.
     */
    private static Transition defaultTransition = new AutoTransition();

    /**
     * Each thread has its own map, held weakly. Once nothing else references it, it may be
     * collected, and the next getRunningTransitions starts an empty one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
            new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();

    /**
     * Roots waiting for their pre-draw listener. While a root is listed, beginDelayedTransition
     * ignores further calls for it, so a second transition requested before the next frame is
     * dropped.
     */
    static ArrayList<ViewGroup> transitioningGroups = new ArrayList<ViewGroup>();

    /**
     * Returns the current thread's map of transitions which are currently
     * running in any scene.
     *
     * @return The map for the current thread.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                TransitionManager.runningTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        // Reached on first use on a thread or after the weak reference was cleared.
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions =
                new ArrayMap<ViewGroup, ArrayList<Transition>>();
        runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(
                transitions);
        TransitionManager.runningTransitions.set(runningTransitions);
        return transitions;
    }

    /**
     * Adds listeners to the set of listeners to be notified during a transition. This
     * method sets up the appropriate PreDrawListener, which waits until it's okay
     * to start the transition. It will then cause the data to be gathered in
     * the current scene and the next scene and notify the associated TransitionManager,
     * which will actually perform the transition.
     *
     * @param newTransition The Transition that will play the desired transition.
     * @param sceneRoot     The root of the View hierarchy to run the transition on.
     */
    private static void attachListeners(ViewGroup sceneRoot, Transition newTransition) {
        if (newTransition != null && sceneRoot != null) {
            SceneTransitionPreDrawListener listener =
                    new SceneTransitionPreDrawListener(newTransition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    private static void playTransition(ViewGroup sceneRoot, Transition transitionClone) {

        // Transitions already running on this root are paused before the new one captures its
        // start values. onPreDraw or a detach later resumes them.
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (transitionClone != null) {
            TransitionAccess.captureValues(transitionClone, sceneRoot, true);
        }

        // The previous scene exits only after the new transition has captured its start values.
        SceneTracker previousScene = SceneTracker.getCurrentScene(sceneRoot);
        if (previousScene != null) {
            previousScene.exit();
        }
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {

        // A root that has not been laid out is ignored, and the transition never runs.
        if (!transitioningGroups.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {

            transitioningGroups.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            final Transition transitionClone = transition.clone();
            playTransition(sceneRoot, transitionClone);

            // Cleared after exit so the old scene's exit action cannot fire again.
            SceneTracker.setCurrentScene(sceneRoot, null);
            attachListeners(sceneRoot, transitionClone);
        }
    }

    /**
     * Utility class for managing the operation of a transition following a
     * change of scene.
     */
    static class SceneTransitionPreDrawListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener
    {

        Transition transition;
        ViewGroup sceneRoot;

        SceneTransitionPreDrawListener(Transition transition, ViewGroup root) {
            this.transition = transition;
            this.sceneRoot = root;
        }

        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Unlisting the root lets a later beginDelayedTransition run. The transition that
            // never started has its start values cleared.
            removeListeners();
            transitioningGroups.remove(sceneRoot);
            ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            TransitionAccess.clearValues(this.transition, true);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // false means a detach already handled this root. Returning true lets the frame draw
            // either way.
            if (!transitioningGroups.remove(sceneRoot)) {
                return true;
            }
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                    getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Copied before the new transition is added, so only earlier transitions are
                // resumed below.
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            currentTransitions.add(transition);
            // Removes the transition from this root's list when it ends.
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            TransitionAccess.captureValues(transition, sceneRoot, false);
            // Resume the transitions that were already running on this scene root.
            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            TransitionAccess.playTransition(transition, sceneRoot);

            return true;
        }
    }
}
