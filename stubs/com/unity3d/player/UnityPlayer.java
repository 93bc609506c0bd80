/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine is not rebuilt here): it holds the
 * game's current activity and prints each message sent to a game object, keeping it for tests.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message as "method message", oldest first. */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println("UnitySendMessage " + object + "." + method + " " + message);
		messages.add(method + " " + message);
	}
}
