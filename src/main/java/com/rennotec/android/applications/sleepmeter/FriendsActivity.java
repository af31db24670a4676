/*
 * Shows the friends layout and makes one of its views open a fixed web address through
 * UrlClickListener when tapped.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class FriendsActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.friends);

		// Set up the click listeners
		bindUrlLink(IdResources.friends_whats_up_dox_dachshund_shoppe, "http://www.store.example");
	}
	
	/**
	 * The id must exist in the friends layout for findViewById to return a view to attach the
	 * listener to.
	 */
	private void bindUrlLink(int id, String url) {
		View view = findViewById(id);
		view.setOnClickListener(new UrlClickListener(this, url));		
	}
}
