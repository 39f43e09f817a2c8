/*
 * A transient activity that toggles the voice service. On each resume it broadcasts a stop request
 * if the service status is 1, or a start request otherwise, then finishes at once.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

public class TALTAREL_BluetoothActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taltarel_activity_bluetooth);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		if (TALTAREL_VoiceService.status == 1)// if service in run
			sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.stopservice"));// stop service
		else
			sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));// start service
		
		// Finishing inside onResume means each launch sends exactly one toggle broadcast.
		finish(); 
	}
}
