/*
 * Runs a small 2D game framework on a SurfaceView. A background GameThread loops over doTask and
 * doDraw. doTask loads the background and sounds, updates the room controller and the active Room,
 * removes destroyed objects, moves objects and flags collisions. doDraw then paints the result
 * onto the locked canvas. A Handler-driven one-second tick runs alongside on the thread that built
 * the view; it counts global seconds, drives room timers and latches game over. Touch events only
 * set flags on the room, the controller and the touched objects, and the next update consumes
 * them. Rooms, objects, labels and timers expose empty hooks such as onStep and onTouch for
 * subclasses to override.
 */
package com.blogspot.lorraria.assshooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as its own SurfaceHolder callback, so the surface lifecycle decides when the
 * game thread starts and stops.
 */
public class GameEngine extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The update/draw loop. pause() sets it to null, and surfaceCreated builds a new one when it
	 * finds null.
	 */
	private GameThread mThread = null;

	/**
	 * Assigned by the RoomController constructor, so the most recently built controller is the one
	 * doTask updates.
	 */
	public RoomController gameEngineRoomController;
	/**
	 * The room that is updated and drawn. While it is null, doTask returns early and stops the
	 * loop music.
	 */
	public Room gameEngineRoom;
	/**
	 * Created lazily in doTask and drawn last in doDraw, so its glyphs sit above everything else.
	 */
	MessageObject messageobject;
	MessageObject messageobject2;

	/**
	 * Set by halt() and cleared by resume(). While true, each doTask call pauses loop music and
	 * does nothing else.
	 */
	public boolean isHalt = false;
	public boolean isSoundOn = true;
	/**
	 * Latched by timerTask. Once set, doDraw paints only the background and the two message
	 * objects.
	 */
	public boolean isGameOver = false;
	public boolean isSolvedSoundPlayed = false;
	public boolean isHit = false;
	public boolean isLifeZero = false;
	public boolean isMistakePlayed = false;
	/**
	 * Cleared by every touch event. While true, doTask skips the whole step.
	 */
	public boolean isPaused = false;
	public boolean isBackgroundMusicPlaying = false;
	public boolean isDetectTouchContinue = false;
	/**
	 * Guards the game-over latch in timerTask so the flags are set once. cleanUp resets it.
	 */
	public boolean isChecked = false;
	public boolean isRuleTouched = false;
	public boolean isGameOverMsgShown = false;
	/**
	 * Gates counting in timerTask. startGlobalTimer and stopGlobalTimer toggle it; the tick keeps
	 * rescheduling either way.
	 */
	public boolean isTimerStarted = false;
	public boolean isJustStarted = true;
	public boolean isLevelCreated = false;
	public boolean isBombFallSoundPlayed = false;
	public boolean isTouchActionDown = false;
	public boolean isTouchActionUp = false;

	/**
	 * paintTime is shared: HealthBar.draw recolors it each frame to match the room's health level.
	 */
	Paint paintMessage = new Paint();
	Paint paintBlack = new Paint();
	Paint paintHealth = new Paint();
	Paint paintArrow = new Paint();
	Paint paintTime = new Paint();

	public int level = 0;

	/**
	 * timerTask declares game over when this reaches zero or below.
	 */
	public int seconds = 10;


	/**
	 * Read from private preferences under the key "hiscore" at construction and again by
	 * loadHighScore.
	 */
	public int hiscore = 0;

	public int elapsedSecs = 0;
	public int levelAttempts = 0;
	Random random = new Random();
	public boolean isLevelCompleted = false;
	public boolean isLoopMusicOn = false;
	/**
	 * Starts true so the first active doTask decodes the background. setCurrentRoom sets it again,
	 * and doTask clears it once the bitmap has been rebuilt.
	 */
	public boolean isRoomChanged = true;


	/**
	 * Raw resource id for the looping track. Zero means no loop music is created.
	 */
	public int loopingMusic = 0;

	/**
	 * Starts as the display height, then doTask replaces it with the view height once the view has
	 * one.
	 */
	public int screenHeight = 0;

	/**
	 * Starts as the display width. doTask replaces it with the view width only when that width
	 * exceeds 200.
	 */
	public int screenWidth = 0;

	public int randomRange = 100;

	public int visible = 2;

	/**
	 * Compared with hiscore in saveHighScore and zeroed by RoomController.restartRoom.
	 */
	int score = 0;


	/**
	 * Bound to the looper of the thread that constructs the view, so timerTask runs there and not
	 * on the game thread.
	 */
	private TimerHandler mTimerHandler = new TimerHandler();

	/**
	 * The plain sound fields hold SoundPool sample ids, where zero means not loaded. The *RawId
	 * fields hold resource ids set through the setters and are loaded lazily in doTask.
	 */
	int clickSound = 0;
	int hitSound = 0;
	int bombfallSound = 0;
	int explosionSound = 0;
	int explosionSound2 = 0;
	int shootSound = 0;
	int mistakeSound = 0;
	int collectSound = 0;
	int explodeSoundRawId = 0;
	int explodeSoundRawId2 = 0;
	int shootSoundRawId = 0;
	int mistakeSoundRawId = 0;
	int clickSoundRawId;
	int collectSoundRawId;
	/**
	 * Created in doTask when null and released by cleanUp, which forces a fresh pool on the next
	 * active step.
	 */
	SoundPool sp;
	int messageDuration = 0;
	int vSpeed = 20;

	boolean isVSpeedDone = false;

	int isWindLoopPlaying = 0;
	
	int bombRate = 1;
	int initialSecs = 60;
	int prevInitSecs = 0;
	int gravity = 2;

	int acceleration = 5;

	int maxSpeed = 20;

	int prevAcceleration = 0;

	/**
	 * timerTask treats zero or below as game over, alongside seconds.
	 */
	int health = 10;

	/**
	 * Increments once per timer tick, but only while isTimerStarted is true.
	 * RoomController.disableTouch measures its deadlines against it.
	 */
	int globalSecs = 0;

	/**
	 * The display size, captured once in the constructor. Room.add, Label.show and
	 * GameObject.upDate use these, not the view size.
	 */
	int globalWidth = 0;
	int globalHeight = 0;

	/**
	 * Labels add themselves here from their constructor. doDraw ages and draws every entry each
	 * frame.
	 */
	public List<Label> labelList = new ArrayList<Label>();

	float tx = 0;
	float tx2 = 0;
	float ty = 0;
	float ty2 = 0;

	Display display;

	SurfaceHolder holder;
	Context mContext;
	float wScale;
	float hScale;

	public AudioClipLoop acLoopmusic;
	public AudioClip acAhaha;
	public AudioClip acUhuhu;
	public AudioClip acWhoopee;
	public AudioClip acCollect;

	Bitmap bitmapBackground;
	Bitmap bitmapResized;
	Bitmap bitmapToCollect;

	int mLevels;

	public static final int ARCADE = 100;

	int mType;

	/**
	 * cleanUp runs first so the sound and music state begins reset. The thread is only constructed
	 * here; surfaceCreated starts it.
	 */
	public GameEngine(Context context, AttributeSet as) {
		super(context, as);

		cleanUp();

		holder = getHolder();
		holder.addCallback(this);
		mThread = new GameThread(holder, context, new Handler());
		setFocusable(true);
		mContext = context;

		// Init paint specs
		paintMessage.setColor(0xffda70d6);
		paintMessage.setTextSize(18);
		paintMessage.setTypeface(Typeface.DEFAULT_BOLD);

		paintTime.setColor(0xaa7f007f);
		paintTime.setTextSize(18);
		paintTime.setTypeface(Typeface.DEFAULT_BOLD);

		display = ((WindowManager) (context
				.getSystemService(Context.WINDOW_SERVICE)))
				.getDefaultDisplay();

		hiscore = mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE)
				.getInt("hiscore", 0);

		// Starts the self-rescheduling one-second tick. It counts nothing until startGlobalTimer
		// is called.
		timerTask();

		WindowManager mWinMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// getDefaultDisplay reports the full display size, which can differ from the view's own
		// size.
		screenWidth = globalWidth = mWinMgr.getDefaultDisplay().getWidth();
		screenHeight = globalHeight = mWinMgr.getDefaultDisplay().getHeight();

	}

	/**
	 * Stops and releases the loop player and the SoundPool, clears labels and bitmaps, and resets
	 * the tuning values to their defaults. Music returns the next time doTask sees acLoopmusic as
	 * null and loopingMusic as non-zero.
	 */
	public void cleanUp() {
		isLoopMusicOn = false;
		if (acLoopmusic != null) {
			acLoopmusic.stop();
			acLoopmusic.release();
			acLoopmusic = null;
		}
		if (sp != null) {
			sp.release();
			sp = null;
		}

		clickSound = 0;

		hitSound = 0;
		bombfallSound = 0;

		labelList.clear();

		isBackgroundMusicPlaying = false;
		isBombFallSoundPlayed = false;

		bitmapBackground = null;
		bitmapResized = null;
		isChecked = false;
		vSpeed = 20;
		isWindLoopPlaying = 0;
		elapsedSecs = 0;
		
		bombRate = 1;
		initialSecs = 60;
		gravity = 2;
		acceleration = 6;
		maxSpeed = 20;
		health = 10;
	}

	/**
	 * Runs one game step on the game thread. Destroyed objects are purged before the room updates
	 * and before moveAll and checkHits run. As a result, an object that checkHits flags in this
	 * step is still drawn this frame and removed at the start of the next step.
	 */
	public void doTask() {

		// Dont process if isHalt is true (timer, music stop)
		if (isHalt || isPaused || gameEngineRoom == null) {
			if (acLoopmusic != null) {
				acLoopmusic.stop();
			}
			isLoopMusicOn = false;
			return;
		}

		// Preload background image
		if (screenWidth > 0 && gameEngineRoom != null && isRoomChanged) {
			isRoomChanged = false;
			int backgroundImage = gameEngineRoom.background;
			bitmapBackground = BitmapFactory.decodeResource(getResources(),
					backgroundImage);
			if (bitmapBackground != null) {
				bitmapResized = resizeBitmap(bitmapBackground, screenWidth,
						screenHeight);
			}
		}

		// Init sound pool, for 32 sounds
		if (sp == null) {
			// The pool allows up to 32 simultaneous streams on the music stream. The last argument
			// is the source quality, passed as zero.
			sp = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
		}

		if (sp != null) {
			// Each sample loads only once: after a successful load its id is non-zero, so this
			// branch is skipped from then on.
			if (explosionSound == 0 && explodeSoundRawId != 0) {
				explosionSound = sp.load(mContext, explodeSoundRawId, 1);
			}

			if (explosionSound2 == 0 && explodeSoundRawId2 != 0) {
				explosionSound2 = sp.load(mContext, explodeSoundRawId2, 1);
			}

			if (shootSound == 0 && shootSoundRawId != 0) {
				shootSound = sp.load(mContext, shootSoundRawId, 1);
			}

			if (mistakeSound == 0 && mistakeSoundRawId != 0) {
				mistakeSound = sp.load(mContext, mistakeSoundRawId, 1);
			}

			if (clickSound == 0 && clickSoundRawId != 0) {
				clickSound = sp.load(mContext, clickSoundRawId, 1);
			}

			if (collectSound == 0 && collectSoundRawId != 0) {
				collectSound = sp.load(mContext, collectSoundRawId, 1);
			}
		}

		// stop loop sound if off
		if (isSoundOn == false && acLoopmusic != null) {
			acLoopmusic.stop();
			isLoopMusicOn = false;
		}

		// Init loop music only if a music resource is set
		if (acLoopmusic == null && loopingMusic != 0)
			acLoopmusic = new AudioClipLoop(mContext, loopingMusic);

		// If loop music is not playing
		if (acLoopmusic != null && acLoopmusic.mPlaying == false && isSoundOn) {
			isLoopMusicOn = true;
			// Any exception from the media player is discarded so the frame can continue.
			try {
				acLoopmusic.play();
			} catch (Exception e) {
			}
		}

		// Get CANVAS height
		int h = getHeight();
		// getHeight is zero before layout, so the previous height is kept until the view is
		// measured.
		if (h > 0) {
			screenHeight = h;
		}

		// Get CANVAS width
		int w = getWidth();
		// A width of 200 or less leaves the previous screenWidth in place.
		if (w > 200) {
			screenWidth = w;
		}

		// Update room controller
		if(gameEngineRoomController != null)
			gameEngineRoomController.update();

		// Include added objects also
		int size = 0;
		if (gameEngineRoom != null)
			size = gameEngineRoom.gameobjectList.size();

		// Destroy objects
		if (gameEngineRoom != null && size > 0) {
			// The size is re-read each pass and i is stepped back after each removal, so the
			// element that shifts into slot i is checked too. For example, with [a, b*, c*], b is
			// removed at i=1, i returns to 0, and c, now at index 1, is removed next.
			for (int i = 0; i < gameEngineRoom.gameobjectList.size(); i++) {
				GameObject o = gameEngineRoom.gameobjectList.get(i);
				if (o != null && o.toDestroySelf == true) {
					gameEngineRoom.gameobjectList.remove(i--);
				}
			}
		}

		// Update room, also room health bar
		if (gameEngineRoom != null) {
			// Room.update consumes a pending touch, checks lives and runs onStep. The health bar's
			// own step hook follows it.
			gameEngineRoom.update();
			if(gameEngineRoom.roomHealthBar != null)
			gameEngineRoom.roomHealthBar.upDate();
		}

		// Init messageobjects
		if (messageobject == null)
			messageobject = new MessageObject();
		if (messageobject2 == null)
			messageobject2 = new MessageObject();

		// Movement runs before the collision pass, so overlaps are tested at this step's new
		// positions.
		moveAll();
		checkHits();

	}

	/**
	 * The height check keeps objects still until the view has been laid out. An exception from any
	 * object ends the rest of that step's moves without reporting it.
	 */
	private void moveAll() {

		// Skip while the view has no height yet
		int h = getHeight();
		if (h == 0) {
			return;
		}

		int size = 0;

		// Include created objects also
		if (gameEngineRoom != null)
			size = gameEngineRoom.gameobjectList.size();

		// Move gameObjects
		try {
			if (gameEngineRoom != null && size > 0) {
				// Iterating a CopyOnWriteArrayList walks a snapshot. Objects added during this
				// loop, for example from onStep via createObject, first move on the next step.
				for (GameObject o : gameEngineRoom.gameobjectList) {
					if (o != null)
						o.move();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Tests every unordered pair once (j > i), which is quadratic in object count. Both objects of
	 * a colliding pair get isCollided and a reference to each other; with several overlaps, the
	 * last pair tested is the one recorded. Example: gOne with DESTROY_OTHER (2) hitting gTwo with
	 * type 0 flags only gTwo for removal.
	 */
	private void checkHits() {

		int size = 0;

		// Include gameObjects
		if (gameEngineRoom != null)
			size = gameEngineRoom.gameobjectList.size();

		if (gameEngineRoom != null && size > 0) {
			// The bounds use the size captured before the loop, so objects appended during the
			// pass are not tested until the next step.
			for (int i = 0; i < size; i++) {
				GameObject gOne = gameEngineRoom.gameobjectList.get(i);
				for (int j = i + 1; j < size; j++) {
					GameObject gTwo = gameEngineRoom.gameobjectList.get(j);

					if (collides(gOne, gTwo)) {
						// GameObject.upDate calls onCollide on every step in which isCollided is
						// true, so a handler that wants a single call per hit must clear the flag
						// itself.
						gOne.isCollided = true;
						gOne.objectCollided = gTwo;

						gTwo.isCollided = true;
						gTwo.objectCollided = gOne;

						if (gOne.destroyType == Game.DESTROY_SELF) {
							gOne.toDestroySelf = true;
						}

						if (gTwo.destroyType == Game.DESTROY_SELF) {
							gTwo.toDestroySelf = true;
						}

						if (gOne.destroyType == Game.DESTROY_OTHER) {
							gTwo.toDestroySelf = true;
						}

						if (gTwo.destroyType == Game.DESTROY_OTHER) {
							gOne.toDestroySelf = true;
						}

						// DESTROY_BOTH on either object removes the pair regardless of the other
						// object's type.
						if (gOne.destroyType == Game.DESTROY_BOTH
								|| gTwo.destroyType == Game.DESTROY_BOTH) {
							gOne.toDestroySelf = true;
							gTwo.toDestroySelf = true;
						}

					}

				}
			}
		}
	}

	/**
	 * Runs on the game thread with the canvas locked. It paints the background, then either only
	 * the end-state messages, or the objects, labels, room health bar and messages.
	 */
	protected void doDraw(Canvas canvas) {

		if (bitmapResized != null)
			canvas.drawBitmap(bitmapResized, 0, 0, paintBlack);

		// Returning here hides objects and labels while the end messages stay on top of the
		// background.
		if (isLevelCompleted || isGameOver) {
			// Only the gameover and levelcompleted messages stay over the background
			if (messageobject != null)
				messageobject.draw(canvas);
			if (messageobject2 != null)
				messageobject2.draw(canvas);
			return;
		}

		if (isSoundOn == false)
			canvas.drawText("Sound Off", 10, 40, paintMessage);
		else if (isSoundOn == true)
			canvas.drawText("", 10, 40, paintMessage);

		// Include created objects
		if (gameEngineRoom != null && gameEngineRoom.gameobjectList.size() > 0) {

			// Draw gameObjects
			for (GameObject o : gameEngineRoom.gameobjectList) {
				if (o != null) {
					o.draw(canvas);
				}
			}
			//Draw labels also in room
			if (labelList.size() > 0) {
				// Label.upDate increments the label's counter, so a label's duration counts upDate
				// calls made while drawing, not seconds.
				for (Label l : labelList) {
					if (l != null) {
						l.upDate();
						if (l.isShow)
							canvas.drawText(l.text, l.x, l.y, l.paint);
					}
				}
			}
			//Draw roomhealthbar
			if (gameEngineRoom != null && gameEngineRoom.gotHealthBar) {
				// gotHealthBar is only set by addHealthBar, which assigns roomHealthBar first, so
				// the bar is non-null here.
				gameEngineRoom.roomHealthBar.draw(canvas);
			}

		}

		// Draw labels in canvas
		if (labelList.size() > 0) {
			for (Label l : labelList) {
				if (l != null) {
					l.upDate();
					if (l.isShow)
						canvas.drawText(l.text, l.x, l.y, l.paint);
				}
			}
		}

		// Draw gameover and levelcompleted messages
		if (messageobject != null)
			messageobject.draw(canvas);
		if (messageobject2 != null)
			messageobject2.draw(canvas);

	}

	/**
	 * Axis-aligned box overlap with inclusive edges, so boxes that only touch still collide.
	 * Example: one at x=0 with width 10 and two at x=10 gives 10>=10 and 0<=10+width, which is
	 * true on that axis.
	 */
	private boolean collides(GameObject one, GameObject two) {
		if (one == null || two == null)
			return false;
		else
			return (((one.x + one.width >= two.x) && (one.x <= two.x + two.width))
					&& ((one.y + one.height >= two.y) && (one.y <= two.y + two.height)));
	}

	/**
	 * Scales each axis independently to exactly fill the target, so the aspect ratio is not kept.
	 * Passing true to createBitmap enables filtering while scaling.
	 */
	private Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
		// Resize bitmap
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Each call schedules the next call one second later through mTimerHandler.sleep, forming an
	 * endless one-second loop. Before startGlobalTimer, it only reschedules and never reaches the
	 * game-over check.
	 */
	private void timerTask() {
		if (isTimerStarted == false) {
			mTimerHandler.sleep(1000);
			return;
		} else {
			globalSecs++;
			// A room timer advances only while its own isTimerStarted is true, on top of the
			// global flag.
			if(gameEngineRoom != null && gameEngineRoom.roomTimer != null
					&& gameEngineRoom.roomTimer.isTimerStarted){
				gameEngineRoom.roomTimer.update();
			}
		}

		// isChecked ensures game over is latched once per run, even though the condition stays
		// true on later ticks.
		if (seconds <= 0 || health <= 0) {
			if (isChecked == false) {
				isGameOver = true;
				isDetectTouchContinue = true;
				isChecked = true;
			}
		}

		mTimerHandler.sleep(1000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tx = (int) event.getX();
		int ty = (int) event.getY();
		// Any touch ends a pause, which lets doTask run again.
		isPaused = false;
		if (gameEngineRoom == null || gameEngineRoomController == null)
			return true;
		gameEngineRoom.isTouched = true;
		gameEngineRoom.touchedX = tx;
		gameEngineRoom.touchedY = ty;
		gameEngineRoomController.isTouched = true;
		
		if (gameEngineRoom != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouchActionDown = true;
				isTouchActionUp = false;
				gameEngineRoom.isRoomTouchActionDown = isTouchActionDown;
				gameEngineRoomController.isRcTouchActionDown = isTouchActionDown;
			}
			if (gameEngineRoom != null
					&& gameEngineRoom.gameobjectList.size() > 0) {
				for (GameObject o : gameEngineRoom.gameobjectList) {
					// The inequalities are strict, so a touch exactly on an object's edge does not
					// hit it, unlike the inclusive test in collides.
					if (o != null && tx > o.x && tx < (o.x + o.width)
							&& ty > o.y && ty < (o.y + o.height))
						o.isTouched = true;
				}
			}
		}
		// UP clears the controller and object touch flags. Room.isTouched stays set until
		// Room.update consumes it on the next step.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			gameEngineRoomController.isTouched = false;
			isTouchActionDown = false;
			isTouchActionUp = true;
			gameEngineRoom.isRoomTouchActionDown = false;
			gameEngineRoom.isRoomTouchActionUp = true;
			if (gameEngineRoom != null
					&& gameEngineRoom.gameobjectList.size() > 0) {
				for (GameObject o : gameEngineRoom.gameobjectList) {
					if (o != null)
						o.isTouched = false;
				}
			} else
				return true;
		}

		return true;
	}

	/**
	 * isRoomChanged makes the next active doTask decode and rescale this room's background. Sound
	 * is switched back on with every room change.
	 */
	public void setCurrentRoom(Room _room) {
		gameEngineRoom = _room;
		isSoundOn = true;
		isRoomChanged = true;
	}

	public void addLabel(Label label){
		labelList.add(label);
	}
	
	/**
	 * Dereferences gameEngineRoom directly, so there must be a current room when this is called.
	 */
	public void cleanRoom() {
		gameEngineRoom.gameobjectList.clear();
		bitmapBackground = null;
	}

	public void stopGlobalTimer() {
		isTimerStarted = false;
	}

	public void startGlobalTimer() {
		isTimerStarted = true;
	}

	public void setLoopingMusic(int _loopMusic) {
		loopingMusic = _loopMusic;
	}

	public void setExplosionSound(int _explodeSound) {
		explodeSoundRawId = _explodeSound;
	}

	public void setExplosionSound2(int _explodeSound2) {
		explodeSoundRawId2 = _explodeSound2;
	}

	public void setShootSound(int _shootSound) {
		shootSoundRawId = _shootSound;
	}

	public void setMistakeSound(int _mistakeSound) {
		mistakeSoundRawId = _mistakeSound;
	}

	public void setClickSound(int _clickSound){
		clickSoundRawId = _clickSound;
	}
	
	public void setCollectSound(int _collectSound){
		collectSoundRawId = _collectSound;
	}
	
	/**
	 * SoundPool.play arguments are left volume 1, right volume 1, priority 1, loop 0 (play once)
	 * and rate 1.
	 */
	public void playCollectSound() {
		if (collectSound != 0 && isSoundOn) {
			sp.play(collectSound, 1, 1, 1, 0, 1f);
		}
	}
	
	public void playMistakeSound() {
		if (mistakeSound != 0 && isSoundOn) {
			sp.play(mistakeSound, 1, 1, 1, 0, 1f);
		}
	}

	public void playExplosionSound() {
		if (explosionSound != 0 && isSoundOn) {
			sp.play(explosionSound, 1, 1, 1, 0, 1f);
		}
	}

	public void playExplosionSound2() {
		if (explosionSound2 != 0 && isSoundOn) {
			sp.play(explosionSound2, 1, 1, 1, 0, 1f);
		}
	}

	public void playClickSound() {
		if (clickSound != 0 && isSoundOn) {
			sp.play(clickSound, 1, 1, 1, 0, 1f);
		}
	}

	public void playShootSound() {
		if (shootSound != 0 && isSoundOn) {
			sp.play(shootSound, 1, 1, 1, 0, 1f);
		}
	}

	/**
	 * Stopping the global timer also freezes globalSecs and every room timer, because both advance
	 * only inside timerTask's started branch.
	 */
	public void endLevel() {
		cleanRoom();
		stopGlobalTimer();
	}

	/**
	 * Compares exact runtime classes, so instances of subclasses of c are not counted. Example:
	 * asking for a base class whose objects are all subclass instances returns 0.
	 */
	public int getInstanceCount(Class<? extends GameObject> c) {
		int count = 0;
		if (gameEngineRoom != null && gameEngineRoom.gameobjectList.size() > 0) {
			for (GameObject go : gameEngineRoom.gameobjectList) {
				if (go.getClass() == c)
					count++;
			}
		} else
			return count;
		return count;
	}


	/**
	 * Writes only when score beats the hiscore loaded earlier. The hiscore field itself is not
	 * updated here, so loadHighScore refreshes it. commit writes synchronously.
	 */
	public void saveHighScore() {


		if (score > hiscore) {

			SharedPreferences mPrefHiScore = mContext.getSharedPreferences((String) null,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edHiScore = mPrefHiScore.edit();
			edHiScore.putInt("hiscore", score);
			edHiScore.commit();
		}
	}

	public void loadHighScore() {
		hiscore = mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE)
				.getInt("hiscore", 0);
	}

	public GameThread getThread() {
		return mThread;
	}

	/**
	 * A Thread may be started only once, so start is called only while the thread is still NEW.
	 * After pause() has nulled it, a new thread is built first.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (mThread == null)
			mThread = new GameThread(holder, mContext, new Handler());
		mThread.setRunning(true);
		if (mThread.getState() == Thread.State.NEW) {
			// Just starting, go
			mThread.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Join is retried after each interruption until the game thread has really left its loop.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish,
		// or else it might touch the Surface after we return and explode
		boolean retry = true;

		if (mThread != null) {
			mThread.setRunning(false);
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Blocks until the loop ends, then drops the thread so the next surfaceCreated builds a new
	 * one.
	 */
	public void pause() {
		if (mThread != null) {
			mThread.requestExitAndWait();
			mThread = null;
		}
	}

	public void halt() {
		isHalt = true;
	}

	/**
	 * Clearing isHalt lets doTask run full steps again. Sound is forced back on.
	 */
	public void resume() {
		isHalt = false;
		isSoundOn = true;
		// A surface that outlived the pause gets no surfaceCreated, so the thread starts here
		if (holder.getSurface() != null && holder.getSurface().isValid())
			surfaceCreated(holder);
	}

	/**
	 * Removes the pending tick so the one-second loop stops once the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimerHandler.removeMessages(0);
	}

	/**
	 * One level or screen. It holds the object list, a state machine that runs from PRERUN through
	 * RUNNING to POSTRUN, a level outcome, and optional health bar and timer, with empty hooks for
	 * subclasses.
	 */
	class Room {

		public Room(int _background, Context context) {
			background = _background;
		}
		// Copied on change: both threads add objects to it while it is iterated
		public List<GameObject> gameobjectList = new CopyOnWriteArrayList<GameObject>();
		public int width;
		public int height;
		public boolean isTouched = false;
		public boolean isLevelCompleted = false;
		public boolean gotHealthBar = false;
		public boolean isRoomTouchActionDown = false;
		public boolean isRoomTouchActionUp = false;
		public int roomState = Game.ROOMSTATE_PRERUN;
		public int levelState = Game.LEVELSTATE_UNCOMPLETED;
		public int lives = 1;
		public int timeLeft = 60;
		public HealthBar roomHealthBar;
		public RoomTimer roomTimer;
		public int background;
		public GameObject gameObjectToCreate;
		public int touchedX;
		public int touchedY;

		/**
		 * The sentinel values Game.CENTER_HORIZONTAL and Game.CENTER_VERTICAL are replaced by a
		 * centered coordinate based on the display size. Example: globalWidth 480 and an object 40
		 * wide give x = 240 - 20 = 220.
		 */
		public void add(GameObject go, int x, int y) {
			go.room = this;
			x = (x == Game.CENTER_HORIZONTAL) ? globalWidth / 2 - go.width / 2
					: x;
			y = (y == Game.CENTER_VERTICAL) ? globalHeight / 2 - go.height / 2
					: y;
			go.x = x;
			go.y = y;
			gameobjectList.add(go);
		}

		public void addHealthBar(HealthBar _healthBar) {
			roomHealthBar = _healthBar;
			roomHealthBar.room = this;
			gotHealthBar = true;
		}
		
		public void addRoomTimer(RoomTimer _roomTimer){
			roomTimer = _roomTimer;
			roomTimer.room = this;
		}

		/**
		 * A touch is handled once and then cleared. Lives at zero or below force the FAILED and
		 * POSTRUN states on every step. onStep runs every step regardless.
		 */
		public void update() {
			if (isTouched) {
				isTouched = false;
				onTouch();
			}

			if (lives <= 0) {
				levelState = Game.LEVELSTATE_FAILED;
				roomState = Game.ROOMSTATE_POSTRUN;
			}

			onStep();
		}

		public void onTouch() {

		}

		public void onStep() {

		}

		/**
		 * setCurrentRoom marks the room as changed, so the next active step reloads this room's
		 * background. The health bar is refilled before onStart runs.
		 */
		public void start() {
			levelState = Game.LEVELSTATE_UNCOMPLETED;
			roomState = Game.ROOMSTATE_RUNNING;
			setCurrentRoom(this);
			if(roomHealthBar != null){
				roomHealthBar.reset();
			}
			bitmapBackground = null;
			onStart();
		}

		public void stop() {
			levelState = Game.LEVELSTATE_COMPLETED;
			roomState = Game.ROOMSTATE_POSTRUN;
		}

		public void failed() {
			levelState = Game.LEVELSTATE_FAILED;
		}

		public void onStart() {

		}
		
		/**
		 * Places the object at the last recorded touch point, since touchedX and touchedY come
		 * from onTouchEvent.
		 */
		public void createObject(GameObject gameObject) {
			add(gameObject, touchedX, touchedY);
		}

	}

	/**
	 * Each resource id becomes one frame, and the size is taken from the first frame, so at least
	 * one id is needed or get(0) throws.
	 */
	class Sprite {
		public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
		public int width;
		public int height;
		int numOfFrames = 0;

		public Sprite(Context context, int... bitmap) {
			Resources r = context.getResources();

			for (int n : bitmap)
				bitmapList.add(BitmapFactory.decodeResource(r, n));
			numOfFrames = bitmapList.size();
			width = bitmapList.get(0).getWidth();
			height = bitmapList.get(0).getHeight();
		}
	}

	/**
	 * Holds a whole sprite sheet. getTile cuts a new bitmap out of it, and Bitmap.createBitmap
	 * throws if the rectangle extends past the sheet.
	 */
	class SpriteTile {
		public Bitmap bitmap;
		public int width;
		public int height;
		int numOfFrames = 0;

		public SpriteTile(Context context, int resourceId) {
			Resources r = context.getResources();

			bitmap = BitmapFactory.decodeResource(r, resourceId);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		public Bitmap getTile(int x, int y, int _width, int _height) {
			return Bitmap.createBitmap(bitmap, x, y, _width, _height);
		}
	}

	/**
	 * A movable, drawable game entity. Positions and sizes are in pixels, and speeds are in pixels
	 * per step. The engine calls move, which runs the upDate hooks first, then draw, once per
	 * frame.
	 */
	class GameObject {
		public SpriteTile spriteTile;
		public Bitmap[] bitmap;
		public int x;
		public int y;
		public int width;
		public int height;
		public int hspeed;
		public int vspeed;

		private Paint paint;
		public Room room;
		private int index = 0;
		public boolean isHit = false;
		public boolean onCreateDone = false;
		public boolean toDestroySelf = false;
		public boolean isTouched = false;
		public boolean isCollided = false;
		public boolean isShowHealthBar = false;
		public GameObject objectCollided = null;
		public int movementType = Game.MOVE_NIL;
		public int destroyType = 0;
		public float gravity = 0;
		public float friction = 0;
		public float deltaGravity = 0;
		public float deltaFriction = 0;
		public int explosionType = 0;
		public int explosionRadius = 0;
		public int spriteMaxFrames = 0;
		public int speed = 0;
		public float objectHealth;
		public float objectInitialHealth;
		public GameObject objToCreate = null;
		public float whenRedPercent;
		public float whenYellowPercent;
		private Paint paintHealth;
		public Sprite sprite;
		private int stepSize;

		/**
		 * Copies the sprite's frames into an array and takes the size from the first frame.
		 * onCreate runs inside the constructor, before any subclass field initializers have run.
		 */
		public GameObject(Sprite _sprite) {
			sprite = _sprite;
			spriteMaxFrames = sprite.bitmapList.size();
			Bitmap[] _spriteFrame = new Bitmap[spriteMaxFrames];
			Object[] arrayBitmap = sprite.bitmapList.toArray();
			for (int i = 0; i < spriteMaxFrames; i++)
				_spriteFrame[i] = (Bitmap) arrayBitmap[i];
			bitmap = _spriteFrame;
			paint = new Paint();
			width = bitmap[0].getWidth();
			height = bitmap[0].getHeight();
			onCreate();
		}

		Bitmap bitmapTile = null;

		/**
		 * width and height stay zero until a setSpriteTile overload or the other constructor sets
		 * them.
		 */
		public GameObject(SpriteTile _spriteTile) {

			spriteTile = _spriteTile;
			paint = new Paint();
			onCreate();
		}

		public GameObject(SpriteTile _spriteTile, int frameWidth, int frameHeight) {
			spriteTile = _spriteTile;
			width = frameWidth;
			height = frameHeight;
			paint = new Paint();
			onCreate();
		}

		public void onCreate() {

		}

		public void onTouch() {

		}

		public void onNoTouch() {

		}

		public void onOutsideRoom() {

		}

		public void onIntersectBoundary() {

		}

		public void onCollide() {

		}

		public void onStep() {

		}

		/**
		 * Off-room means entirely beyond the display, while boundary means any part past an edge.
		 * Example: with width 40 and globalWidth 480, x=450 triggers onIntersectBoundary (450 >
		 * 440) but not onOutsideRoom (450 <= 480).
		 */
		public void upDate() {
			if (y > globalHeight || y < -height || x < -width
					|| x > globalWidth)
				onOutsideRoom();

			// Exactly one of onTouch and onNoTouch runs on each step.
			if (isTouched)
				onTouch();

			if (!isTouched)
				onNoTouch();

			if (isCollided)
				onCollide();

			if (x < 0 || x > globalWidth - width || y < 0
					|| y > globalHeight - height)
				onIntersectBoundary();

			onStep();
		}

		/**
		 * Turns a direction and speed into signed hspeed and vspeed; for example, MOVEUPLEFT with
		 * speed 5 gives -5 and -5. Codes without a case, such as MOVERANDOM and MOVE_NIL, zero
		 * only vspeed and leave hspeed unchanged.
		 */
		public void setMovementType(int _movementType, int _speed) {
			speed = _speed;
			movementType = _movementType;
			switch (movementType) {
			case Game.MOVEUP:
				hspeed = 0;
				vspeed = -_speed;
				break;

			case Game.MOVEDOWN:
				hspeed = 0;
				vspeed = _speed;
				break;

			case Game.MOVELEFT:
				hspeed = -_speed;
				vspeed = 0;
				break;

			case Game.MOVERIGHT:
				hspeed = _speed;
				vspeed = 0;
				break;

			case Game.MOVEUPLEFT:
				hspeed = -_speed;
				vspeed = -_speed;
				break;

			case Game.MOVEUPRIGHT:
				hspeed = _speed;
				vspeed = -_speed;
				break;

			case Game.MOVEDOWNLEFT:
				hspeed = -_speed;
				vspeed = _speed;
				break;

			case Game.MOVEDOWNRIGHT:
				hspeed = _speed;
				vspeed = _speed;
				break;
			default:
				vspeed = 0;
				break;
			}
		}

		public void setGravity(float _deltaGravity) {
			deltaGravity = _deltaGravity;
		}

		public void setFriction(float _deltaFriction) {
			deltaFriction = _deltaFriction;
		}

		/**
		 * Treats the sheet as a grid of cells sized like this object. Example: frameX 2 with width
		 * 32 cuts from x=64. Every call allocates a new bitmap.
		 */
		public void setSpriteTile(int frameX, int frameY) {
			bitmapTile = spriteTile.getTile(frameX * width, frameY * height,
					width, height);
		}

		/**
		 * Square cells: frameWidth is used for both dimensions and also becomes the object's size.
		 */
		public void setSpriteTile(int frameX, int frameY, int frameWidth) {
			bitmapTile = spriteTile.getTile(frameX * frameWidth, frameY
					* frameWidth, frameWidth, frameWidth);
			width = frameWidth;
			height = frameWidth;
		}

		public void setSpriteTile(int frameX, int frameY, int frameWidth,
				int frameHeight) {
			bitmapTile = spriteTile.getTile(frameX * frameWidth, frameY
					* frameHeight, frameWidth, frameHeight);
			width = frameWidth;
			height = frameHeight;
		}

		/**
		 * Clamps the frame index to the range 0 to spriteMaxFrames-1.
		 */
		public void setSpriteIndex(int spriteIndex) {
			if (spriteIndex < 0)
				index = 0;
			else if (spriteIndex > spriteMaxFrames - 1)
				index = spriteMaxFrames - 1;
			else
				index = spriteIndex;
		}

		public int getSpriteIndex() {
			return index;
		}

		public void incrementSpriteIndex() {
			index++;
			if (index > spriteMaxFrames - 1)
				index = spriteMaxFrames - 1;
		}

		public void decrementSpriteIndex() {
			index--;
			if (index < 0)
				index = 0;
		}

		/**
		 * Only DESTROY_SELF flags removal immediately. The other types only take effect when
		 * checkHits finds a collision.
		 */
		public void destroy(int _destroyType) {
			destroyType = _destroyType;
			if (destroyType == Game.DESTROY_SELF)
				toDestroySelf = true;
		}

		public void createObject(GameObject go, int x, int y) {
			room.add(go, x, y);
		}

		public void playYellowExplosion() {
			explosionType = Game.EXPLODE_YELLOW;
		}

		public void playExplosion(int _color, int _radius) {
			explosionType = _color;
			explosionRadius = _radius;
		}

		/**
		 * The defaults turn the bar yellow at 50% and red at 20%. The length stays at its field
		 * value of 30 pixels.
		 */
		public void setHealthBar(float _objectInitialHealth) {
			objectInitialHealth = _objectInitialHealth;
			objectHealth = _objectInitialHealth;
			paintHealth = new Paint();
			isShowHealthBar = true;
			whenYellowPercent = 0.5f;
			whenRedPercent = 0.2f;
		}

		public void setHealthBar(float _objectInitialHealth,
				float _whenYellowPercent, float _whenRedPercent,
				int _healthBarLength) {
			objectInitialHealth = _objectInitialHealth;
			objectHealth = _objectInitialHealth;
			paintHealth = new Paint();
			isShowHealthBar = true;
			whenYellowPercent = _whenYellowPercent;
			whenRedPercent = _whenRedPercent;
			healthBarLength = _healthBarLength;
		}

		public void setHealthBar(float _objectInitialHealth,
				float _whenYellowPercent, float _whenRedPercent) {
			objectInitialHealth = _objectInitialHealth;
			objectHealth = _objectInitialHealth;
			paintHealth = new Paint();
			isShowHealthBar = true;
			whenYellowPercent = _whenYellowPercent;
			whenRedPercent = _whenRedPercent;
		}

		int explosionCounter = 0;

		/**
		 * Draws only in the RUNNING or PRERUN room states, so objects vanish in POSTRUN. room must
		 * be set, which Room.add does.
		 */
		public void draw(Canvas canvas) {

			if (room.roomState == Game.ROOMSTATE_RUNNING) {
				if (spriteTile != null && bitmapTile != null)
					canvas.drawBitmap(bitmapTile, x, y, paint);
				else
					canvas.drawBitmap(bitmap[index], x, y, paint);

				// Draw explosion if an explosion type is set
				if (explosionType != 0) {
					// The explosion is centered on the object's bounding box.
					int centeredX = x + width / 2;
					int centeredY = y + height / 2;

					// Without an explicit radius, the larger side plus 5 is used. Example: a 40x30
					// object gets radius 45.
					int radius;
					if (explosionRadius > 0) {
						radius = explosionRadius;
					} else {
						if (width > height)
							radius = width + 5;
						else
							radius = height + 5;
					}

					// The counter reaches 3 on the third draw, which clears explosionType, so the
					// oval appears on three consecutive frames and then stops.
					explosionCounter++;
					if (explosionCounter > 2) {
						explosionCounter = 0;
						explosionType = 0;
					}

					switch (explosionType) {
					case Game.EXPLODE_YELLOW:
						paint.setColor(0xAAFFFF00);
						break;
					case Game.EXPLODE_RED:
						paint.setColor(0xAAFF0000);
						break;
					case Game.EXPLODE_WHITE:
						paint.setColor(0xAAFFFFFF);
						break;
					default:
						break;
					}

					RectF rectf = new RectF(centeredX - radius, centeredY
							- radius, centeredX + radius, centeredY + radius);

					canvas.drawOval(rectf, paint);
				}

				if (isShowHealthBar)
					drawHealthBar(canvas);
			}

			else if (room.roomState == Game.ROOMSTATE_PRERUN) {
				if (spriteTile != null && bitmapTile != null)
					canvas.drawBitmap(bitmapTile, x, y, paint);
				else
					canvas.drawBitmap(bitmap[index], x, y, paint);
			}
		}

		int healthBarLength = 30;

		/**
		 * Example: health 3 of 10 with the default thresholds gives 0.3, which is above 0.2 and at
		 * most 0.5, so the bar is yellow. It is 9 pixels long and drawn from 10 to 5 pixels above
		 * the object's top edge.
		 */
		private void drawHealthBar(Canvas canvas) {

			if (room == null || room.roomState == Game.ROOMSTATE_RUNNING) {

				float percentage = objectHealth / objectInitialHealth;

				if (percentage <= 0)
					return;

				if (percentage <= whenRedPercent)
					paintHealth.setColor(Color.RED);
				else if (percentage <= whenYellowPercent)
					paintHealth.setColor(Color.YELLOW);
				else
					paintHealth.setColor(Color.GREEN);

				float bar = ((objectHealth / objectInitialHealth) * healthBarLength);

				canvas.drawRect(x, y - 10, (x + bar), y - 5, paintHealth);
			}
		}

		public void reverseHorizontalDirection() {
			hspeed = -hspeed;
		}

		public void reverseVerticalDirection() {
			vspeed = -vspeed;
		}

		/**
		 * Hooks run before the position changes. Gravity is added to every vertical step and grows
		 * by deltaGravity each step when that is positive. Friction shrinks the horizontal step
		 * until it exceeds the speed. Example: with hspeed 5 and deltaFriction 1 moving right, the
		 * steps are 5, 4, 3, 2, 1, 0, then x stops changing. Compound assignment truncates the
		 * float sum back to int.
		 */
		public void move() {
			upDate();
			switch (movementType) {
			case Game.MOVEUP:
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;
				break;

			case Game.MOVEDOWN:
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;
				break;

			case Game.MOVELEFT:
				if (friction <= Math.abs(hspeed)) {
					x += hspeed + friction;
					if (deltaFriction > 0)
						friction += deltaFriction;
				}
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;

				break;

			case Game.MOVERIGHT:
				if (friction <= hspeed) {
					x += hspeed - friction;
					if (deltaFriction > 0)
						friction += deltaFriction;
				}
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;

				break;

			case Game.MOVEUPLEFT:
				if (friction <= Math.abs(hspeed)) {
					x += hspeed + friction;
					if (deltaFriction > 0)
						friction += deltaFriction;
				}
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;
				break;

			case Game.MOVEUPRIGHT:
				if (friction <= hspeed) {
					x += hspeed - friction;
					if (deltaFriction > 0)
						friction += deltaFriction;
				}
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;
				break;

			case Game.MOVEDOWNLEFT:
				if (friction <= Math.abs(hspeed)) {
					x += hspeed + friction;
					if (deltaFriction > 0)
						friction += deltaFriction;
				}
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;
				break;

			case Game.MOVEDOWNRIGHT:
				if (friction <= hspeed) {
					x += hspeed - friction;
					if (deltaFriction > 0)
						friction += deltaFriction;
				}
				y += vspeed + gravity;
				if (deltaGravity > 0)
					gravity += deltaGravity;
				break;
			default:
				break;
			}

		}
	}

	/**
	 * A room-wide bar drawn from x=100 to 10 pixels short of the right edge, labelled with the
	 * whole health value. Example: 30 of 100 on an 800-pixel screen gives 0.3, which is yellow and
	 * 207 pixels long.
	 */
	class HealthBar {
		public int x;
		public int y;
		public int width;
		public int height;
		private Paint paint;
		public Room room;
		private int index = 0;
		public boolean isHit = false;
		public boolean onCreateDone = false;
		private int stepSize;
		public float health;
		public float initialHealth;

		public HealthBar(float _initialHealth, int _y) {
			y = _y;
			initialHealth = _initialHealth;
			health = _initialHealth;
			paint = new Paint();
			onCreate();
		}

		public void onCreate() {

		}

		public void onStep() {

		}

		public void upDate() {
			onStep();
		}

		public void reset() {
			health = initialHealth;
		}

		public void draw(Canvas canvas) {

			if (room == null || room.roomState == Game.ROOMSTATE_RUNNING) {

				float percentage = health / initialHealth;
				if(percentage <= 0.2){
					paintTime.setColor(Color.RED);
				}
				else if(percentage <= 0.4){
					paintTime.setColor(Color.YELLOW);
				}
				else{
					paintTime.setColor(Color.GREEN);
				}

				float bar = ((health / initialHealth) * (screenWidth - 110));

				canvas.drawRect(100, y, 100 + (bar), y + 10, paintTime);
				canvas.drawText("Health "+(int)health, 5, y+10, paintTime);

			}

		}

	}
	
	/**
	 * Counts global one-second ticks while its room is RUNNING and not FAILED, and calls doTask
	 * every secs ticks. Example: secs 5 fires on ticks 5, 10 and so on. With secs 0 or below, it
	 * fires on every tick.
	 */
	class RoomTimer{
		public int counter = 0;
		public boolean isTimerStarted = false;
		public int secs;
		public Room room;
		
		public RoomTimer(int _secs){
			secs = _secs;
		}
		
		public void setTime(int _secs){
			secs = _secs;
		}
		
		public void start(){
			isTimerStarted = true;
		}
		
		public void stop(){
			isTimerStarted = false;
		}
		
		public void update(){
			if(room.roomState == Game.ROOMSTATE_RUNNING 
					&& room.levelState != Game.LEVELSTATE_FAILED
					&& isTimerStarted == true){
			counter++;
			if(counter >= secs){
				counter = 0;
				doTask();
			}
			}
		}
		
		public void doTask(){
			
		}
	}

	/**
	 * Wraps a MediaPlayer that loops a single resource. mPlaying mirrors whether start has been
	 * called since the last stop.
	 */
	class AudioClipLoop {
       private MediaPlayer mPlayer;
       private boolean mLoop =false ;
       public boolean mPlaying = false;
       private String name ;
       /**
        * Failures while creating the player are swallowed; when mPlayer ends up null, play does
        * nothing.
        */
       public AudioClipLoop(final Context ctx, int resID) {
               name = ctx.getResources().getResourceName(resID);
               try {
            	   mPlayer = MediaPlayer.create(ctx,resID);
            	   mPlayer.setVolume(100, 100);
            	   mPlayer.setLooping(true);
               } catch (Exception e) { }                  
       }  
       
       public void setVolume(int intensity){
    	   mPlayer.setVolume(intensity, intensity);
       }
 
       /**
        * The methods that touch mPlaying are synchronized on the clip, so play and stop from
        * different threads do not interleave.
        */
       public synchronized void play(){
    	   if (!mPlaying) {
    		   if (mPlayer != null) {
    			   mPlaying = true;
    			   mPlayer.start();
    		   }

    	   }
       }
       
       /**
        * Uses pause rather than stop, so a later play resumes from the same position.
        */
       public synchronized void stop(){
    	   try{
               mLoop = false ;
               if (mPlaying) {
            	   mPlaying = false;
            	   mPlayer.pause();
               }
               
    	   }catch(Exception e){}
       }
       
       public synchronized void loop() {
            mLoop = true;
            mPlaying = true;
            mPlayer.start();
       }          
       
       /**
        * After release, mPlayer is null and play becomes a no-op.
        */
       public void release() {
    	   if(mPlayer != null){
    		   mPlayer.release();
    		   mPlayer = null;
    	   }
       }
	}
	
	class MessageObject {
		int num;
		int x, y;
		int line = 0;
		public boolean isShow = false;
		public List<TextObject> textObjectList = new ArrayList<TextObject>();
		Paint paint = new Paint();
		int Xoffset = 0;
		int Yoffset = 0;
		SpriteTile spriteTile;

		public MessageObject() {
			spriteTile = new SpriteTile(mContext, R.drawable.fonts_white);
		}

		public MessageObject(SpriteTile _spriteTile) {
			spriteTile = _spriteTile;
		}

		boolean isShown = false;
		boolean isDone = false;

		/**
		 * Glyphs come from a sheet of 20x20 cells, six per row, holding the digits, Z and A
		 * through Y in that order. Characters advance 15 pixels, so neighbouring glyphs overlap by
		 * 5. A character with no case leaves to unchanged, which adds the previous glyph again, or
		 * null if it is the first character.
		 */
		public void show(int _line, String str, int _x, int _y) {
			char[] charArray = str.toCharArray();
			isShow = true;
			isShown = true;
			x = _x;
			y = _y;
			int offset = 0;

			if (_line == line) {
				TextObject to = null;
				for (char c : charArray) {
					if (c == '0') {
						to = new TextObject(spriteTile.getTile(0, 0, 20, 20), x
								+ offset, y);
					}
					if (c == '1') {
						to = new TextObject(spriteTile.getTile(20, 0, 20, 20),
								x + offset, y);
					}
					if (c == '2') {
						to = new TextObject(spriteTile.getTile(40, 0, 20, 20),
								x + offset, y);
					}
					if (c == '3') {
						to = new TextObject(spriteTile.getTile(60, 0, 20, 20),
								x + offset, y);
					}
					if (c == '4') {
						to = new TextObject(spriteTile.getTile(80, 0, 20, 20),
								x + offset, y);
					}
					if (c == '5') {
						to = new TextObject(spriteTile
								.getTile(100, 0, 20, 20), x + offset, y);
					}
					if (c == '6') {
						to = new TextObject(spriteTile.getTile(0, 20, 20, 20),
								x + offset, y);
					}
					if (c == '7') {
						to = new TextObject(spriteTile
								.getTile(20, 20, 20, 20), x + offset, y);
					}
					if (c == '8') {
						to = new TextObject(spriteTile
								.getTile(40, 20, 20, 20), x + offset, y);
					}
					if (c == '9') {
						to = new TextObject(spriteTile
								.getTile(60, 20, 20, 20), x + offset, y);
					}
					if (c == 'Z') {
						to = new TextObject(spriteTile
								.getTile(80, 20, 20, 20), x + offset, y);
					}
					if (c == 'A') {
						to = new TextObject(spriteTile.getTile(100, 20, 20, 20),
								x + offset, y);
					}
					if (c == 'B') {
						to = new TextObject(spriteTile
								.getTile(0, 40, 20, 20), x + offset, y);
					}
					if (c == 'C') {
						to = new TextObject(spriteTile
								.getTile(20, 40, 20, 20), x + offset, y);
					}
					if (c == 'D') {
						to = new TextObject(spriteTile.getTile(40, 40, 20, 20),
								x + offset, y);
					}
					if (c == 'E') {
						to = new TextObject(spriteTile.getTile(60, 40, 20, 20),
								x + offset, y);
					}

					if (c == 'F') {
						to = new TextObject(spriteTile.getTile(80, 40, 20, 20),
								x + offset, y);
					}
					if (c == 'G') {
						to = new TextObject(spriteTile.getTile(100, 40, 20, 20),
								x + offset, y);
					}
					if (c == 'H') {
						to = new TextObject(spriteTile
								.getTile(0, 60, 20, 20), x + offset, y);
					}
					if (c == 'I') {
						to = new TextObject(spriteTile
								.getTile(20, 60, 20, 20), x + offset, y);
					}
					if (c == 'J') {
						to = new TextObject(spriteTile
								.getTile(40, 60, 20, 20), x + offset, y);
					}
					if (c == 'K') {
						to = new TextObject(spriteTile
								.getTile(60, 60, 20, 20), x + offset, y);
					}

					if (c == 'L') {
						to = new TextObject(spriteTile
								.getTile(80, 60, 20, 20), x + offset, y);
					}
					if (c == 'M') {
						to = new TextObject(spriteTile.getTile(100, 60, 20, 20),
								x + offset, y);
					}
					if (c == 'N') {
						to = new TextObject(spriteTile.getTile(0, 80, 20, 20),
								x + offset, y);
					}

					if (c == 'O') {
						to = new TextObject(spriteTile.getTile(20, 80, 20, 20),
								x + offset, y);
					}
					if (c == 'P') {
						to = new TextObject(spriteTile.getTile(40, 80, 20, 20),
								x + offset, y);
					}
					if (c == 'Q') {
						to = new TextObject(spriteTile.getTile(60, 80, 20, 20),
								x + offset, y);
					}
					if (c == 'R') {
						to = new TextObject(spriteTile.getTile(80, 80, 20, 20),
								x + offset, y);
					}
					if (c == 'S') {
						to = new TextObject(spriteTile.getTile(100, 80, 20, 20),
								x + offset, y);
					}

					if (c == 'T') {
						to = new TextObject(spriteTile
								.getTile(0, 100, 20, 20), x + offset, y);
					}

					if (c == 'U') {
						to = new TextObject(spriteTile.getTile(20, 100, 20, 20),
								x + offset, y);
					}
					if (c == 'V') {
						to = new TextObject(spriteTile.getTile(40, 100, 20, 20),
								x + offset, y);
					}
					if (c == 'W') {
						to = new TextObject(spriteTile.getTile(60, 100, 20, 20),
								x + offset, y);
					}

					if (c == 'X') {
						to = new TextObject(spriteTile.getTile(80, 100, 20, 20),
								x + offset, y);
					}
					if (c == 'Y') {
						to = new TextObject(spriteTile.getTile(100, 100, 20, 20),
								x + offset, y);
					}

					if (c == ' ') {
						to = new TextObject();
					}

					textObjectList.add(to);
					offset += 15;
				}

				line++;
			} else
				return;
		}

		public void clear() {
			textObjectList.clear();
			line = 0;
		}

		public void hide() {
			isShow = false;
		}

		public void draw(Canvas canvas) {

			if (!isShow)
				return;
			for (TextObject to : textObjectList) {
				if (to != null)
					to.draw(canvas);
			}
		}
	}

	/**
	 * One positioned glyph. A space instance has no bitmap and draws nothing.
	 */
	class TextObject {
		int x = 0;
		int y = 0;
		Paint paint = new Paint();
		boolean isSpace = false;
		public Bitmap bitmapChar;

		public TextObject() {
			isSpace = true;
		}

		public TextObject(Bitmap _bitmap, int _x, int _y) {
			bitmapChar = _bitmap;
			x = _x;
			y = _y;
		}

		public void draw(Canvas canvas) {
			if (!isSpace)
				canvas.drawBitmap(bitmapChar, x, y, paint);
		}
	}

	/**
	 * Keeps rooms in an ordered list and switches the engine's current room among them. The
	 * constructor registers this instance with the engine.
	 */
	class RoomController {
		public List<Room> roomList = new ArrayList<Room>();
		int maxLevels;
		int currentRoomIndex;
		Room currentRoom;
		public boolean isTouched = false;
		public boolean isTouchEnabled = true;
		public boolean isRcTouchActionDown = false;
		public boolean isRcTouchActionUp = false;
		
		public RoomController(){
			gameEngineRoomController = this;
		}

		public void addRoom(Room _room) {
			roomList.add(_room);
			maxLevels = roomList.size();
		}

		/**
		 * Only the upper end is clamped. Example: with 3 rooms, index 5 selects room 2. A negative
		 * index makes ArrayList.get throw.
		 */
		public void setStartRoom(int roomIndex) {
			currentRoomIndex = (roomIndex >= maxLevels - 1) ? (maxLevels - 1)
					: roomIndex;
			currentRoom = roomList.get(currentRoomIndex);
			setCurrentRoom(currentRoom);

		}

		/**
		 * At the last room, the index stays there, so that room is re-entered. The room is put
		 * back into PRERUN.
		 */
		public void goNextRoom() {
			currentRoomIndex++;
			currentRoomIndex = (currentRoomIndex >= maxLevels - 1) ? (maxLevels - 1)
					: currentRoomIndex;
			currentRoom = roomList.get(currentRoomIndex);
			setCurrentRoom(currentRoom);
			currentRoom.roomState = Game.ROOMSTATE_PRERUN;
		}

		public void goPreviousRoom() {
			currentRoomIndex--;
			currentRoomIndex = (currentRoomIndex < 0) ? 0 : currentRoomIndex;
			currentRoom = roomList.get(currentRoomIndex);
			setCurrentRoom(currentRoom);
		}

		public void restartRoom() {
			score = 0;
		}

		boolean prevGlobalSecsSaved = false;
		int prevGlobalSecs = 0;

		/**
		 * onTouch runs on every step for as long as the touch lasts and is enabled, not once per
		 * touch. Each handled touch re-arms disableTouch.
		 */
		public void update() {

			if (isTouched && isTouchEnabled) {
				onTouch();
				prevGlobalSecsSaved = false;
			}
			if (!isTouched) {
				onNoTouch();
			}
			onStep();
		}

		/**
		 * The first call sets a deadline of globalSecs plus secs, and touch stays disabled until
		 * globalSecs passes it. Example: at 10 seconds with secs 2, touch is off at 10, 11 and 12
		 * and back on at 13. isTouchEnabled becomes true again only inside this method, so it must
		 * keep being called.
		 */
		public void disableTouch(int secs) {
			if (prevGlobalSecsSaved == false) {
				prevGlobalSecs = globalSecs + secs;
				prevGlobalSecsSaved = true;
			}

			if (globalSecs > prevGlobalSecs)
				isTouchEnabled = true;
			else
				isTouchEnabled = false;
		}

		public void onTouch() {

		}

		public void onNoTouch() {

		}

		public void onStep() {

		}

	}

	/**
	 * Has no sleep between frames; each pass updates the game, then draws once.
	 */
	class GameThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private int mX = 0;
		private int mY = 0;
		private int mKeyCode = -1;
		/**
		 * volatile, so setRunning(false) from the UI thread is seen by the loop on its next check.
		 */
		private volatile boolean mRun = false;

		public GameThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;

		}

		public void setRunning(boolean b) {
			mRun = b;
		}

		@Override
		public void run() {
			boolean isdraw = true;
			// mRun can be set to false from another thread.
			while (mRun) {
				doTask();
				Canvas c = null;
				if (isdraw) {

					try {
						// lockCanvas returns null while the surface is unavailable. doDraw then
						// throws, the exception is discarded, and the finally block skips
						// unlocking.
						c = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {
							 try{doDraw(c); 
							}catch(Exception e){}

						}

					} finally {
						if (c != null)
							mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		/**
		 * Same stop-and-join sequence as surfaceDestroyed, retrying after each interruption.
		 */
		public void requestExitAndWait() {
			// request that the thread exit
			// and wait for it to finish
			boolean retry = true;
			mThread.setRunning(false);
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Movement, destroy, explosion and color codes reuse the same small numbers but belong to
	 * separate fields. The large CENTER and ALIGN values are sentinel coordinates that Room.add
	 * and Label.show recognize.
	 */
	class Game {
		public static final int MOVEDOWN = 1;
		public static final int MOVEUP = 2;
		public static final int MOVELEFT = 3;
		public static final int MOVERIGHT = 4;
		public static final int MOVERANDOM = 5;
		public static final int MOVE_NIL = 6;
		public static final int MOVEDOWNLEFT = 7;
		public static final int MOVEDOWNRIGHT = 8;
		public static final int MOVEUPLEFT = 9;
		public static final int MOVEUPRIGHT = 10;
		public static final int DESTROY_SELF = 1;
		public static final int DESTROY_OTHER = 2;
		public static final int DESTROY_BOTH = 3;
		public static final int EXPLODE_YELLOW = 1;
		public static final int EXPLODE_RED = 2;
		public static final int EXPLODE_WHITE = 3;
		public static final int COLOR_RED = 1;
		public static final int COLOR_GREEN = 2;
		public static final int COLOR_BLUE = 3;
		public static final int COLOR_BLACK = 4;
		public static final int COLOR_WHITE = 5;
		public static final int CENTER_HORIZONTAL = 10000;
		public static final int CENTER_HOR_AND_VERT = 30000;
		public static final int CENTER_VERTICAL = 20000;
		public static final int ALIGN_RIGHT = 40000;
		public static final int HISCORE = 0;
		public static final int ROOMSTATE_PRERUN = 1;
		public static final int ROOMSTATE_RUNNING = 2;
		public static final int ROOMSTATE_POSTRUN = 3;
		public static final int LEVELSTATE_COMPLETED = 1;
		public static final int LEVELSTATE_UNCOMPLETED = 2;
		public static final int LEVELSTATE_FAILED = 3;

	}


	
	/**
	 * The constructor registers each label with the engine, so every label ever built is aged and
	 * drawn each frame until it hides.
	 */
	class Label{
		
		public String text;
		public Room room;
		public Paint paint = new Paint();
		public int color;
		public boolean isShow = false;
		public int x;
		public int y;
		public int duration = 0;
		public int counter = 0;
		

		
		public Label(String _text, int _x, int _y, int _color, int _size){
			text = _text;
			color = _color;
			x = _x;
			y = _y;
			paint.setTextSize(_size);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			switch(color){
			case Game.COLOR_RED:
				paint.setColor(Color.RED);
				break;
			case Game.COLOR_GREEN:
				paint.setColor(Color.GREEN);
				break;
			case Game.COLOR_BLUE:
				paint.setColor(Color.BLUE);
				break;
			case Game.COLOR_BLACK:
				paint.setColor(Color.BLACK);
				break;
			case Game.COLOR_WHITE:
				paint.setColor(Color.WHITE);
				break;
			default: break;
			
			}
			addLabel(this);
			
		}
		
		/**
		 * Sentinel positions are resolved only once the display width is known, and x or y is
		 * overwritten, so later calls do not re-resolve them. Example: globalWidth 480 with
		 * x=CENTER_HORIZONTAL gives x 240 with centered alignment.
		 */
		public void show(String _text, int _duration) {
			if(globalWidth > 0){
				if(x == Game.CENTER_HORIZONTAL){
					x = globalWidth / 2;
					paint.setTextAlign(Paint.Align.CENTER);
				}
				if(y == Game.CENTER_VERTICAL){
					y = globalHeight / 2;
					paint.setTextAlign(Paint.Align.CENTER);
				}
				if(x == Game.ALIGN_RIGHT){
					x = globalWidth - 10;
					paint.setTextAlign(Paint.Align.RIGHT);
				}
			}
			duration = _duration;
			isShow = true;
			text = _text;
		}
		
		public void hide(){
			isShow = false;
		}
		
		/**
		 * Hides after the counter exceeds duration. Since doDraw calls this before checking
		 * isShow, a label with duration 3 is drawn on three calls and hidden on the fourth.
		 */
		public void upDate(){
			if(isShow){
				counter++;
				if(counter > duration){
					counter = 0;
					isShow = false;
				}
			}
		}
	}


	/**
	 * handleMessage calls timerTask, which calls sleep again, so the messages form a
	 * self-sustaining one-second loop. Removing pending what=0 messages first keeps at most one
	 * tick queued.
	 */
	class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			timerTask();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

}
