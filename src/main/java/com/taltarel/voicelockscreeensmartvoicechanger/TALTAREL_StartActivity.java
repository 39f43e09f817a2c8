/*
 * Entry screen that asks for runtime permissions and then wires image buttons to other screens and
 * store actions. onCreate first requests whatever is not yet granted, keeps the screen on, finds
 * the views and attaches one click listener to each. The buttons open the privacy policy screen, a
 * share chooser, a "more apps" URL, the store rating page, TALTAREL_MainActivity and
 * TALTAREL_ActivityMain. Pressing back finishes this screen and brings up the home screen.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;

public class TALTAREL_StartActivity extends Activity {
	ImageView btnstart, blend, btn_shareapp, btn_moreapp, btn_privacy,
			btn_rateus;
	/**
	 * Checked as a group: one missing grant is enough to make onCreate request the whole array
	 * again.
	 */
	String[] PERMISSIONS = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_SETTINGS,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.WAKE_LOCK,};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taltarel_mainstart);

		// The permission prompt is asynchronous, so the rest of onCreate goes on and the listeners
		// are wired whatever the user answers; request code 1 is used for this request.
		if (!hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		btnstart = (ImageView) findViewById(R.id.startbtn);
		blend = (ImageView) findViewById(R.id.blend);

		btn_shareapp = (ImageView) findViewById(R.id.btn_shareapp);
		btn_moreapp = (ImageView) findViewById(R.id.btn_moreapp);
		btn_rateus = (ImageView) findViewById(R.id.btn_rateus);

		btn_privacy = (ImageView) findViewById(R.id.btn_privacypolicy);

		btn_privacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TALTAREL_StartActivity.this,
						TALTAREL_Priv_policyActivity.class);
				startActivity(intent);
			}
		});
		btn_shareapp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// Share text ends with a store web link built from this app's own package name, so
				// it stays right if the package is renamed.
				String sAux = "See " + getString(R.string.app_name) + " from -  https://play.google.com/store/apps/details?id=";
				sAux = sAux + getPackageName();
				i.putExtra(Intent.EXTRA_TEXT, sAux);

				startActivity(Intent.createChooser(i, "Share Application"));
			}
		});
		btn_moreapp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapps))));
				
			}
		});
		btn_rateus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tries the market: scheme first; if no installed app handles it, startActivity
				// throws ActivityNotFoundException and the catch opens the same details page over
				// http instead.
				try{ Uri uri = Uri.parse("market://details?id=" +
						getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);}
				catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +getPackageName())));
				}
			}
		});
		blend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the lock-screen screen of this package.
				Intent astart = new Intent(TALTAREL_StartActivity.this,
						TALTAREL_MainActivity.class);
				startActivity(astart);
			}
		});
		btnstart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent astart = new Intent(TALTAREL_StartActivity.this,
						TALTAREL_ActivityMain.class);
				startActivity(astart);
			}
		});

	}

	/**
	 * Scales sizes from a 1080x1920 reference to the real screen, multiplying before dividing so
	 * integer division loses less. On a 720x1280 screen the start buttons get 309*720/1080 = 206
	 * by 435*1280/1920 = 290 pixels. It reads the button fields, so it needs onCreate to have run
	 * first.
	 */
	void popuplayout() {

		int width = (309 * getResources().getDisplayMetrics().widthPixels / 1080);
		int height = (435 * getResources().getDisplayMetrics().heightPixels / 1920);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		params.gravity = Gravity.CENTER;
		btnstart.setLayoutParams(params);
		blend.setLayoutParams(params);

		// Same scaling for the small buttons: on a 720x1280 screen, 239*720/1080 = 159 (truncated
		// from 159.3) by 186*1280/1920 = 124 pixels; one params object is shared by all four
		// views.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				(239 * getResources().getDisplayMetrics().widthPixels / 1080),
				(186 * getResources().getDisplayMetrics().heightPixels / 1920));
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		btn_shareapp.setLayoutParams(params1);
		btn_moreapp.setLayoutParams(params1);
		btn_privacy.setLayoutParams(params1);
		btn_rateus.setLayoutParams(params1);

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; the HOME intent then starts in a new task, so the launcher
		// comes to the front.
		super.onBackPressed();
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	/**
	 * Returns true below API 23 (install-time grants), or when context or permissions is null, and
	 * also for an empty array; otherwise it returns false at the first permission not yet granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

}
