/*
 * Launches the show screen with a "Title" extra and a two-item "List" extra, then checks the title
 * view, the row count and the text bound to the second row. It then calls the static close() with
 * no activity argument and expects the running screen to be finishing.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TALTAREL_ActivityShowTest extends TALTAREL_TestBase {

    @Test
    public void showsTitleAndGivenLinesUntilClosed() {
        Intent intent = new Intent(app, TALTAREL_ActivityShow.class).putExtra("Title", "Notes")
                .putStringArrayListExtra("List", new ArrayList<>(Arrays.asList("shopping", "work")));
        Activity activity = Robolectric.buildActivity(TALTAREL_ActivityShow.class, intent).setup().get();

        assertEquals("Notes", ((TextView) activity.findViewById(R.id.show_title)).getText().toString());
        ListView list = activity.findViewById(R.id.show_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter inflate a fresh row for position 1, so the check
        // does not depend on which rows the ListView has laid out.
        assertEquals("work", ((TextView) adapter.getView(1, null, list).findViewById(R.id.row_show_text)).getText().toString());

        TALTAREL_ActivityShow.close();
        assertTrue(activity.isFinishing());
    }
}
