/*
 * Click listeners on two logo views feed recordGesture, which opens a password dialog when the
 * recent taps match secretSequence. checkPassword hashes typed text with MD5 and, on a match with
 * passwordDigest, stores an encoded day number under "snake_hearts" in the default shared
 * preferences. isHeartsActive decodes that entry from any Context and reports whether it is still
 * within ten days, deleting it otherwise.
 */
package com.rennotec.android.applications.sleepmeter.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.rennotec.android.applications.sleepmeter.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	/**
	 * Sixteen bytes, the length of an MD5 digest, so the length check in checkPassword passes for
	 * any MD5 result.
	 */
	private static final byte[] passwordDigest = new byte[] { 0x78, (byte) 0x9c, 0x22, 0x5a, 0x48, 0x72, (byte) 0x97, 0x37, 0x35, (byte) 0xd2, 0x6f, (byte) 0xf7, 0x57, 0x2c, 0x46, (byte) 0xce };
	/**
	 * Its length, six, is also the history size at which recordGesture tests for a match.
	 */
	private static final Direction[] secretSequence = new Direction[] {
		Direction.LEFT, Direction.LEFT, Direction.RIGHT, Direction.RIGHT, Direction.RIGHT, Direction.LEFT
	};
	/**
	 * Epoch milliseconds of the previous gesture, or -1 before the first, so the first tap never
	 * clears the history.
	 */
	private long lastGestureTime;
	private List<Direction> gestureHistory = new ArrayList<Direction>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lastGestureTime = -1L;
		findViewById(R.id.squallline_logo_left).setOnClickListener(new LeftLogoClickListener(this));
		findViewById(R.id.squallline_logo_right).setOnClickListener(new RightLogoClickListener(this));
	}
	
	/**
	 * History is cleared when more than 2500 ms passed since the last tap, and matching is tested
	 * only at exactly six entries. A sequence must therefore start after such a pause; a seventh
	 * quick tap leaves the history too long until the next pause.
	 */
	protected void recordGesture(Direction gesture) {
		long now = System.currentTimeMillis();
		if (lastGestureTime != -1L) {
			long timeElapsed = now - lastGestureTime;
			if (timeElapsed > 2500L) {
				gestureHistory.clear();
			}
		}

		gestureHistory.add(gesture);
		if (gestureHistory.size() == secretSequence.length) {
			boolean matches = true;
			for (int i = 0; i < secretSequence.length; i++) {
				if (secretSequence[i] != gestureHistory.get(i)) {
					matches = false;
					break;
				}
			}
			
			if (matches) {
				showPasswordDialog();
			}
		}	
		
		// Set on every call, so the 2.5 s limit applies between consecutive taps, not to the whole
		// sequence.
		lastGestureTime = now;
	}
	
	/**
	 * Shows the dialog asking for the password.
	 */
	private void showPasswordDialog() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    final EditText input = new EditText(this);
		alert.setTitle(R.string.whats_the_word).setCancelable(true).setView(input)
			.setPositiveButton(R.string.atk_general_okay_dialog_button_label, new PasswordDialogListener(this, input));
		
		alert.create().show();
	}
	
	/**
	 * Uses the platform default charset for the text bytes. A mismatch, or MD5 being unavailable,
	 * returns without writing anything.
	 */
	protected void checkPassword(String typedPassword) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] typedPasswordDigest = digest.digest(typedPassword.getBytes());
			boolean good = true;
			if (passwordDigest.length != typedPasswordDigest.length) {
				good = false;
			} else {
				for (int i = 0; i < passwordDigest.length; i++) {
					if (passwordDigest[i] != typedPasswordDigest[i]) {
						good = false;
						break;
					}
				}
			}
			
			if (good) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				// the current day number, encoded by multiplying by 837 and adding 12378
				long secretVal = (System.currentTimeMillis() / 86400000L) * 837L + 12378L;
				sharedPreferences.edit().putLong("snake_hearts", secretVal).commit();
			}
		} catch (NoSuchAlgorithmException e) {
			return;
		}
	}
	
	/**
	 * Decodes the stamp to the UTC midnight of its day: day 20000 is stored as 16752378, and
	 * (16752378-12378)/837 gives 20000 back. Any value outside the window, including one decoding
	 * to a future day, is deleted and false returned.
	 */
	public static boolean isHeartsActive(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences.contains("snake_hearts")) {
			long secretVal = sharedPreferences.getLong("snake_hearts", 0L);
			long now = System.currentTimeMillis();
			long dayMarker = ((secretVal - 12378L) / 837L) * 86400000L;
			long tooFar = now - dayMarker;
			if (now > dayMarker && tooFar <= 10 * 86400000L) {
				return true;
			} else {
				// expired or invalid: forget it
				sharedPreferences.edit().remove("snake_hearts").commit();
				return false;
			}
		}
		
		return false;
	}
}
