// Stand-in for Unity's UnityPlayer, which Unity brings: it records the activity that starts it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		currentActivity = activity;
	}
}
