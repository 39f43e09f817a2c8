/*
 * Opens as an empty activity: onCreate only calls the superclass and sets no content view, so
 * nothing is shown and nobody is signed in.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the social sign-in screen: sign-in is an outside service that is not rebuilt here,
 * so this screen only opens and signs nobody in.
 */
public class TALTAREL_ActivityLoginSocial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
