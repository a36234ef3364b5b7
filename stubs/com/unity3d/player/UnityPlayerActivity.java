// Stand-in for Unity's UnityPlayerActivity, which Unity brings: its start brings the player up.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new UnityPlayer(this);
	}
}
