/*
 * Lets the user review and extend the phrases that trigger one command, contact or app. onCreate
 * reads the key, type and display name from the intent, then loads the stored phrases for that
 * type into one list that both this activity and the adapter edit, and wires up the add and save
 * buttons. Adding checks a phrase against the list and the database; removal happens in the
 * adapter, which then calls refreshView. Nothing is written to the database here: the save button
 * hands the list back in the result intent.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewCommandsAdapter;

import java.util.ArrayList;

/**
 * Edits the sentences of one command, contact or app. The OK button returns the list with
 * RESULT_OK; Back returns nothing, so the caller keeps the stored sentences.
 */
public class TALTAREL_ActivityCommandSettings extends AppCompatActivity {

    /** What the "key" extra names: a command key, a contact's number or an app's package. */
    public enum Type { COMMAND, CONTACT, APP }

    private String key;
    private Type type;
    private ArrayList<String> sentenceList;

    private TextView titleView;
    private EditText sentenceInput;
    private RecyclerView recyclerView;
    private TALTAREL_CustomRecyclerViewCommandsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taltarel_activity_command_settings);

        Intent i = getIntent();
        key = i.getStringExtra("key");
        // The type arrives as a Serializable enum; the switches below send anything other than
        // CONTACT or APP down the command path.
        type = (Type) i.getSerializableExtra("type");

        titleView = (TextView) findViewById(R.id.command_settings_title);
        sentenceInput = (EditText) findViewById(R.id.command_settings_input);
        recyclerView = (RecyclerView) findViewById(R.id.command_settings_list);

        // Contacts and apps show the name the caller sent; commands show the raw key.
        if (type == Type.CONTACT) {
            titleView.setText(i.getStringExtra("contactName"));
        } else if (type == Type.APP) {
            titleView.setText(i.getStringExtra("appName"));
        } else {
            titleView.setText(key);
        }

        // Loaded before the adapter is built, because the adapter is given this list.
        sentenceList = loadSentences();
        // The adapter removes from this same list object, then calls refreshView.
        adapter = new TALTAREL_CustomRecyclerViewCommandsAdapter(this, sentenceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.command_settings_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSentence();
            }
        });

        findViewById(R.id.command_settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSentences();
            }
        });
    }

    /**
     * Redraws the list, e.g. after the adapter removed a sentence.
     */
    public void refreshView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored sentences for the key. The "####" row a cleared contact or app keeps is
     * not a sentence.
     */
    private ArrayList<String> loadSentences() {
        ArrayList<String> sentences = new ArrayList<String>();
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(this);

        // Each branch queries by the key, whose meaning depends on the type.
        switch (type) {
            case CONTACT:
                for (TALTAREL_ObjectContact contact : dbHandler.getContactsNo(key)) {
                    addLoadedSentence(sentences, contact.getSentence());
                }
                break;
            case APP:
                for (TALTAREL_ObjectApplication app : dbHandler.getApps(key)) {
                    addLoadedSentence(sentences, app.getSentence());
                }
                break;
            default:
                for (TALTAREL_ObjectCommand command : dbHandler.getCommands(key)) {
                    addLoadedSentence(sentences, command.getSentence());
                }
        }

        dbHandler.close();
        return sentences;
    }

    private static void addLoadedSentence(ArrayList<String> sentences, String sentence) {
        // Only the exact string "####" is skipped; every other stored sentence is shown, even an
        // empty one.
        if (!"####".equals(sentence)) {
            sentences.add(sentence);
        }
    }

    /**
     * Adds the typed sentence, trimmed and lowercased as TALTAREL_CommandListener compares it.
     * An empty one, one already in the list and one another entry uses are refused.
     */
    private void addSentence() {
        // E.g. "  Call Mom " becomes "call mom"; toLowerCase uses the default locale.
        String sentence = sentenceInput.getText().toString().trim().toLowerCase();

        // Cheapest checks first, so the database is opened only for a sentence that is not empty
        // and not already listed.
        if (sentence.isEmpty()) {
            Toast.makeText(this, R.string.command_settings_toast_empty, Toast.LENGTH_SHORT).show();
        } else if (isInList(sentence)) {
            Toast.makeText(this, R.string.command_settings_toast_duplicate, Toast.LENGTH_SHORT).show();
        } else if (isSentenceInUse(sentence)) {
            Toast.makeText(this, R.string.command_settings_toast_in_use, Toast.LENGTH_SHORT).show();
        } else {
            sentenceList.add(sentence);
            sentenceInput.setText("");
            refreshView();
        }
    }

    private boolean isInList(String sentence) {
        for (String s : sentenceList) {
            // Case-insensitive, so a loaded "Call Mom" blocks a typed "call mom".
            if (sentence.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when another command, contact or app (of the same type) already uses the sentence.
     */
    private boolean isSentenceInUse(String sentence) {
        // A new handle for each check, closed before returning.
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(this);
        boolean inUse;

        switch (type) {
            case CONTACT:
                inUse = dbHandler.isContactSentenceInUse(key, sentence);
                break;
            case APP:
                inUse = dbHandler.isAppSentenceInUse(key, sentence);
                break;
            default:
                inUse = dbHandler.isCommandSentenceInUse(key, sentence);
        }

        dbHandler.close();
        return inUse;
    }

    /**
     * Returns the list to the caller, which replaces the stored sentences with it.
     */
    private void returnSentences() {
        Intent result = new Intent();
        // The key, type and names are sent back so the caller can match the result to its entry; a
        // name is null when the caller did not send it.
        result.putExtra("key", key);
        result.putExtra("type", type);
        // The same list the adapter edited, so removals made there are included.
        result.putStringArrayListExtra("sentenceList", sentenceList);
        result.putExtra("contactName", getIntent().getStringExtra("contactName"));
        result.putExtra("appName", getIntent().getStringExtra("appName"));

        setResult(RESULT_OK, result);
        finish();
    }
}
