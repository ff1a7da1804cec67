package ad.bridge;

import android.view.View;
import android.view.ViewGroup;

import com.ralmevo.center.R;

public class SceneTracker {

    private Runnable exitAction;

    private ViewGroup sceneRoot;

    public SceneTracker(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    /**
     * Exit the current {@link SceneTracker}. This will only have any effect if
     * the current scene for the {@link SceneTracker}'s scene root is
     * this scene and the scene has an exit action. If not, this method
     * will have no effect.
     */
    public void exit() {
        // Scenes are compared by identity. sceneRoot must be non-null, because getCurrentScene
        // reads its tag.
        if (getCurrentScene(sceneRoot) == this) {
            if (exitAction != null) {
                exitAction.run();
            }
        }
    }

    /**
     * Stores the current scene for the specified view.
     */
    static void setCurrentScene(View view, SceneTracker scene) {
        // Passing null clears the tag, so exit() on the scene stored before does nothing
        // afterwards.
        view.setTag(R.id.transition_current_scene, scene);
    }

    /**
     * Returns the current Scene for the specified view
     */
    static SceneTracker getCurrentScene(View view) {
        return (SceneTracker) view.getTag(R.id.transition_current_scene);
    }

}
