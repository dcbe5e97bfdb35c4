/*
 * Tests the story player Main under Robolectric. Each test reaches Main through open, which taps a
 * List grid cell and builds Main from the intent List started. Time moves only through idle, which
 * advances the main looper's clock. Every track reports 10 seconds and the shadow MediaPlayer
 * ignores a repeated start, so playback timing is repeatable. Results are read from the time
 * labels, the seek bar, the pager position and the centre pixel of images.
 */
package com.solvera.kidstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainTest.DeviceMediaPlayer.class)
public class MainTest {

	/** A device's MediaPlayer plays on when start() comes while it plays; Robolectric's goes back to its last stop. */
	@Implements(MediaPlayer.class)
	public static class DeviceMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		protected void start() {
			// A start after a pause or stop still reaches the superclass.
			if (!isReallyPlaying())
				super.start();
		}
	}

	/**
	 * Runs before each test, so every track reports 10000 ms; that is where the "0 : 10" label
	 * comes from.
	 */
	@Before
	public void tenSecondTrack() {
		// Robolectric decodes no audio: it is told the track's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** Starts Main the way a tap on the grid cell at position does. */
	static ActivityController<Main> open(int position) {
		List list = Robolectric.setupActivity(List.class);
		idle(0);
		GridView grid = (GridView) list.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Main gets exactly the intent List started, with List's extras.
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, shadowOf(list).getNextStartedActivity()).setup();
		idle(0);
		return main;
	}

	/**
	 * Advances the main looper's clock by ms and runs everything due by then; 0 runs only what is
	 * already due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Images are compared by their centre pixel. A drawable that is not a BitmapDrawable throws
	 * ClassCastException here.
	 */
	static int centre(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The picture of the slide that the pager shows. */
	static ImageView slide(Main main) {
		// The pager keeps neighbouring pages as children. The one shown is the page whose left
		// edge equals the scroll offset; null if no page matches.
		for (int i = 0; i < main.mViewPager.getChildCount(); i++) {
			View page = main.mViewPager.getChildAt(i);
			if (page.getLeft() == main.mViewPager.getScrollX())
				return (ImageView) page.findViewById(R.id.image1);
		}
		return null;
	}

	static void tapPlayButton(Main main) {
		main.findViewById(R.id.imageButton1).performClick();
	}

	static int icon(Main main) {
		return centre(((ImageButton) main.findViewById(R.id.imageButton1)).getDrawable());
	}

	static int drawable(Main main, int id) {
		// Drawable instances differ, so the play/pause icon is matched by pixel.
		return centre(main.getResources().getDrawable(id));
	}

	@Test
	public void storyScreenShowsTitleLengthAndSlides() throws IOException {
		Main main = open(0).get();
		assertEquals("The Clever Fox", text(main, R.id.title_name));
		// 10000 ms is shown as minutes and seconds, without zero padding.
		assertEquals("0 : 10", text(main, R.id.textView2));
		assertEquals("0 : 0", text(main, R.id.textView1));
		assertEquals(3, main.mViewPager.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// A jump without animation, then idle(0), lets the pager lay the page out before
			// slide() looks for it.
			main.mViewPager.setCurrentItem(i, false);
			idle(0);
			int expected = BitmapFactory.decodeStream(main.getAssets().open("img/fox" + (i + 1) + ".jpg")).getPixel(160, 120);
			assertEquals(expected, centre(slide(main).getDrawable()));
		}
	}

	@Test
	public void storyWithoutTrackClosesItsScreen() {
		// Only create is run for the owl story; it has no track, so Main must already be
		// finishing.
		open(0).pause().stop().destroy();
		Intent owl = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("group", "owl").putExtra("title", "The Owl");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, owl).create();
		assertTrue(main.get().isFinishing());
		main.destroy();
	}

	@Test
	public void playFollowsTheTrackAndPauseStops() {
		Main main = open(0).get();
		assertEquals(drawable(main, R.drawable.play), icon(main));
		tapPlayButton(main);
		assertEquals(drawable(main, R.drawable.pause), icon(main));
		// At 3150 ms the label reads 3 s, the bar is at least 3000 and the pager has moved to
		// slide 1.
		idle(3150);
		assertEquals("0 : 3", text(main, R.id.textView1));
		assertTrue(((SeekBar) main.findViewById(R.id.seekBar1)).getProgress() >= 3000);
		assertEquals(1, main.mViewPager.getCurrentItem());
		// At 6150 ms the pager is on slide 2.
		idle(3000);
		assertEquals(2, main.mViewPager.getCurrentItem());
		tapPlayButton(main);
		assertEquals(drawable(main, R.drawable.play), icon(main));
		// Paused at about 6150 ms, two more seconds still show "0 : 6", so pause stops the clock.
		idle(2000);
		assertEquals("0 : 6", text(main, R.id.textView1));
	}

	@Test
	public void seekMovesTrackAndShowsItsSlide() {
		Main main = open(0).get();
		SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar1);
		// The listener is called directly in the order start, change, stop, as a finger drag would
		// call it.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar);
		// 7200 ms lies in slide 2 and shows as "0 : 7".
		seekBar.setProgress(7200);
		drag.onProgressChanged(seekBar, 7200, true);
		idle(0);
		drag.onStopTrackingTouch(seekBar);
		idle(0);
		assertEquals(2, main.mViewPager.getCurrentItem());
		assertEquals("0 : 7", text(main, R.id.textView1));
	}

	@Test
	public void longPressOnSlideMovesTrackToItsStart() {
		Main main = open(0).get();
		main.mViewPager.setCurrentItem(2, false);
		idle(0);
		slide(main).performLongClick();
		idle(0);
		tapPlayButton(main);
		idle(150);
		// 150 ms after the long press and play, the label reads "0 : 6", so slide 2 starts at 6 s.
		assertEquals("0 : 6", text(main, R.id.textView1));
	}

	@Test
	public void positionIsKeptPerStory() {
		ActivityController<Main> fox = open(0);
		tapPlayButton(fox.get());
		// After 4.2 s the fox reopens at "0 : 4" while the bear opens at "0 : 0", so the position
		// is saved per story.
		idle(4200);
		fox.pause().stop().destroy();
		assertEquals("0 : 4", text(open(0).get(), R.id.textView1));
		assertEquals("0 : 0", text(open(1).get(), R.id.textView1));
	}

	@Test
	public void comingBackWhilePlayingKeepsTheSlide() {
		ActivityController<Main> fox = open(0);
		tapPlayButton(fox.get());
		idle(1500);
		// Resume comes 4.5 s after play; the pager must still show slide 1, the slide for that
		// time, and not go back.
		fox.pause();
		idle(3000);
		fox.resume();
		assertEquals(1, fox.get().mViewPager.getCurrentItem());
	}

	@Test
	public void helpShowsMiddleSplashAndInfo() {
		Main main = open(0).get();
		ArrayList<View> help = new ArrayList<View>();
		// The Help control is found by its text, not by id.
		main.getWindow().getDecorView().findViewsWithText(help, "Help", View.FIND_VIEWS_WITH_TEXT);
		help.get(0).performClick();
		assertTrue(ShadowLog.getLogsForTag("Pandora").get(0).msg.contains("middle splash"));
		// Info is built from the intent Main started; the first child of its content must have
		// text.
		Info info = Robolectric.buildActivity(Info.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) info.findViewById(android.R.id.content);
		assertTrue(((TextView) content.getChildAt(0)).getText().length() > 0);
	}

	@Test
	public void appsShowsAppList() {
		Main main = open(0).get();
		main.findViewById(R.id.apps).performClick();
		assertTrue(ShadowLog.getLogsForTag("Pandora").get(0).msg.contains("app list"));
	}
}
