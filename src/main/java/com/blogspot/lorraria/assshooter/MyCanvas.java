/*
 * Builds the game on top of GameEngine: a splash room, a play room, the player's bow, arrows,
 * moving targets, and a banner with a close button. The constructor loads sounds and sprites,
 * fills the play room and gives both rooms to a controller that starts on the splash room. Each
 * second the play-room timer counts down, replaces a destroyed bow and spawns a target unless the
 * banner is showing. The controller's onStep draws messages and decides pass or fail when time
 * runs out, while its onTouch steps between splash, start, retry and next level. Objects share
 * counters and flags on the canvas, including isAdTouched, which the activity polls.
 */
package com.blogspot.lorraria.assshooter;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Random;

public class MyCanvas extends GameEngine {

	Bow bow;
	GameEngine.Label labGlobalSecs;
	GameEngine.Label labSplashMessage1;
	GameEngine.Label labSplashMessage2;
	GameEngine.Label labSplashMessage3;
	GameEngine.Label labSplashMessage4;
	GameEngine.Sprite sprButtonDownloadEliteForce;
	GameEngine.SpriteTile sprTileFonts;
	GameEngine.Sprite sprHeart;
	GameEngine.Sprite sprBow;
	GameEngine.Sprite sprArrow;
	GameEngine.Sprite sprButtonClose;
	GameEngine.Sprite sprBannerEliteForce;
	GameEngine.Sprite sprTime;

	Room1Timer room1Timer;
	Room0 room0;
	Room1 room1;
	MyRoomController roomController;
	Context mContext;
	/**
	 * Hits in the current level; it is also copied into score and reset to 0 on retry and on the
	 * next level.
	 */
	int numHeartsTouched = 0;
	/**
	 * Targets spawned in the current level; missed targets are counted as numTotalHearts minus
	 * numHeartsTouched.
	 */
	int numTotalHearts = 0;
    Random random = new Random();
	/**
	 * Set by the banner on its fourth tap and cleared by the activity's loop or by the close
	 * button.
	 */
	public boolean isAdTouched = false;
    BannerEliteForce bannerEliteForce;
    ButtonClose buttonClose;

	public MyCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setLoopingMusic(R.raw.latin39);
		setExplosionSound(R.raw.fart);
		setExplosionSound2(R.raw.moan);
		setShootSound(R.raw.missile_launch);
		setClickSound(R.raw.click);
		startGlobalTimer();
		sprHeart = new GameEngine.Sprite(context, R.drawable.ass);
		sprBow = new GameEngine.Sprite(context, R.drawable.bow);
		sprArrow = new GameEngine.Sprite(context, R.drawable.arrow);
		sprTileFonts = new GameEngine.SpriteTile(context, R.drawable.fonts);
		sprBannerEliteForce = new GameEngine.Sprite(context, R.drawable.banner_elite_force);
		sprButtonClose = new GameEngine.Sprite(context, R.drawable.button_close);
		// The timer's doTask runs once per second.
		room1Timer = new Room1Timer(1);
		room0 = new Room0(R.drawable.splashscreen, context);
		room1 = new Room1(R.drawable.background, context);
		bow = new Bow(sprBow);
		// Bow health works as ammunition: each shot costs one, and onStep refills one every nine
		// steps up to 20.
		bow.setHealthBar(20, 0.5f, 0.2f, 65);

		// Starts centred; Bow.onStep moves it to the touch position on its first step.
		room1.add(bow, Game.CENTER_HORIZONTAL, screenHeight - (110 + 40));
		room1.addRoomTimer(room1Timer);
		room1.roomTimer.start();
		
		// The banner and its close button are placed at y = globalHeight, below the visible area,
		// until showBanner moves them up.
		initEliteForceBanner();

