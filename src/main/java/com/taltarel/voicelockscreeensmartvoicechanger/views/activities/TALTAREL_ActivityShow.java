/*
 * Displays a title and a list of strings from the launching intent's Title and List extras, and
 * draws the list through TALTAREL_CustomShowAdapter. It keeps the latest instance in a static
 * field so close() can finish it from other code.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomShowAdapter;

import java.util.ArrayList;

/**
 * Shows a title and a list of lines, e.g. the notes or the commands.
 */
public class TALTAREL_ActivityShow extends AppCompatActivity {

    /**
     * Set in each onCreate and never cleared.
     */
    private static TALTAREL_ActivityShow activeInstance;

    private TextView titleView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taltarel_activity_show);

        activeInstance = this;

        Intent i = getIntent();
        String title = i.getStringExtra("Title");
        // getStringArrayListExtra returns null when the extra is absent, and that null is passed
        // unchanged to the adapter.
        ArrayList<String> list = i.getStringArrayListExtra("List");

        titleView = (TextView) findViewById(R.id.show_title);
        listView = (ListView) findViewById(R.id.show_list);

        titleView.setText(title);
        listView.setAdapter(new TALTAREL_CustomShowAdapter(this, list));
    }

    public static void close()// close this activity
    {
        // Swallows the NullPointerException thrown when no instance exists.
        try {
            activeInstance.finish();
        } catch (Exception ex) {
        }
    }
}
