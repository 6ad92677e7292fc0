/*
 * Unit tests of the engine's rules, run under Robolectric with native graphics on the MyCanvas
 * view that AssShooter lays out. Each test starts from a fresh activity whose canvas has already
 * run one frame. It then places objects in a room, advances the engine by calling doTask once per
 * frame, and checks positions, collisions, room and timer state, messages and labels. Where
 * seconds must pass, the test idles the main looper instead of waiting.
 */
package com.blogspot.lorraria.assshooter;

import static com.blogspot.lorraria.assshooter.GameEngine.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's rules that the game rests on, on the canvas the activity makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	MyCanvas c;

	@Before
	public void setUp() {
		// The canvas comes from a fully set-up activity, so its rooms, sprites and controllers
		// already exist before any test adds objects.
		c = Robolectric.setupActivity(AssShooter.class).findViewById(R.id.mycanvas);
		c.doTask();
	}

	/**
	 * Adds a plain heart-sprite object to room0, the room the canvas starts in, so the following
	 * frames update it.
	 */
	GameEngine.GameObject object(int x, int y) {
		GameEngine.GameObject o = c.new GameObject(c.sprHeart);
		c.room0.add(o, x, y);
		return o;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			c.doTask();
	}

	@Test
	public void movementTypesMoveByTheirSpeeds() {
		// Each row is {movement type, expected dx, expected dy} after one move at speed 3; for
		// example, type 7 from (100,100) should end at (97,103).
		int[][] moves = { { 1, 0, 3 }, { 2, 0, -3 }, { 3, -3, 0 }, { 4, 3, 0 }, { 6, 0, 0 },
				{ 7, -3, 3 }, { 8, 3, 3 }, { 9, -3, -3 }, { 10, 3, -3 } };
		for (int[] m : moves) {
			GameEngine.GameObject o = object(100, 100);
			o.setMovementType(m[0], 3);
			o.move();
			assertEquals("type " + m[0], 100 + m[1], o.x);
			assertEquals("type " + m[0], 100 + m[2], o.y);
		}
		GameEngine.GameObject o = object(100, 100);
		o.setMovementType(MOVEUPRIGHT, 3);
		// Reversing vertical direction makes an up-right mover at speed 3 go down, so y goes from
		// 100 to 103 instead of to 97.
		o.reverseVerticalDirection();
		o.move();
		assertEquals(103, o.y);
	}

	@Test
	public void heartsTurnAtTheTopAndHalfwayAndGoOutsideTheRoom() {
		MyCanvas.Heart top = c.new Heart(c.sprHeart);
		MyCanvas.Heart low = c.new Heart(c.sprHeart);
		MyCanvas.Heart out = c.new Heart(c.sprHeart);
		// top starts one pixel above the room, low at half its height, and out one pixel past its
		// right edge, so two frames are enough for each edge rule to act.
		c.room0.add(top, 100, -1);
		c.room0.add(low, 100, c.globalHeight / 2);
		c.room0.add(out, c.globalWidth + 1, 100);
		top.setMovementType(MOVEUPRIGHT, 2);
		low.setMovementType(MOVEDOWNRIGHT, 2);
		frames(2);
		assertEquals(2, top.vspeed);
		assertEquals(MOVEUPRIGHT, low.movementType);
		assertFalse(c.room0.gameobjectList.contains(out));
		assertTrue(c.room0.gameobjectList.contains(top));
	}

	@Test
	public void collisionsDestroyByType() {
		// self and touching share an edge because touching starts at x = self.width; victim and
		// partner start 10 pixels right of and below other and both; apart touches nothing.
		GameEngine.GameObject self = object(0, 0);
		GameEngine.GameObject touching = object(self.width, 0);
		GameEngine.GameObject other = object(0, 200);
		GameEngine.GameObject victim = object(10, 210);
		GameEngine.GameObject both = object(200, 200);
		GameEngine.GameObject partner = object(210, 210);
		GameEngine.GameObject apart = object(200, 0);
		// The asserts expect DESTROY_OTHER to remove only the object that other collides with, and
		// DESTROY_BOTH to remove both objects of the pair.
		other.destroy(DESTROY_OTHER);
		both.destroy(DESTROY_BOTH);
		frames(2);
		assertTrue(self.isCollided);
		assertSame(self, touching.objectCollided);
		assertFalse(apart.isCollided);
		assertTrue(c.room0.gameobjectList.contains(other));
		assertFalse(c.room0.gameobjectList.contains(victim));
		assertFalse(c.room0.gameobjectList.contains(both));
		assertFalse(c.room0.gameobjectList.contains(partner));
	}

	@Test
	public void anArrowThatHitsTheHeartBeforeItCountsOnce() {
		c.roomController.goNextRoom();
		MyCanvas.Heart heart = c.new Heart(c.sprHeart);
		MyCanvas.Arrow arrow = c.new Arrow(c.sprArrow);
		c.room1.add(heart, 100, 100);
		// The arrow starts 10 and 15 pixels inside the heart, so they overlap at once; across five
		// frames the hit must count once, and both objects go.
		c.room1.add(arrow, 110, 115);
		frames(5);
		assertEquals(1, c.numHeartsTouched);
		assertFalse(c.room1.gameobjectList.contains(heart));
		assertFalse(c.room1.gameobjectList.contains(arrow));
	}

	@Test
	public void theRoomControllerStaysInItsRoomsAndDisablesTouchForSeconds() {
		GameEngine.RoomController rc = c.roomController;
		rc.goPreviousRoom();
		assertEquals(0, rc.currentRoomIndex);
		// setStartRoom(5) lands in room1, and goNextRoom then stays at index 1, so the index is
		// held inside the rooms that exist.
		rc.setStartRoom(5);
		assertSame(c.room1, c.gameEngineRoom);
		rc.goNextRoom();
		assertEquals(1, rc.currentRoomIndex);
		assertEquals(ROOMSTATE_PRERUN, c.room1.roomState);

		rc.setStartRoom(0);
		rc.disableTouch(1);
		c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// While touch is disabled, this touch leaves room0 in place.
		frames(1);
		assertSame(c.room0, c.gameEngineRoom);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		rc.disableTouch(1);
		// No new touch is sent, so the switch to room1 in this frame comes from the touch sent
		// earlier.
		frames(1);
		assertSame(c.room1, c.gameEngineRoom);

		// An engine built with no rooms still reports a touch as handled.
		GameEngine roomless = new GameEngine(c.getContext(), null);
		assertTrue(roomless.onTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	@Test
	public void aRoomTimerFiresEverySecsWhileItsRoomRuns() {
		GameEngine.RoomTimer timer = c.room1Timer;
		timer.setTime(2);
		c.room1.timeLeft = 30;
		// With the time set to 2, two updates before room1 starts leave timeLeft at 30.
		timer.update();
		timer.update();
		assertEquals(30, c.room1.timeLeft);
		c.room1.start();
		timer.update();
		assertEquals(30, c.room1.timeLeft);
		// This is the second update since start, so timeLeft drops from 30 to 29.
		timer.update();
		assertEquals(29, c.room1.timeLeft);
		timer.stop();
		timer.update();
		timer.update();
		timer.start();
		// Once the room has failed, the restarted timer no longer counts down.
		c.room1.failed();
		timer.update();
		timer.update();
		assertEquals(29, c.room1.timeLeft);
	}

	@Test
	public void atGameOverTheMessagesStayOverTheBackground() {
		frames(1);
		GameEngine.TextObject first = c.messageobject.textObjectList.get(0);
		// Setting seconds to 0 and letting one second pass ends the game; the drawn screen must
		// still show the first message letter in white over the background.
		c.seconds = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(c.isGameOver);
		Bitmap screen = Bitmap.createBitmap(c.globalWidth, c.globalHeight, Bitmap.Config.ARGB_8888);
		c.doDraw(new Canvas(screen));
		assertEquals(Color.WHITE, screen.getPixel(first.x + 10, first.y + 10));
	}

	@Test
	public void aMessageShowsItsLinesInOrderAndClears() {
		GameEngine.MessageObject m = c.new MessageObject();
		m.show(1, "NO", 0, 0);
		assertTrue(m.textObjectList.isEmpty());
		// "A1 Z" at x 10 gives four text objects, the space included, spaced 15 apart here: x 10,
		// 25, 40 and 55.
		m.show(0, "A1 Z", 10, 20);
		assertEquals(4, m.textObjectList.size());
		assertEquals(25, m.textObjectList.get(1).x);
		assertTrue(m.textObjectList.get(2).isSpace);
		assertEquals(55, m.textObjectList.get(3).x);
		m.show(1, "B", 10, 40);
		assertEquals(5, m.textObjectList.size());
		m.clear();
		assertTrue(m.textObjectList.isEmpty());
		m.show(0, "C", 0, 0);
		assertEquals(1, m.textObjectList.size());
	}

	@Test
	public void aLabelCentresAndHidesAfterItsDuration() {
		GameEngine.Label label = c.new Label("", CENTER_HORIZONTAL, 50, COLOR_RED, 12);
		assertTrue(c.labelList.contains(label));
		// Shown for 2, the CENTER_HORIZONTAL label sits at half the width with centred paint; it
		// survives two upDate calls and hides on the third.
		label.show("HI", 2);
		assertEquals(c.globalWidth / 2, label.x);
		assertEquals(Paint.Align.CENTER, label.paint.getTextAlign());
		label.upDate();
		label.upDate();
		assertTrue(label.isShow);
		label.upDate();
		assertFalse(label.isShow);
	}
}
