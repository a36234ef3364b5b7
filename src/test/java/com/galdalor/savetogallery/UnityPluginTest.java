/*
 * Tests the static saves of UnityPlugin against the stub media provider. Most tests first call
 * Example.start so the resolver reaches the stub tables through UnityPlayer.currentActivity. They
 * write a small file into a temporary folder, then check the returned code and the rows it left.
 * The tests expect 1 for a saved file, 0 for a missing one, and -1 when the resolver or the
 * metadata retriever throws.
 */
package com.galdalor.savetogallery;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes three zero bytes, so a saved row should report _size 3. The returned path is what the
	 * plugin stores in _data.
	 */
	private String file(String name) throws Exception
	{
		return Files.write(folder.getRoot().toPath().resolve(name), new byte[3]).toString();
	}

	private static Cursor rows(Uri uri, String... columns)
	{
		Cursor rows = UnityPlayer.currentActivity.getContentResolver().query(uri, columns, null, null, null);
		// Positions on the first row so callers can read columns directly. An empty result still
		// allows getCount.
		rows.moveToFirst();
		return rows;
	}

	@Test
	public void startLaunchesThePluginAsTheCurrentActivity() throws Exception
	{
		Activity activity = Example.launch();
		assertTrue(activity instanceof UnityPlugin);
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void imageSaveInsertsOnceThenUpdatesTheSameRow() throws Exception
	{
		Example.start();
		String image = file("photo.png");
		assertEquals(1, UnityPlugin.saveImageToGallery(image));
		// Saving the same path again must update the existing row, not add one, as the count of 1
		// below checks.
		assertEquals(1, UnityPlugin.saveImageToGallery(image));
		Cursor rows = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "title", "_data", "_size", "orientation", "date_added", "date_modified");
		assertEquals(1, rows.getCount());
		assertEquals("photo.png", rows.getString(0));
		assertEquals(image, rows.getString(1));
		assertEquals(3, rows.getLong(2));
		assertEquals(0, rows.getInt(3));
		// date_added is in seconds and may differ from now by up to 2 seconds. date_modified must
		// equal it even after the second save.
		assertEquals(System.currentTimeMillis() / 1000, rows.getLong(4), 2);
		assertEquals(rows.getLong(4), rows.getLong(5));
	}

	@Test
	public void audioAndVideoRowsCarryTheDurationTheDecoderReports() throws Exception
	{
		Example.start();
		String audio = file("song.mp3");
		// Only the audio path gets a duration from the shadow retriever. The video file has none,
		// so its duration reads back as 0.
		ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "4321");
		assertEquals(1, UnityPlugin.saveAudioToGallery(audio));
		assertEquals(1, UnityPlugin.saveVideoToGallery(file("clip.mp4")));
		assertEquals(4321, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "duration").getLong(0));
		assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "duration").getLong(0));
	}

	@Test
	public void missingFileReturnsZeroAndLeavesNoRow() throws Exception
	{
		Example.start();
		// This path is never created.
		assertEquals(0, UnityPlugin.saveImageToGallery(folder.getRoot() + "/none.png"));
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).getCount());
	}

	@Test
	public void resolverOrDecoderThatThrowsReturnsMinusOne() throws Exception
	{
		// Robolectric's provider refuses _data.
		Example.launch();
		// Only launch has run here, so MediaStore.AUTHORITY is not bound to the stub tables.
		assertEquals(-1, UnityPlugin.saveImageToGallery(file("photo.png")));
		Example.start();
		String clip = file("clip.mp4");
		// Makes the retriever throw for this path, so the video save fails after the provider is
		// set up.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip), new RuntimeException());
		assertEquals(-1, UnityPlugin.saveVideoToGallery(clip));
	}
}
