/*
 * Forwards a string to a named object and method in the engine through
 * UnityPlayer.UnitySendMessage.
 */
package ad.bridge;

import com.unity3d.player.UnityPlayer;

/** Sends messages into the game engine. */
public class HookBase {
    /** The id is not passed on: the engine addresses a message by game object and method. */
    public void sendMessage(long id, String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
