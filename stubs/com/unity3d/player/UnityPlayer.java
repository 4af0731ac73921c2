/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (Unity is the host program that calls AdManager; it is
 * not rebuilt). Only the call the plug-in makes: UnitySendMessage prints each message and records it, so that a test
 * or example can read what the game would have received.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message sent so far, as "object.method(argument)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Unity instead calls that object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        System.out.println("UnitySendMessage " + message);
        messages.add(message);
    }
}