		roomController = new MyRoomController();
		roomController.addRoom(room0);
		roomController.addRoom(room1);
		roomController.setStartRoom(0);
	}
	
	private void initEliteForceBanner(){
		bannerEliteForce = new BannerEliteForce(sprBannerEliteForce);
		buttonClose = new ButtonClose(sprButtonClose);
		room1.add(bannerEliteForce, globalWidth/2-120, globalHeight);
		// The close button sits 160 pixels right of the banner's left edge.
		room1.add(buttonClose, bannerEliteForce.x+160, globalHeight);
	}

	// -------------- Room
	class Room0 extends GameEngine.Room {
		public Room0(int background, Context context) {
			super(background, context);
		}
	}

	class Room1 extends GameEngine.Room {
		public int level = 1;
		public int speed = 2;

		public Room1(int background, Context context) {
			super(background, context);
			// Every start resets the clock to 30 seconds through onStart, and the controller also
			// sets 30 on retry and on the next level.
			timeLeft = 30;
		}

		@Override
		public void onStart() {
			timeLeft = 30;
		}
	}

	class Room1Timer extends GameEngine.RoomTimer {
		int widthX = globalWidth - 50;

		public Room1Timer(int secs) {
			super(secs);
		}

		public void doTask() {
			// While the banner is showing the whole tick is skipped, so the clock freezes and
			// nothing spawns.
			if (!bannerEliteForce.isAdShowing){
				room1.timeLeft -= 1;
			// Bows destroy themselves when a level fails or completes, so a new one is added on
			// the next tick.
			if (getInstanceCount(Bow.class) == 0) {
				bow = new Bow(sprBow);
				bow.setHealthBar(20, 0.5f, 0.2f, 65);
				room1.add(bow, Game.CENTER_HORIZONTAL, screenHeight - (110 + 40));
			}
			// One target per tick is spawned while 50 or fewer exist.
			if (getInstanceCount(Heart.class) <= 50) {
				// Maps 0, 1, 2 to up-right, down-right and right.
				int movementtype = random.nextInt(3);
				switch (movementtype) {
				case 0:
					movementtype = Game.MOVEUPRIGHT;
					break;
				case 1:
					movementtype = Game.MOVEDOWNRIGHT;
					break;
				case 2:
					movementtype = Game.MOVERIGHT;
					break;
				}

				int heartSpeed;
				// Speed is level plus one for levels 1 to 10, e.g. level 3 gives 4, and 12 for any
				// other level.
				switch (room1.level) {
				case 1:
					heartSpeed = 2;
					break;
				case 2:
					heartSpeed = 3;
					break;
				case 3:
					heartSpeed = 4;
					break;
				case 4:
					heartSpeed = 5;
					break;
				case 5:
					heartSpeed = 6;
					break;
				case 6:
					heartSpeed = 7;
					break;
				case 7:
					heartSpeed = 8;
					break;
				case 8:
					heartSpeed = 9;
					break;
				case 9:
					heartSpeed = 10;
					break;
				case 10:
					heartSpeed = 11;
					break;
				default:
					heartSpeed = 12;
				}
				Heart heart = new Heart(sprHeart);
				heart.setMovementType(movementtype, heartSpeed);
				// Targets start in the top-left quarter of the screen: x below globalWidth/2 and y
				// below globalHeight/2.
				room1.add(heart, random.nextInt(globalWidth / 2),
						random.nextInt(globalHeight / 2));
				numTotalHearts++;
			}
		  }	  
		}
	}

	// ----- Heart
	class Heart extends GameObject {
		boolean isShot = false;
		int frameCounter = 0;

		public Heart(Sprite spr) {
			super(spr);
		}

		@Override
		public void onOutsideRoom() {
			destroy(Game.DESTROY_SELF);
		}

		@Override
		public void onCollide() {
			if (objectCollided.getClass() == Arrow.class) {
				if (!isShot) {
					isShot = true;
					// Every fifth count, i.e. at 0, 5, 10, plays the second sound and a red
					// explosion; other counts play the first sound and a white one.
					if (numHeartsTouched % 5 == 0) {
						playExplosionSound2();
						playExplosion(Game.EXPLODE_RED, 100);
					} else {
						playExplosionSound();
						playExplosion(Game.EXPLODE_WHITE, 100);
					}
				}
				// The target is removed on any arrow hit, while isShot keeps the sound and
				// explosion to one play.
				destroy(Game.DESTROY_SELF);
			}
		}

		@Override
		public void onStep() {
			if (y < 0) {
				reverseVerticalDirection();
			}
				// Keeps hearts in the upper half by turning them up-right once their bottom edge
				// crosses it.
				if (y + height > globalHeight / 2) {
					setMovementType(Game.MOVEUPRIGHT, speed);
				}
			
			// A failed or completed level ends play, so leftover hearts are cleared.
			if(room1.levelState==Game.LEVELSTATE_FAILED||room1.levelState==Game.LEVELSTATE_COMPLETED){
				destroy(Game.DESTROY_SELF);
			}
		}

	}

	// ===== Arrow
	class Arrow extends GameObject {

		public Arrow(Sprite _sprite) {
			super(_sprite);
		}

		@Override
		public void onCreate() {
			setMovementType(Game.MOVEUP, 12);
		}

		@Override
		public void onCollide() {
			boolean isShot = false;
			if (objectCollided.getClass() == Heart.class) {
				if (!isShot) {
					// Each arrow hit raises the shared count and copies it into score, which the
					// activity stores as the high score.
					numHeartsTouched++;
					score = numHeartsTouched;
				}
				destroy(Game.DESTROY_SELF);
			}
		}

		@Override
		public void onOutsideRoom() {
			destroy(Game.DESTROY_SELF);
		}
	}

	// ==== Bow
	class Bow extends GameObject {
		public boolean canTouch = true;

		public Bow(Sprite sprite) {
			super(sprite);
		}

		@Override
		public void onTouch() {
			// Touching only arms the bow; the arrow is fired in onNoTouch, so a press and release
			// fires at most once.
			canTouch = true;
		}
		
		@Override
		public void onNoTouch() {
			if (canTouch) {
				if (objectHealth > 0) {
					Arrow arrow = new Arrow(sprArrow);
					// The arrow is centred on the bow horizontally and starts 40 pixels above its
					// top.
					createObject(arrow, x + (width / 2) - (arrow.width / 2),
							y - 40);
					playShootSound();
					objectHealth -= 1;
				} else {
					// --- out of ammo
					playMistakeSound();
				}
				if (objectHealth < 0) {
					objectHealth = 0;
				}
				canTouch = false;
			}
		}

		int healthCounter = 0;

		@Override
		public void onStep() {
			// The bow's centre follows the last touched x each step.
			x = room.touchedX - (width / 2);
			healthCounter++;
			// The counter has to exceed 8, so one point comes back every ninth step, e.g. empty
			// ammo reaches 1 after nine steps.
			if (healthCounter > 8) {
				objectHealth += 1;
				if (objectHealth > 20)
					objectHealth = 20;
				healthCounter = 0;
			}
			if(room1.levelState==Game.LEVELSTATE_FAILED||room1.levelState==Game.LEVELSTATE_COMPLETED){
				destroy(Game.DESTROY_SELF);
			}
		}
	}

	// ------------- ROOM CONTROLLER ------------------//
	class MyRoomController extends GameEngine.RoomController {
		public boolean isLevel1Completed = false;
		boolean isMsgCleared = false;
		boolean isAllLevelCompleted = false;
		/**
		 * The splash text scrolls left 2 pixels per step and wraps back to globalWidth once it
		 * passes -320.
		 */
		int splashTextX = 100;
		public boolean canTouch = true;

		MyRoomController() {
			super();
		}

		public void onStep() {
			// Nothing is drawn or checked until both message objects exist.
			if (messageobject != null && messageobject2 != null){
				// Re-arming here on every step means the touch latch only blocks repeated touches
				// within a single step.
				if (!canTouch){
					canTouch = true;
				}
				if (currentRoom != null) {
					if (currentRoomIndex == 0) {
						messageobject2.clear();
						messageobject.clear();
						if (messageobject != null) {
							messageobject.show(0, "TOUCH SCREEN TO START",
									splashTextX, globalHeight - 80);
						}
						splashTextX -= 2;
						if (splashTextX < -320) {
							splashTextX = globalWidth;
						}
					}

					if (currentRoom.roomState == Game.ROOMSTATE_RUNNING) {
						messageobject2.clear();
						messageobject.clear();
						messageobject.show(0, "TOUCHED " + numHeartsTouched, 5,
								5);
						messageobject.show(1, currentRoom.timeLeft + " S",
								globalWidth - 80, 5);
						messageobject.show(2, "LEVEL " + room1.level, 5, 30);
					}

					// ------- Level failed
					if (currentRoom.levelState == Game.LEVELSTATE_FAILED) {
		                // The coin flip happens once per failure because isBannerSet latches until
		                // onTouch clears it on retry or on the next level; half the time the
		                // banner is shown.
		                if (!bannerEliteForce.isBannerSet){
		                	bannerEliteForce.isBannerSet = true;
		                	if (random.nextInt(2) == 0){
			                	bannerEliteForce.showBanner();
			                	bannerEliteForce.isAdShowing = true;
			                }
		                }
		        			// Failure text is shown only while the banner is hidden.
		        			if (!bannerEliteForce.isAdShowing){
		        				messageobject.clear();
								messageobject2.clear();
								messageobject2.show(0, "MISSION FAILED ", 60, 100);
								messageobject2.show(1, "TOUCHED " + numHeartsTouched, 60, 120);
								messageobject2.show(2, "MISSED " + (numTotalHearts-numHeartsTouched), 60, 140);
								messageobject2.show(3, "TOUCH SCREEN ", 60, 160);
								messageobject2.show(4, "TO RETRY ", 60, 180);
		        			}

						disableTouch(2);
					}

					// ------- Level start---------//
					if (currentRoom.roomState == Game.ROOMSTATE_PRERUN && currentRoomIndex == 1) {
						messageobject.clear();
						messageobject2.clear();
						messageobject2.show(0, "SHOOT ALL ASSES", 10, 100);
						messageobject2.show(1, "BEFORE TIME", 10, 120);
						messageobject2.show(2, "RUNS OUT", 10, 140);
						messageobject2.show(3, "TOUCH SCREEN TO", 10, 160);
						messageobject2.show(4, "CONTINUE", 10, 180);
						disableTouch(1);
					}

					// ------ All levels completed ---------------------//
					if (currentRoom.levelState == Game.LEVELSTATE_COMPLETED && currentRoomIndex == 1
							&& isAllLevelCompleted) {
						messageobject.clear();
						messageobject2.clear();
						messageobject2.show(0, "WELL DONE! ALL", 20, 100);
						messageobject2.show(1, "LEVELS COMPLETED", 20, 120);
						messageobject2.show(2, "MORE COMING SOON", 20, 140);
						messageobject2.show(3, "TOUCH TO REPLAY", 20, 160);
						disableTouch(1);
					}

					else if (currentRoom.levelState == Game.LEVELSTATE_COMPLETED
							&& currentRoomIndex == 1) {
		                if (!bannerEliteForce.isBannerSet){
		                	bannerEliteForce.isBannerSet = true;
		                	if (random.nextInt(2) == 0){
			                	bannerEliteForce.showBanner();
			                	bannerEliteForce.isAdShowing = true;
			                }
		                }
		        			if (!bannerEliteForce.isAdShowing){
		        				messageobject.clear();
								messageobject2.clear();
								messageobject2.show(0, "WELL DONE ", 20, 160);
								messageobject2.show(1, "TOUCH SCREEN ", 20, 180);
								messageobject2.show(2, "TO CONTINUE", 20, 200);
		        			}

						disableTouch(1);
					}
				}

				// When time runs out, more than three misses fail the level and otherwise the room
				// is stopped: 20 spawned with 16 hit gives 4 misses and fails, while 17 hit gives
				// 3 and passes.
				if (currentRoom.levelState == Game.LEVELSTATE_UNCOMPLETED) {
					if (currentRoom.timeLeft <= 0) {
						if ((numTotalHearts - numHeartsTouched) > 3) {
							currentRoom.failed();
						} else {
							currentRoom.stop();
						}
						disableTouch(1);
					}
				}
			}

		}

		public void onTouch() {
			if (canTouch){
				canTouch = false;
			// The first touch on the splash room moves to the play room, which then waits in its
			// pre-run state for another touch.
			if (currentRoomIndex == 0) {
				currentRoom.stop();
				goNextRoom();
			} else if (currentRoom.levelState == Game.LEVELSTATE_FAILED) {
				bannerEliteForce.isBannerSet = false;
				currentRoom.start();
				currentRoom.timeLeft = 30;
				numTotalHearts = 0;
				numHeartsTouched = 0;
			} else if (currentRoom.roomState == Game.ROOMSTATE_PRERUN && currentRoomIndex == 1) {

				currentRoom.start();
			} else if (currentRoom.roomState == Game.ROOMSTATE_POSTRUN && currentRoomIndex == 1) {
				bannerEliteForce.isBannerSet = false;
				currentRoom.timeLeft = 30;
				numTotalHearts = 0;
				numHeartsTouched = 0;
				// Finishing level 10 makes it 11, which is clamped back to 10 and sets
				// isAllLevelCompleted, so later completions show the final message.
				room1.level += 1;
				if (room1.level > 10) {
					room1.level = 10;
					isAllLevelCompleted = true;
				}
				currentRoom.start();
			}
			}
		}
		public void onNoTouch() {
			canTouch = true;
		}
	}

	class BannerEliteForce extends GameObject{
		boolean canTouch = false;
		public boolean isAdShowing = false;
        public boolean isBannerSet = false;
		public int touchCount = 0;
		public BannerEliteForce(Sprite _sprite) {
			super(_sprite);
		}
		
		/**
		 * Shows the banner with its top 180 pixels above mid-screen and the close button on the
		 * same row; hideBanner moves both below the screen and clears isAdShowing, so the room
		 * timer counts again.
		 */
		public void showBanner(){
			y = globalHeight/2-180;
			buttonClose.y = y;	
		}
		
		public void hideBanner(){
			y =globalHeight;
			buttonClose.y = globalHeight;
			isAdShowing = false;
		}
		
		public void onTouch() {
			canTouch = true;
		}
		
		public void onNoTouch() {
			if(canTouch){
				canTouch = false;
				touchCount++;
				// The count must pass 3, so taps one to three do nothing and the fourth release
				// sets isAdTouched, hides the banner and resets the count.
				if (touchCount>3){
					touchCount=0;
					isAdTouched = true;
					hideBanner();
					buttonClose.y = globalHeight;
				}
			}
		}
		
	}
	
	class ButtonClose extends GameObject{

		public ButtonClose(Sprite _sprite) {
			super(_sprite);
		}
		
		public boolean canTouch = false;
		
		public void onTouch() {
			canTouch = true;
            isAdTouched = false;
		}
		
		/**
		 * Closing clears isAdTouched, hides the banner and starts the current room's timer.
		 */
		public void onNoTouch() {
			if (canTouch){
				canTouch = false;
			    isAdTouched = false;
                bannerEliteForce.hideBanner();
                roomController.currentRoom.roomTimer.start();
             }
	    }
		
	}

}
