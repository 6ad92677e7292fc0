/*
 * End-to-end tests that play the game through the AssShooter activity under Robolectric, advancing
 * frames by calling doTask and seconds by idling the main looper. Every MediaPlayer the app
 * creates reports a one-second clip and adds its shadow to players, so music state can be checked.
 * Helpers do a player's part: tapping past the splash and briefing, shooting the bow, landing an
 * arrow on a heart, and letting the level clock run out. The tests check level results, messages,
 * the banner, the stored high score, lifecycle handling and the sounds played.
 */
package com.blogspot.lorraria.assshooter;

import static com.blogspot.lorraria.assshooter.GameEngine.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The game, played through the activity; the test does the host's part (frames, seconds). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	ActivityController<AssShooter> controller;
	AssShooter activity;
	MyCanvas c;
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		// Both hooks are set before the activity is built, so the music player it creates gets the
		// one-second info and is collected.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(AssShooter.class).setup();
		activity = controller.get();
		c = activity.findViewById(R.id.mycanvas);
		// The roll is fixed to 1 before any level can end, and two frames run before each test
		// begins.
		bannerRoll(1);
		frames(2);
	}

	/** The canvas's own Random, with the banner's one-in-two roll fixed. */
	void bannerRoll(final int roll) {
		c.random = new Random(7) {
			@Override
			public int nextInt(int bound) {
				// Only calls with bound 2 are pinned; every other bound falls through to the
				// generator seeded with 7, so those rolls repeat from run to run.
				return bound == 2 ? roll : super.nextInt(bound);
			}
		};
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			c.doTask();
	}

	void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	void touch(int action, int x, int y) {
		c.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		// Two frames follow each touch so the engine has handled it before the test goes on.
		frames(2);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void startLevel() {
		// The first tap leaves the splash for room1's briefing; the second comes after three
		// seconds of looper time and starts the level running.
		tap(10, 400);
		seconds(3);
		tap(10, 400);
	}

	/** Lets the level's clock run out after secs seconds, one heart spawning each second. */
	void endLevel(int secs) {
		// For example, endLevel(4) lets four hearts spawn with none hit, which the retry test
		// reads as MISSED 4.
		c.room1.timeLeft = secs;
		seconds(secs);
		frames(2);
	}

	/** An arrow on a heart. */
	void hit() {
		c.room1.add(c.new Heart(c.sprHeart), 100, 100);
		// The arrow starts 10 and 15 pixels inside the heart, so they overlap from the first of
		// the five frames.
		c.room1.add(c.new Arrow(c.sprArrow), 110, 115);
		frames(5);
	}

	/** Presses the bow and releases it. */
	void shoot() {
		// The press lands on the bow itself, at its horizontal centre 5 pixels below its top; a
		// touch elsewhere moves the bow instead.
		touch(MotionEvent.ACTION_DOWN, c.bow.x + c.bow.width / 2, c.bow.y + 5);
		touch(MotionEvent.ACTION_UP, c.bow.x + c.bow.width / 2, c.bow.y + 5);
	}

	/** A line is told by the letters drawn at y. */
	static void assertShows(String line, GameEngine.MessageObject m, int y) {
		int n = 0;
		for (GameEngine.TextObject t : m.textObjectList)
			if (!t.isSpace && t.y == y)
				n++;
		// Spaces are skipped on both sides, so "MISSION FAILED " must match 13 letters at that y.
		assertEquals(line.replace(" ", "").length(), n);
	}

	@Test
	public void splashScrollsThePromptAndATouchShowsTheBriefing() {
		GameEngine.TextObject first = c.messageobject.textObjectList.get(0);
		assertEquals("TOUCH SCREEN TO START".length(), c.messageobject.textObjectList.size());
		Bitmap screen = Bitmap.createBitmap(c.globalWidth, c.globalHeight, Bitmap.Config.ARGB_8888);
		c.doDraw(new Canvas(screen));
		assertEquals(Color.WHITE, screen.getPixel(first.x + 10, first.y + 10));
		// The pixel 20 above the letter must be the background's colour value.
		assertEquals(0xFF4A148C, screen.getPixel(first.x + 5, first.y - 20));
		frames(1);
		// One frame scrolls the prompt 2 pixels to the left.
		assertEquals(first.x - 2, c.messageobject.textObjectList.get(0).x);

		tap(10, 400);
		assertSame(c.room1, c.gameEngineRoom);
		assertEquals(ROOMSTATE_PRERUN, c.room1.roomState);
		assertShows("SHOOT ALL ASSES", c.messageobject2, 100);
	}

	@Test
	public void aLevelRunsItsClockSpawnsHeartsAndTheBowShootsThem() {
		startLevel();
		assertEquals(ROOMSTATE_RUNNING, c.room1.roomState);
		assertEquals(30, c.room1.timeLeft);

		touch(MotionEvent.ACTION_DOWN, 150, 200);
		// A touch away from the bow centres the bow on the touch: x becomes 150 minus half its
		// width.
		assertEquals(150 - c.bow.width / 2, c.bow.x);
		touch(MotionEvent.ACTION_UP, 150, 200);
		int arrows = c.getInstanceCount(MyCanvas.Arrow.class);
		float ammo = c.bow.objectHealth;
		// after moves right at speed 1 from x 10; the shot's two touches of two frames each bring
		// it to 14.
		GameEngine.GameObject after = c.new GameObject(c.sprHeart);
		c.room1.add(after, 10, 10);
		after.setMovementType(MOVERIGHT, 1);
		shoot();
		assertEquals(arrows + 1, c.getInstanceCount(MyCanvas.Arrow.class));
		assertEquals(ammo - 1, c.bow.objectHealth, 0);
		// The arrow that the bow adds while the objects move stops none of them in that frame
		assertEquals(14, after.x);
		c.room1.add(c.new Heart(c.sprHeart), 130, 60);
		frames(25);
		assertEquals(1, c.numHeartsTouched);

		// Three seconds take the clock from 30 to 27 and spawn three hearts; the last one, on
		// level 1, moves at speed 2.
		seconds(3);
		assertEquals(27, c.room1.timeLeft);
		assertEquals(3, c.numTotalHearts);
		assertEquals(2, ((MyCanvas.Heart) c.room1.gameobjectList
				.get(c.room1.gameobjectList.size() - 1)).speed);
	}

	@Test
	public void theBowRunsOutOfArrowsAndGetsOneBackEveryNineSteps() {
		startLevel();
		frames(1);
		c.bow.objectHealth = 0;
		int arrows = c.getInstanceCount(MyCanvas.Arrow.class);
		// The played list is cleared first, so an earlier launch sound can't satisfy the check
		// that an empty bow plays none.
		shadowOf(c.sp).clearPlayed();
		shoot();
		assertEquals(arrows, c.getInstanceCount(MyCanvas.Arrow.class));
		assertFalse(shadowOf(c.sp).wasResourcePlayed(R.raw.missile_launch));
		// Eighteen frames give back 2 arrows, one every nine frames, yet at 20 nine more frames
		// add none.
		frames(18);
		assertEquals(2, c.bow.objectHealth, 0);
		c.bow.objectHealth = 20;
		frames(9);
		assertEquals(20, c.bow.objectHealth, 0);
	}

	@Test
	public void moreThanThreeMissedFailsAndATouchRetries() {
		startLevel();
		endLevel(4);
		assertEquals(LEVELSTATE_FAILED, c.room1.levelState);
		assertShows("MISSION FAILED ", c.messageobject2, 100);
		assertShows("MISSED 4", c.messageobject2, 140);
		// A tap before three seconds have passed leaves the level failed; a later tap retries
		// level 1 with a 30-second clock and the heart count reset.
		tap(10, 400);
		assertEquals(LEVELSTATE_FAILED, c.room1.levelState);
		seconds(3);
		tap(10, 400);
		assertEquals(LEVELSTATE_UNCOMPLETED, c.room1.levelState);
		assertEquals(30, c.room1.timeLeft);
		assertEquals(0, c.numTotalHearts);
		assertEquals(1, c.room1.level);
	}

	@Test
	public void threeMissedCompletesAndATouchStartsAFasterLevel() {
		startLevel();
		endLevel(3);
		assertEquals(LEVELSTATE_COMPLETED, c.room1.levelState);
		assertShows("WELL DONE ", c.messageobject2, 160);
		seconds(3);
		// Three misses still complete the level, and the next tap starts level 2, whose hearts
		// move at speed 3, one more than on level 1.
		tap(10, 400);
		assertEquals(2, c.room1.level);
		assertEquals(ROOMSTATE_RUNNING, c.room1.roomState);
		seconds(1);
		assertEquals(3, ((MyCanvas.Heart) c.room1.gameobjectList
				.get(c.room1.gameobjectList.size() - 1)).speed);
	}

	@Test
	public void levelTenDoneTwiceCompletesAllLevels() {
		startLevel();
		c.room1.level = 10;
		endLevel(1);
		seconds(3);
		tap(10, 400);
		assertEquals(10, c.room1.level);
		// After level 10 is completed once, the level stays at 10 and no letters are drawn at y
		// 100; completing it again shows the all-levels message.
		assertShows("", c.messageobject2, 100);
		endLevel(1);
		assertShows("WELL DONE! ALL", c.messageobject2, 100);
	}

	@Test
	public void theBannerHoldsTheClockOpensTheStoreOnceAndCloses() {
		bannerRoll(0);
		startLevel();
		endLevel(1);
		MyCanvas.BannerEliteForce banner = c.bannerEliteForce;
		// Roll 0 shows the banner at level end, 180 pixels above the middle of the screen, with
		// the close button on its row and no level message drawn.
		assertEquals(c.globalHeight / 2 - 180, banner.y);
		assertEquals(banner.y, c.buttonClose.y);
		assertTrue(c.messageobject2.textObjectList.isEmpty());

		seconds(3);
		tap(10, 400);
		seconds(2);
		// With the banner still up, two seconds pass without the new level's clock leaving 30.
		assertEquals(30, c.room1.timeLeft);

		for (int i = 0; i < 3; i++)
			tap(banner.x + 10, banner.y + 10);
		assertEquals(c.globalHeight / 2 - 180, banner.y);
		tap(banner.x + 10, banner.y + 10);
		assertEquals(c.globalHeight, banner.y);
		seconds(1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.blogspot.lorraria.eliteforce",
				store.getDataString());
		seconds(1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Shown again with the room timer stopped, the close button hides the banner, clears
		// isAdShowing and starts the clock, which then loses 2 over two seconds.
		banner.showBanner();
		banner.isAdShowing = true;
		c.room1.roomTimer.stop();
		int left = c.room1.timeLeft;
		tap(c.buttonClose.x + 5, c.buttonClose.y + 5);
		assertEquals(c.globalHeight, c.buttonClose.y);
		assertFalse(banner.isAdShowing);
		seconds(2);
		assertEquals(left - 2, c.room1.timeLeft);
	}

	@Test
	public void leavingStoresABetterScoreOnlyAndANewEngineReadsItBack() {
		startLevel();
		// Two hits score 2, which is written as hiscore when the activity stops; a later run that
		// scores lower leaves it at 2, and a new canvas reads 2 back.
		hit();
		hit();
		controller.pause().stop();
		assertEquals(2, activity.getSharedPreferences((String) null, 0).getInt("hiscore", 0));

		controller.restart().resume();
		endLevel(1);
		seconds(3);
		tap(10, 400);
		hit();
		controller.pause().stop();
		assertEquals(2, activity.getSharedPreferences((String) null, 0).getInt("hiscore", 0));
		MyCanvas next = Robolectric.setupActivity(AssShooter.class)
				.findViewById(R.id.mycanvas);
		assertEquals(2, next.hiscore);
	}

	@Test
	public void backFreesTheCanvasAndPauseAndRestartStopAndResumeIt() {
		tap(10, 400);
		// The first tap starts the music; it pauses with the activity and starts again on resume
		// or after a full stop and restart.
		ShadowMediaPlayer music = players.get(0);
		assertEquals(State.STARTED, music.getState());

		controller.pause();
		assertTrue(c.isHalt);
		assertFalse(c.isTimerStarted);
		assertEquals(State.PAUSED, music.getState());
		controller.resume();
		assertFalse(c.isHalt);
		assertTrue(c.isTimerStarted);
		assertEquals(State.STARTED, music.getState());
		controller.pause().stop().restart().resume();
		assertFalse(c.isHalt);
		assertTrue(c.isTimerStarted);
		assertEquals(State.STARTED, music.getState());

		// Back stops the room timer, drops the music player and the sound pool, and releases the
		// player.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.isPaused);
		assertFalse(c.room1.roomTimer.isTimerStarted);
		assertNull(c.acLoopmusic);
		assertNull(c.sp);
		assertEquals(State.END, music.getState());

		// After destroy, a pending ad touch opens no store page, and nothing is left scheduled on
		// the main looper.
		controller.pause().stop().destroy();
		c.isAdTouched = true;
		seconds(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void bootCompletedStartsTheBootReceiver() {
		// The manifest must route BOOT_COMPLETED to BootReceiver; sending it only has to run
		// without throwing.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(boot)
				.get(0) instanceof BootReceiver);
		activity.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicLoopsLatin39AndEffectsGoThroughTheSoundPool() {
		// One player is created, for latin39, and it is playing; the first hit plays moan, and
		// only the second plays fart.
		assertEquals(1, players.size());
		assertEquals(R.raw.latin39, players.get(0).getSourceResId());
		assertTrue(c.acLoopmusic.mPlaying);

		startLevel();
		frames(1);
		shoot();
		assertTrue(shadowOf(c.sp).wasResourcePlayed(R.raw.missile_launch));
		hit();
		assertTrue(shadowOf(c.sp).wasResourcePlayed(R.raw.moan));
		assertFalse(shadowOf(c.sp).wasResourcePlayed(R.raw.fart));
		hit();
		assertTrue(shadowOf(c.sp).wasResourcePlayed(R.raw.fart));
	}
}
