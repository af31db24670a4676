/*
 * Routes each about-screen button click to one action on the host fragment, chosen by the integer
 * code given at construction. Most codes open a titled dialog through the host's
 * showInflatedDialog with a layout and a ViewDecorator. The other codes build the support dialog,
 * show a versions dialog from an XML resource found by name, swap the detail fragment into the
 * main container, or compose a support email. Any code without its own case falls to the default
 * and shows the graph screenshot guide with ViewDecorator(1).
 */
package app.sleep;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.VersionsDialog;
import com.google.android.material.snackbar.Snackbar;

/**
 * Handles the clicks on the buttons of the about screen.
 * 
 *  @see	AboutFragment
 */
public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Selects the onClick branch: codes 0 to 11 have their own cases, and any other value shows
	 * the screenshot guide.
	 */
	public final int action;
	public final AboutFragment host;

	public ActionClickListener(final AboutFragment host, 
	      final int action) {
		this.action = action;
		this.host = host;
	}
	
	@Override
	public final void onClick(final View view) {
		final AboutFragment iConfig;
		
		switch (this.action) {
		case 0:
			iConfig = this.host;
			// Calling getClass() throws NullPointerException when host is null, so a missing host
			// fails here before any dialog is built; the other cases repeat this pattern.
			iConfig.getClass();
			iConfig.showInflatedDialog
			(R.string.about_credits, R.layout.about_credits,
					new ViewDecorator(0));
			break;
		case 1:
			iConfig = this.host;
			iConfig.getClass();
			iConfig.showInflatedDialog
			(R.string.about_recommended_reading,
					R.layout.about_recommended_reading, new
					ViewDecorator(0));

			break;
		case 2:
			iConfig = this.host;
			iConfig.getClass();
			iConfig.showInflatedDialog
			(R.string.about_inspiration,
					R.layout.about_inspiration, new
					ViewDecorator(0));

			break;
		case 3:
			iConfig = this.host;
			iConfig.getClass();
			iConfig.showInflatedDialog
			(R.string.about_disclaimer,
					R.layout.about_disclaimer, new
					ViewDecorator(0));

			break;
		case 4:
			Fragment iHost = this.host;
			iHost.getClass();

			// In the support dialog only the email button goes through DialogClickHandler with the
			// host; the close and paypal buttons both get DismissClickListener(1).
			new AlertDialog.Builder(iHost.requireContext())
			      .setCancelable(true)
			      .setNeutralButton(R.string.close, 
			            new DismissClickListener(1))
			      .setTitle(R.string.about_support)
			      .setView(R.layout.about_support)
			      .setPositiveButton(R.string.email, 
			            new DialogClickHandler(iHost, 
			            0))
			      .setNegativeButton(R.string.paypal, 
			            new DismissClickListener(1))
			      .create().show();

			break;
		case 5:
			iHost = this.host;
			iHost.getClass();
			// The versions XML is looked up by name at runtime, so getIdentifier yields 0 when the
			// app package has no xml resource named versions.
			final int imessageHeadeline = iHost.getResources()
			      .getIdentifier("versions", "xml",
			      iHost.requireActivity().getPackageName());
			new VersionsDialog(iHost.requireContext(), imessageHeadeline).show();
			break;
		case 6:
			//  Replace the about fragment with the detail fragment
			FragmentManager fm =
			      this.host.requireActivity().getSupportFragmentManager();
			fm.getClass();
			final FragmentTransaction detailFragmentTransaction =
			      fm.beginTransaction();
			// Adding the transaction to the back stack means Back pops DetailFragment and restores
			// the about fragment in fragment_main.
			detailFragmentTransaction.replace(R.id.fragment_main, 
			      DetailFragment.class, null, null);
			detailFragmentTransaction.addToBackStack(null);
			detailFragmentTransaction.commit();

			break;
		case 7:
			iConfig = this.host;
			iConfig.getClass();
			// The subject is the app label plus " Android Application" plus an optional version
			// suffix; for example, label "Sleep" with versionName 2.1 gives "Sleep Android
			// Application (version 2.1)".
			String sContentCharges = iConfig.getResources()
			      .getString(iConfig.appLabelRes);
			
			Intent emailIntent = 
			      new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra
			            (android.content.Intent.EXTRA_EMAIL, 
			      new String[] { iConfig.getResources()
			            .getString(R.string.about_support_email_address) });
			sContentCharges += " Android Application";
			
			// If the package lookup throws NameNotFoundException, the subject is sent without the
			// version suffix.
			try {
				String versionName = iConfig
				      .requireContext().getPackageManager()
				            .getPackageInfo(iConfig.requireContext()
				                   .getPackageName(), 0).versionName;
				sContentCharges += " (version " + versionName + ")";
			} catch (PackageManager.NameNotFoundException ignore) {}
			
			emailIntent.putExtra(
			      android.content.Intent.EXTRA_SUBJECT,
			      sContentCharges);
			
			// With no activity able to take the send intent, startActivity throws
			// ActivityNotFoundException, and the click shows a Snackbar on wrapper_group instead.
			try {
				iConfig.startActivity(emailIntent);
			} catch (ActivityNotFoundException reported) {
				Snackbar.make(iConfig
				      .requireActivity().findViewById(R.id.wrapper_group),
				      R.string.no_email_apps_on_device, 
				      0).show();
			}
			
			break;
		case 8:
			iConfig = this.host;
			iConfig.getClass();

			iConfig.showInflatedDialog
			(R.string.about_android_issue, 
			      R.layout.about_android_issue, new
			      ViewDecorator(0));

			break;
		case 9:
			iConfig = this.host;
			iConfig.getClass();

			iConfig.showInflatedDialog
			(R.string.about_future, R.layout.about_future, new
			      ViewDecorator(0));

			break;
		case 10:
			iConfig = this.host;
			iConfig.getClass();

			iConfig.showInflatedDialog
			(R.string.about_change_log, 
			      R.layout.about_change_log, new
			      ViewDecorator(0));

			break;
		case 11:
			iConfig = this.host;
			iConfig.getClass();

			iConfig.showInflatedDialog
			(R.string.about_privacy, R.layout.about_privacy, new
			      ViewDecorator(0));

			break;
		// Every code that is not listed above lands here.
		default:
			iConfig = this.host;
			iConfig.getClass();

			iConfig.showInflatedDialog
			(R.string.graphs_screenshot_guide_title,
			      R.layout.graph_settings_guide, new
			      ViewDecorator(1));

			break;
		}
	}
}
