/*
 * Runs one step of the graph-screenshot progress UI for a CreateGraphScreenshotsThread, chosen by
 * the action code. Code 0 creates and shows the dialog, 1 advances it, 2 dismisses it and leaves
 * the screen, and any other code reports a denied permission. The dialog and acquire_time live on
 * the thread object, so code 0 has to run before 1 or 2.
 */
package app.sleep;

import android.app.ProgressDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.Random;

public final class ProgressDialogTask implements Runnable {
	public final int action;
	public final CreateGraphScreenshotsThread th;

	public ProgressDialogTask(CreateGraphScreenshotsThread parent, int action) {
		this.action = action;
		this.th = parent;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0: {
				th.progressDialog = new ProgressDialog(th.context);
				// A single chart gets an indeterminate spinner. More than one gets a horizontal
				// bar counting charts.
				th.progressDialog.setProgressStyle(th.orientation.size() > 1 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
				th.progressDialog.setProgress(0);
				th.progressDialog.setMax(th.orientation.size());
				th.progressDialog.setIndeterminate(th.orientation.size() == 1);
				th.progressDialog.setCancelable(false);
				th.progressDialog.setTitle(R.string.progress);
				String[] tips = th.context.getResources().getStringArray(R.array.progress_helpful_tips);
				th.progressDialog.setMessage(tips[(int)(new Random()).nextInt(tips.length)]);
				// Milliseconds from the monotonic nanoTime clock, so wall-clock changes do not
				// affect the tip timer.
				th.acquire_time = System.nanoTime() / 1000000;
				th.progressDialog.show();
				break;
			}
			case 1: {
				long difference = (System.nanoTime() / 1000000) - th.acquire_time;
				// Tips change at most once every 7 seconds, and only when progress advances.
				if (difference > 7000) {
					String[] tips = th.context.getResources().getStringArray(R.array.progress_helpful_tips);
					th.progressDialog.setMessage(tips[(int)(new Random()).nextInt(tips.length)]);
					th.acquire_time = System.nanoTime() / 1000000;
				}
				th.progressDialog.setProgress(th.progressDialog.getProgress() + 1);
				break;
			}
			case 2:
				th.progressDialog.dismiss();
				th.context.getSupportFragmentManager().popBackStack();
				break;
			default:
				Snackbar.make(th.context.findViewById(R.id.snackbar_layout), R.string.permission_denied, -1).show();
				break;
		}
	}
}
