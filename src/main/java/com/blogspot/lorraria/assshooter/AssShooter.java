/*
 * Runs the game as a full-screen activity whose main layout holds the MyCanvas game view and an ad
 * view, and drives that view through the lifecycle callbacks. Each callback looks the canvas up
 * again by id and skips its work when the lookup returns null. A one-second message loop, started
 * in onCreate, polls the canvas's isAdTouched flag and opens a market details page when it is set.
 * onPause and onStop halt the canvas and store a beaten high score, onResume restarts it and its
 * music, and onDestroy stops the loop and frees the sound pool.
 */
package com.blogspot.lorraria.assshooter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.airpush.android.Airpush;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AssShooter extends Activity {
	TextView tHiScore;
	ImageButton bHelp;
	MyCanvas mycanvas;
	Intent webIntent;
	View mainview;
	LayoutInflater factory;
	View helpview;
	SoundPool sp;
	AudioClip acClick;
	int clickSound;
	boolean isHelpCalledFromMenu = false;
	boolean isClickPlayed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		factory = LayoutInflater.from(this);
		// The Airpush instance is not kept; only its construction with the application context
		// happens here.
		new Airpush(getApplicationContext(), "YOUR_AIRPUSH_APP_ID",
				"YOUR_AIRPUSH_API_KEY", false, true, true);
		mainview = factory.inflate(R.layout.main, null);
		setContentView(mainview);
		// Focus is requested so key events reach this view as soon as the layout is shown.
		mainview.setFocusable(true);
		mainview.setFocusableInTouchMode(true);
		mainview.requestFocus();
		
		AdRequest adRequest = new AdRequest();
		final AdView adView = findViewById(R.id.adView);
		adView.loadAd(adRequest);
		// ----initialize sound
		sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		clickSound = sp.load(this, R.raw.click, 1);
		// ----Timer Handler
		doTask();
		
	}

	TimerHandler timerHandler = new TimerHandler();

	/**
	 * Forms a self-rescheduling loop on the main thread: each message calls doTask, and doTask
	 * calls sleep again, so one tick runs roughly every second until onDestroy removes the pending
	 * message.
	 */
	class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			doTask();
		}

		public void sleep(long delayMillis) {
			// Dropping queued messages first keeps at most one tick pending, however often sleep
			// is called.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Writes only when the current score beats the canvas's hiscore, e.g. score 12 against 9
	 * stores 12 under "hiscore", while 9 against 9 stores nothing; the canvas is then told to
	 * reload the stored value.
	 */
	public void saveHighScore() {
		mycanvas = findViewById(R.id.mycanvas);
		if (mycanvas != null) {
			// ===== SAVE HIGHSCORE
			int score = mycanvas.score;
			int hiscore = mycanvas.hiscore;
			if (score > hiscore) {
				SharedPreferences mPrefHiScore = getSharedPreferences((String) null,
						MODE_PRIVATE);
				SharedPreferences.Editor edHiScore = mPrefHiScore.edit();
				edHiScore.putInt("hiscore", score);
				edHiScore.commit();
				mycanvas.loadHighScore();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home pause the canvas and stop its room timer before the default handling runs,
		// so back still ends the activity; a failure to stop the timer is ignored so cleanUp still
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			mycanvas = findViewById(R.id.mycanvas);
			if (mycanvas != null) {
				mycanvas.isPaused = true;
				try{
				mycanvas.gameEngineRoom.roomTimer.stop();
				}catch(Exception e){}
				mycanvas.cleanUp();
			}
		}
		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		mycanvas = findViewById(R.id.mycanvas);
		if (mycanvas != null) {
			mycanvas.halt();
		}
		saveHighScore();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mycanvas = findViewById(R.id.mycanvas);
		if (mycanvas != null) {
			// Any exception, including a missing music clip, aborts the rest silently, so the halt
			// and save may be skipped.
			try{
			mycanvas.pause();

			mycanvas.acLoopmusic.stop();
			mycanvas.isTimerStarted = false;
			// Halts and saves as onStop does, so the high score is also saved on pause, and saved
			// again when the system calls onStop.
			mycanvas.halt();
			saveHighScore();
			}catch(Exception e){}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The clip is built only once, on the first restart.
		if (acClick == null) {
			acClick = new AudioClip(getBaseContext(), R.raw.click);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			mycanvas = findViewById(R.id.mycanvas);
			if (mycanvas != null) {
				mycanvas.resume();
				// The music is made on the engine's first step, after the first resume.
				if (mycanvas.acLoopmusic != null)
				mycanvas.acLoopmusic.play();
				mycanvas.isTimerStarted = true;
				mainview.setFocusable(true);
				mainview.setFocusableInTouchMode(true);
			}
	}

	
	private void doTask() {
		mycanvas = findViewById(R.id.mycanvas);
		if (mycanvas != null) {
			// The flag is set by the banner after four taps; it is cleared even when no app
			// handles the market link, so the page is not retried every second.
			if(mycanvas.isAdTouched == true){
		         webIntent = new Intent(Intent.ACTION_VIEW);
		         webIntent.setData(Uri.parse("market://details?id=com.blogspot.lorraria.eliteforce"));
		         try{
		         startActivity(webIntent);
		         }catch(ActivityNotFoundException e){}
		         mycanvas.isAdTouched = false;
		         
			}
		}
		// Re-arms the loop even when the canvas is not found.
		timerHandler.sleep(1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops doTask from running after the activity is gone.
		timerHandler.removeMessages(0);
		sp.release();
	}

}
