/*
 * Drives the List activity under Robolectric and checks three things: the grid fills a picture
 * cell for each story, a tap on a cell starts Main with that story's group and title, and back
 * logs the end splash and finishes the activity.
 */
package com.solvera.kidstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	@Test
	public void gridShowsEachStoryWithItsPicture() {
		List list = Robolectric.setupActivity(List.class);
		// Posted work has to run before the grid has its child cells.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) list.findViewById(R.id.grid);
		// Two cells expected, one per story in the app's data.
		assertEquals(2, grid.getChildCount());
		for (int i = 0; i < 2; i++)
			assertNotNull(((ImageView) grid.getChildAt(i)).getDrawable());
	}

	@Test
	public void tapOpensTheStory() {
		List list = Robolectric.setupActivity(List.class);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) list.findViewById(R.id.grid);
		// Position 1 with id 1 is the second cell, expected to be the bear story.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The shadow records the started intent instead of launching Main, so its extras can be
		// read directly.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertEquals("bear", intent.getStringExtra("group"));
		assertEquals("The Sleepy Bear", intent.getStringExtra("title"));
	}

	@Test
	public void backShowsEndSplashAndCloses() {
		List list = Robolectric.setupActivity(List.class);
		list.onBackPressed();
		// get(0) requires the end splash to be the first Pandora log line of this test.
		assertTrue(ShadowLog.getLogsForTag("Pandora").get(0).msg.contains("end splash"));
		assertTrue(list.isFinishing());
	}
}
