/*
 * Stand-in for the game's Unity activity (the Unity engine is not rebuilt here): a plain Activity that
 * makes itself UnityPlayer.currentActivity when created.
 */
package com.cm.update;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
