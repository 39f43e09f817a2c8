/*
 * Robolectric test that clicks each button of the start screen and checks the intent it launches,
 * read back in order from the shadow application's queue of started activities. The rate-us click
 * runs with activity checking on and a resolver registered for the web view intent; checking is
 * turned off again before the remaining clicks.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_StartActivityTest extends TALTAREL_TestBase {

    /**
     * The click runs synchronously, and the next queued intent is then popped. The result is null
     * if the click launched nothing.
     */
    private Intent click(TALTAREL_StartActivity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStartedActivity();
    }

    @Test
    public void eachButtonStartsWhatItNames() {
        TALTAREL_StartActivity activity = Robolectric.setupActivity(TALTAREL_StartActivity.class);
        String pkg = app.getPackageName();

        assertEquals(TALTAREL_ActivityMain.class.getName(), click(activity, R.id.startbtn).getComponent().getClassName());
        assertEquals(TALTAREL_MainActivity.class.getName(), click(activity, R.id.blend).getComponent().getClassName());

        Intent chooser = click(activity, R.id.btn_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text must end with the store address built from the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));

        assertEquals(app.getString(R.string.moreapps), click(activity, R.id.btn_moreapp).getDataString());
        String web = "http://play.google.com/store/apps/details?id=" + pkg;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities(true), startActivity throws for an intent that no activity
        // resolves. Registering a resolver for exactly this view intent lets the web address
        // start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web, click(activity, R.id.btn_rateus).getDataString());

        shadowOf(app).checkActivities(false);
        assertEquals(TALTAREL_Priv_policyActivity.class.getName(), click(activity, R.id.btn_privacypolicy).getComponent().getClassName());
        // The policy screen is built directly, because the intent queued by the click is only
        // recorded and never launched.
        TALTAREL_Priv_policyActivity policy = Robolectric.setupActivity(TALTAREL_Priv_policyActivity.class);
        assertEquals(app.getString(R.string.privacy_policy), shadowOf((WebView) policy.findViewById(R.id.wv)).getLastLoadedUrl());

        // Back must finish the start screen and start the home screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
