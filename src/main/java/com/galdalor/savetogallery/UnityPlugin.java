/*
 * Registers existing image, audio or video files with the Android MediaStore so they show in media
 * apps, through static methods a Unity script can call. Each save method checks the file exists,
 * fills ContentValues with name, absolute path, size and timestamps, and writes a MediaStore row
 * through the application's ContentResolver. Audio and video also store a duration read by
 * getMediaDuration. Every save method returns 1, 0 or -1 in the same way and logs under the tag
 * "SaveToGallery".
 */
package com.galdalor.savetogallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;

/**
 * The save methods reach the ContentResolver through UnityPlayer.currentActivity, not through this
 * instance. If that field is null, the NullPointerException is caught and the method returns -1.
 */
public class UnityPlugin extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Only delegates to the Unity activity; no state is set up here.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns 1 when the file was registered, 0 when the file does not exist and -1 when
	 * registering failed. Existence is the only check on the path before it is handed to
	 * MediaStore.
	 */
	public static int saveImageToGallery(String path)
	{
		int ResultId = 0;
		File file = new File(path);
		if(file.exists())
		{
			ResultId = 1;
			// The date columns take seconds, so milliseconds are divided by 1000 with truncation;
			// for example 5999 ms gives 5.
			long dateTaken = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put(ImageColumns.TITLE, file.getName());
			values.put(ImageColumns.DATA, file.getAbsolutePath());
			values.put(ImageColumns.SIZE, file.length());
			values.put(ImageColumns.DATE_ADDED, dateTaken);
			values.put(ImageColumns.DATE_MODIFIED, dateTaken);
			values.put(ImageColumns.ORIENTATION, 0);
			try
			{
				ContentResolver contentResolver = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();
				// Updating first, matched on the absolute path, refreshes a row that is already
				// registered instead of adding a duplicate. Insert runs only when no row matched.
				// A null Uri from insert turns the result into -1.
				if (contentResolver.update(Media.EXTERNAL_CONTENT_URI, values, ImageColumns.DATA + "=?", new String[]
					{ file.getAbsolutePath() }) == 0)
				{
					ResultId = contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values) == null ? -1 : 1;
				}
			}
			catch (Exception e)
			{
				Log.e("SaveToGallery", "Failed to save image to gallery : " + path);
				return -1;
			}
			Log.d("SaveToGallery", "Save image to gallery : " + path);
		}
		else
		{
			Log.e("SaveToGallery", "Image file not found : " + path);
		}
		return ResultId;
	}

	/**
	 * Follows the same 1, 0, -1 contract as saveImageToGallery. The duration lookup sits inside
	 * the try, so a file whose metadata cannot be read also returns -1.
	 */
	public static int saveAudioToGallery(String path)
	{
		int ResultId = 0;
		File file = new File(path);
		if(file.exists())
		{
			ResultId = 1;
			long dateTaken = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put(MediaColumns.TITLE, file.getName());
			values.put(MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaColumns.SIZE, file.length());
			values.put(MediaColumns.DATE_ADDED, dateTaken);
			values.put(MediaColumns.DATE_MODIFIED, dateTaken);
			try
			{
				// Duration is read from the file's own metadata; 0 is stored when the file reports none.
				values.put(AudioColumns.DURATION, getMediaDuration(file));
				ContentResolver contentResolver = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();
				if (contentResolver.update(Audio.Media.EXTERNAL_CONTENT_URI, values, MediaColumns.DATA + "=?", new String[]
					{ file.getAbsolutePath() }) == 0)
				{
					ResultId = contentResolver.insert(Audio.Media.EXTERNAL_CONTENT_URI, values) == null ? -1 : 1;
				}
			}
			catch (Exception e)
			{
				Log.e("SaveToGallery", "Failed to save audio to gallery : " + path);
				return -1;
			}
			Log.d("SaveToGallery", "Save audio to gallery : " + path);
		}
		else
		{
			Log.e("SaveToGallery", "Audio file not found : " + path);
		}
		return ResultId;
	}

	/**
	 * Mirrors saveAudioToGallery but writes to the video table with VideoColumns.DURATION.
	 */
	public static int saveVideoToGallery(String path)
	{
		int ResultId = 0;
		File file = new File(path);
		if(file.exists())
		{
			ResultId = 1;
			long dateTaken = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put(MediaColumns.TITLE, file.getName());
			values.put(MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaColumns.SIZE, file.length());
			values.put(MediaColumns.DATE_ADDED, dateTaken);
			values.put(MediaColumns.DATE_MODIFIED, dateTaken);
			try
			{
				values.put(VideoColumns.DURATION, getMediaDuration(file));
				ContentResolver contentResolver = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();
				if (contentResolver.update(Video.Media.EXTERNAL_CONTENT_URI, values, MediaColumns.DATA + "=?", new String[]
					{ file.getAbsolutePath() }) == 0)
				{
					ResultId = contentResolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values) == null ? -1 : 1;
				}
			}
			catch (Exception e)
			{
				Log.e("SaveToGallery", "Failed to save video to gallery : " + path);
				return -1;
			}
			Log.d("SaveToGallery", "Save video to gallery : " + path);
		}
		else
		{
			Log.e("SaveToGallery", "Video file not found : " + path);
		}
		return ResultId;
	}

	/**
	 * Returns the duration in milliseconds as text parsed from METADATA_KEY_DURATION, or 0 when
	 * the key is absent. Failures from setDataSource or a non-numeric value are not caught here;
	 * they pass to the caller's catch block.
	 */
	private static long getMediaDuration(File file)
	{
		long duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(file.getAbsolutePath());
			String out = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			if(out != null)
			{
				duration = Long.parseLong(out);
			}
		}
		finally
		{
			// A failed release is only logged. This keeps the parsed duration, or the exception
			// already thrown from the try, as the outcome.
			try
			{
				retriever.release();
			}
			catch (IOException e)
			{
				Log.e("SaveToGallery", "Failed to release retriever : " + file);
			}
		}
		return duration;
	}
}
