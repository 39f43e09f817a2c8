/*
 * Shows one note, either read-only with a continuous back-and-forth scroll or editable, and lets
 * voice commands drive it. The title and mode come from the launching intent; in read mode the
 * text does too, and it may be spoken aloud. While resumed, the activity sets the voice service
 * mode to 4 and listens for "notepad" broadcasts from senders holding VOICE_COMMAND. Each
 * broadcast is dispatched by its boolean extras to text edits, clipboard, speech, mode switches,
 * or saving and deleting the note file in the external storage notes folder. Static fields let
 * other code close the screen or remove the receiver without holding a reference to it.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.Manifest;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_EditTextUtils;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_StorageUtils;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogCancelAndConfirm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class TALTAREL_ActivityNotepad extends AppCompatActivity {
    // Declare Variable
    private TextView titleView;
    private EditText noteText;
    private TextView modeView;
    private ScrollView scrollView;
    /**
     * The most recently created instance; the static close() and clearBroadcastReceiver() act on
     * it.
     */
    private static TALTAREL_ActivityNotepad activityInstance;
    /**
     * Static so clearBroadcastReceiver can reach it. A new receiver is made on each resume, and
     * the field is set to null once that receiver is unregistered.
     */
    private static BroadcastReceiver noteReceiver;
    /**
     * Current mode, shared across the class: true for editing, false for read mode with the scroll
     * timer running.
     */
    public static boolean write;
    /**
     * Pixels moved per tick: 1 scrolls down and -1 scrolls up. The value flips when the view stops
     * moving.
     */
    private int scrollDirection = 1;
    /**
     * Null until read mode first starts; initTimer creates a fresh one each time.
     */
    private CountDownTimer scrollTimer;
    /**
     * Scroll position after the previous tick, compared with the current one to detect that an end
     * was reached.
     */
    private int lastScrollY;
    /**
     * Handed to editTextUtils as the same container, so both see and update one flag; it starts as
     * true.
     */
    private TALTAREL_ObjContainer<Boolean> capitalizeNext;
    private TALTAREL_EditTextUtils editTextUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Both branches use the same layout; the dark theme only changes the action bar and, from
        // Lollipop on, the status bar colour.
        if(settings.getBoolean("pref_key_theme_dark", false)) {
            setContentView(R.layout.taltarel_activity_notepad);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.grey));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            setContentView(R.layout.taltarel_activity_notepad);
        }

        activityInstance = TALTAREL_ActivityNotepad.this;
        capitalizeNext = new TALTAREL_ObjContainer<Boolean>(null);
        capitalizeNext.assign(true);

        Intent i = getIntent();
        String title = i.getStringExtra("Title");
        // A missing "write" extra means read mode.
        write = i.getBooleanExtra("write", false);

        titleView = (TextView) findViewById(R.id.TitleId);
        modeView = (TextView) findViewById(R.id.mode);
        noteText = (EditText) findViewById(R.id.noteText);
        scrollView = (ScrollView) findViewById(R.id.scrollView);


        titleView.setText(title);


        // Only read mode fills the editor from the "Note" extra. With auto read on, that text is
        // spoken as soon as it is set.
        if(!write){
            String note = i.getStringExtra("Note");
            noteText.setText(note);
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_auto_read", false)) {
                TALTAREL_TTSService.speakOut(noteText.getText().toString());
            }
        }

        // Created after the views are found, because it is handed the scroll view, the editor and
        // the capitalize flag.
        editTextUtils = new TALTAREL_EditTextUtils(activityInstance, scrollView, noteText, capitalizeNext);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Mode 4 is held while this screen is in front and reset to 0 in onPause.
        TALTAREL_VoiceService.mode = 4;

        if(write){
            modeView.setText(R.string.note_write_access);
        }
        else{
            // initTimer cancels any earlier timer first, so returning to read mode never leaves
            // two timers scrolling.
            initTimer();
            scrollTimer.start();
            modeView.setText(R.string.note_read_access);
        }

        //Create a new BroadcastReceiver and register it for the specified string actions
        noteReceiver = new NoteCommandReceiver(this);

        // Registering with a permission means only senders that hold VOICE_COMMAND get their
        // broadcasts delivered; the receiver is a new instance on each resume.
        registerReceiver(noteReceiver, new IntentFilter("notepad"), Manifest.permission.VOICE_COMMAND, null);
    }

    @Override
    public void onPause(){
        super.onPause();
        TALTAREL_VoiceService.mode = 0;
        // Unregister the broadcast when ending the app.
        if (noteReceiver!=null && !TALTAREL_DialogCancelAndConfirm.dialog) {
            Log.d("onPause", "unregister");
            unregisterReceiver(noteReceiver);
            noteReceiver=null;
        }
        // stop the scroll timer
        if(!write){
            scrollTimer.cancel();
        }



    }

    /**
     * Unregisters through the stored instance. Any failure, such as the receiver no longer being
     * registered, is logged and ignored, and the field is cleared in every case.
     */
    public static void clearBroadcastReceiver(){
        if (noteReceiver!=null){
            try {
                activityInstance.unregisterReceiver(noteReceiver);
            } catch (Exception ex) {
                Log.d("clearBroadcastReceiver", "cannot clear");
            }
            noteReceiver = null;
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    class NoteCommandReceiver extends BroadcastReceiver {
        final TALTAREL_ActivityNotepad activity;
        NoteCommandReceiver(TALTAREL_ActivityNotepad activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are tested in a fixed order and only the first one set acts: deleteAll,
            // delete, deleteSince, saveNote, read, writeAccess, readAccess, pasteClipboard,
            // copyClipboard, fileDeleteNote. For example, an intent with both delete and saveNote
            // true only deletes a word. When none of them is set, the "addText" string is
            // inserted.
            boolean requested = intent.getBooleanExtra("deleteAll",false);
            if(requested){
                editTextUtils.deleteAll();
            }

            else{
                requested = intent.getBooleanExtra("delete",false);
                if (requested){
                    editTextUtils.deleteWord();
                }

                else{
                    requested = intent.getBooleanExtra("deleteSince",false);
                    if(requested){
                        String searchWord = intent.getStringExtra("word");
                        editTextUtils.deleteSinceWord(searchWord);
                    }
                    else{
                        requested = intent.getBooleanExtra("saveNote",false);
                        if(requested){
                            // save note to file
                            Log.d("saveNote", "save note");
                            // A successful save sends the user to the home screen; a failed save
                            // shows a toast and keeps the note open.
                            if (saveNoteToFile()) {
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startMain);
                            } else {
                                Toast.makeText(activity, R.string.note_save_failed, Toast.LENGTH_SHORT).show();
                            }

                        }
                        else{
                            requested = intent.getBooleanExtra("read",false);
                            if(requested){
                                TALTAREL_TTSService.speakOut(noteText.getText().toString());
                            }
                            else{
                                requested = intent.getBooleanExtra("writeAccess",false);
                                if(requested){
                                    // Switching to write stops the scroll. The null check covers
                                    // notes opened for writing, which never created a timer.
                                    write = true;
                                    // disable scrolling; there is no timer when the note was opened for writing
                                    if (scrollTimer != null) scrollTimer.cancel();
                                    noteText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });

                                    modeView.setText(R.string.note_write_access);

                                }
                                else{
                                    requested = intent.getBooleanExtra("readAccess",false);
                                    if(requested){
                                        // Returning to read mode restarts the scroll from the
                                        // current position and direction.
                                        write = false;
                                        // enable scroll effect
                                        initTimer();
                                        scrollTimer.start();


                                        modeView.setText(R.string.note_read_access);
                                    }
                                    else{
                                        requested = intent.getBooleanExtra("pasteClipboard",false);
                                        if(requested){
                                            // paste text from clipboard
                                            editTextUtils.pasteFromClipboard();
                                        }
                                        else{
                                            requested = intent.getBooleanExtra("copyClipboard",false);
                                            if(requested){
                                                // copy text to clipboard
                                                editTextUtils.copyToClipboard();
                                            }
                                            else{
                                                requested = intent.getBooleanExtra("fileDeleteNote",false);
                                                if(requested){
                                                    // delete note file
                                                    deleteNoteFile();
                                                }
                                                else{
                                                    // enters this method when spoken text should be inserted
                                                    String text = intent.getStringExtra("addText");
                                                    editTextUtils.addText(text);
                                                }


                                            }

                                        }

                                    }

                                }

                            }
                        }


                    }

                }

            }
        }
    }

    // method for saving notes to phone; returns false when the note could not be written
    private boolean saveNoteToFile() {
        // Writes the editor text to the title's file in the notes folder, replacing any existing
        // file. The result of mkdirs is not checked; if the folder cannot be made, opening the
        // stream throws and false is returned. Any exception, including a title that resolves
        // outside the folder, yields false.
        OutputStream outputStream = null;
        try
        {
            File notesDir = new File(Environment.getExternalStorageDirectory()+"/SmartVoiceAssistant/notes");
            notesDir.mkdirs();

            File file = noteFile(notesDir, titleView.getText().toString());
            outputStream = new FileOutputStream(file);
            // No charset is given, so the text is encoded with the platform default.
            OutputStreamWriter myOutWriter =new OutputStreamWriter(outputStream);
            myOutWriter.write(noteText.getText().toString());

            myOutWriter.close();
            outputStream.close();
            return true;
        }
        catch (Exception e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
            return false;
        }
        finally
        {
            // Closes the stream when an exception skipped the closes above.
            TALTAREL_StorageUtils.closeQuietly(outputStream);
        }
    }

    // method for deleting note file from phone
    private void deleteNoteFile(){
        try {
            File notesDir = new File(Environment.getExternalStorageDirectory()+"/SmartVoiceAssistant/notes");
            // The file is located the same way as when saving, so the title must match the one
            // used for the save.
            File file = noteFile(notesDir, titleView.getText().toString());

            // The result of delete() is ignored, and the screen closes whether or not a file
            // existed.
            file.delete();
            close();


        }catch (Exception e) {
            // A rejected title ends up here, and the screen stays open.
            Log.e("Exception", "File delete failed: " + e.toString());
        }
    }

    /**
     * Builds notesDir/title.txt and rejects any title whose canonical path is not inside the
     * folder. With title "a" the file is notes/a.txt and passes; with "../a" it resolves to
     * SmartVoiceAssistant/a.txt and throws. The added separator stops a sibling folder such as
     * notes2 from matching the prefix.
     */
    private static File noteFile(File notesDir, String title) throws IOException {
        File file = new File(notesDir, title + ".txt");
        if (!file.getCanonicalPath().startsWith(notesDir.getCanonicalPath() + File.separator)) {
            throw new IOException("Note file outside notes folder: " + title);
        }
        return file;
    }

    /**
     * Finishes the last created notepad; the catch absorbs the exception thrown when no instance
     * exists.
     */
    public static void close(){
        try{
            activityInstance.finish();
        }
        catch(Exception ex){
            // do nothing
        }
    }


    public void initTimer(){
        // a timer that is still running is stopped first, so only one scrolls at a time
        if (scrollTimer != null) scrollTimer.cancel();
        // A one-second countdown that ticks every 20 ms gives about 50 one-pixel steps per cycle.
        // onFinish restarts it, so it runs until cancelled.
        scrollTimer = new CountDownTimer(1000, 20){
            //adjust scrollview according to scrolldirection
            @Override
            public void onTick(long millisUntilFinished) {
                scrollView.scrollBy(0, scrollDirection);

                //check if scrolling is finished
                if(scrollView.getScrollY() == lastScrollY){

                    //reverse scrolling
                    if (scrollDirection == 1)
                        scrollDirection = -1;
                    else
                        scrollDirection = 1;
                }
                lastScrollY = scrollView.getScrollY();
            }

            // restart timer when finished
            @Override
            public void onFinish() {
                // Restarting the same timer keeps the loop going without creating a new object.
                start();

            }
        };
    }

}
