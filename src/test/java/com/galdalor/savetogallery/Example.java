/*
 * Registers the stub media provider, starts the app's launcher activity under Robolectric, then
 * calls the UnityPlugin save that each comma-separated entry of the saves property names and
 * prints what it returns. Last, it prints every row of the images, audio and video tables. The
 * start must come before the saves, because it binds the media authority and sets
 * UnityPlayer.currentActivity, whose resolver the saves and the final queries use.
 */
package com.galdalor.savetogallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.android.providers.media.MediaProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: calls the save that each Kind:path of -Dsaves names, as a Unity script does. */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	/**
	 * Finds the launcher activity through the package manager and loads its class by name. setup()
	 * then drives it through creation and resume. A package with no launcher entry makes the
	 * intent null, and a class that is not an Activity fails in asSubclass.
	 */
	static Activity launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> main = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(main.asSubclass(Activity.class), intent).setup().get();
	}

	static void start() throws Exception
	{
		// The provider is registered before launch so that resolver calls to MediaStore.AUTHORITY
		// reach the stub tables.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		launch();
	}

	@Test
	public void run() throws Exception
	{
		start();
		for (String save : System.getProperty("saves").split(","))
		{
			// Limit 2 keeps later colons in the path: "Image:C:/a.png" gives kind "Image" and path
			// "C:/a.png", so saveImageToGallery("C:/a.png") is invoked statically.
			String[] kindAndPath = save.split(":", 2);
			System.out.println(save + " -> " + UnityPlugin.class.getMethod("save" + kindAndPath[0] + "ToGallery", String.class)
				.invoke(null, kindAndPath[1]));
		}
		for (Uri uri : new Uri[] { Images.Media.EXTERNAL_CONTENT_URI, Audio.Media.EXTERNAL_CONTENT_URI, Video.Media.EXTERNAL_CONTENT_URI })
		{
			System.out.println(uri);
			try (Cursor rows = UnityPlayer.currentActivity.getContentResolver().query(uri, null, null, null, null))
			{
				DatabaseUtils.dumpCursor(rows);
			}
		}
	}
}
