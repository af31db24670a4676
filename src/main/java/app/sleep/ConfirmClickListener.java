/*
 * Handles the positive button of two dialogs, chosen by mode. Mode 0 belongs to a RecordFragment
 * delete prompt: it can turn off setting 7 when the "don't ask again" box is checked, then
 * dismisses the dialog and deletes the record. Every other mode treats the view as a text field in
 * a SnakeFragment dialog. It compares the MD5 of the entered text with SnakeFragment.UNLOCK_DIGEST
 * and, on a match, stores a day-based value under "snake_hearts". The fragment and view passed in
 * must be the types that the chosen mode casts them to.
 */
package app.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import snake.SnakeFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Fragment fragment;
    public final View view;

    public ConfirmClickListener(Fragment fragment, View view, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode) {
            default: {
                SnakeFragment f = (SnakeFragment) fragment;
                EditText et = (EditText) view;

                String text = et.getText().toString();
                // If no MD5 implementation exists, hash stays null, nothing is stored and the
                // dialog simply closes.
                byte[] hash = null;
                try {
                    hash = MessageDigest.getInstance("MD5").digest(text.getBytes());
                } catch (NoSuchAlgorithmException e) {
                    // Missing MD5 implementation.
                }

                // The loop compares the bytes in order and stops at the first mismatch; a wrong
                // entry changes nothing but still closes the dialog.
                if (null != hash && hash.length == 16) {
                    byte[] GOLD = SnakeFragment.UNLOCK_DIGEST;
                    boolean equal = true;
                    for (int i = 0; i < hash.length; i++) {
                        if (GOLD[i] != hash[i]) {
                            equal = false;
                            break;
                        }
                    }
                    if (equal) {
                        Context c = f.requireContext();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
                        // The stored value is whole days since the epoch times 837 plus 12378, so
                        // day 20000 gives 16752378.
                        prefs.edit().putLong("snake_hearts",
                                System.currentTimeMillis() / (24 * 60 * 60 * 1000) * 837 + 12378).apply();
                    }
                }
                dialog.dismiss();
                break;
            }
            case 0: {
                RecordFragment f = (RecordFragment) fragment;
                View alertView = view;
                CheckBox cb = (CheckBox) alertView.findViewById(R.id.confirm_no_prompt);
                // Only the opt-out is written; leaving the box unchecked keeps the current setting
                // as it is.
                if (cb.isChecked()) {
                    f.preferences.setBooleanSetting(7, false);
                }
                dialog.dismiss();
                // The dialog is dismissed before the record is deleted.
                f.deleteRecord();
                break;
            }
        }
    }
}
