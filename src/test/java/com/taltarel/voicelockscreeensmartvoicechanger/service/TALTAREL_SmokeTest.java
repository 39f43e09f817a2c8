package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.content.Intent;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TALTAREL_SmokeTest extends TALTAREL_TestBase {
    @Test
    public void searchCommand() {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("search", "search"));
        db.close();
        startTtsService();
        startVoiceService();
        say("search cheap flights");
        Intent i = nextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, i.getAction());
    }
}
