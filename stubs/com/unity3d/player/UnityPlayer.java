// Stand-in for the Unity game engine's UnityPlayer: messages are logged and the last ones kept, nothing is delivered.
package com.unity3d.player;

import java.util.List;

import stubsupport.CallLog;

public class UnityPlayer {
    private static final CallLog<String[]> messages = new CallLog<>("UnityPlayer", 50);

    /**
     * Unity runs method on the named GameObject; this stub only records the triple.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message}, gameObject + "." + method + "(" + message + ")");
    }

    /** The last messages, oldest first, each {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        return messages.get();
    }
}
