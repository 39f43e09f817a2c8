/*
 * Seeds the command database with default voice commands. fillCommands shows a spinner dialog that
 * cannot be dismissed, then starts an AsyncTask. The task inserts the commands through
 * TALTAREL_DbHandler off the UI thread and dismisses the dialog when it finishes. Only English or
 * Polish locales get commands, and both receive the same English phrases.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;

import java.util.Locale;

public class TALTAREL_ExampleCommandManager {
    /**
     * Only the language part is read, to decide whether any commands are inserted.
     */
    private Locale locale;
    /**
     * Serves both the dialog, which needs a context that can show windows such as an Activity, and
     * the database helper.
     */
    private Context context;

    //konstruktor
    public TALTAREL_ExampleCommandManager(Context context, Locale locale){
        this.locale = locale;
        this.context = context;
    }

    /**
     * AsyncTask.execute must be called on the UI thread, so this method must be too.
     */
    public void fillCommands(){
        final ProgressDialog dialog = new ProgressDialog(context);  //pasek postępu ikona
        // Together with the next line, this keeps the user from closing the dialog before seeding
        // finishes.
        dialog.setCancelable(false);              //nie możliwe cofniecie tego
        dialog.setCanceledOnTouchOutside(false);         //dotyk poza nie zamyka tego
        dialog.setTitle(context.getResources().getString(R.string.fragment_dialog_loading_title));   //tytuł loadingu
        dialog.setMessage(context.getResources().getString(R.string.fragment_dialog_loading_contacts));  //to co robi w loadingu
        dialog.setIndeterminate(false);        //indeterminate - nie uwzględnia w jakim  jest stadium
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //spinner poza paskiem

        AsyncTask<Void,Void,Void> fillCommandsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {        //metoda wykonywana przed zadaniem w tle
                dialog.show();                     //pokazuje dialog loading
                Log.d("TALTAREL_ExampleCommandManager", "refreshContacts dialog start");
            }
            @Override
            protected Void doInBackground(Void... params) {   //metoda działająca w tle
                // Runs on a worker thread, so the inserts do not block the UI.
                return loadCommands(params);
            }
            @Override
            protected void onPostExecute(Void result) {      //metoda wykonywana po zadaniu w tle
                // Runs on the UI thread once loadCommands has returned.
                dismissDialog(result);                         //zamyka dialog loading
            }

            protected Void loadCommands(Void... args){
                TALTAREL_DbHandler dbh = new TALTAREL_DbHandler(context);
                // getLanguage gives lowercase codes such as "en" or "pl"; for "de" nothing is
                // inserted, although the dialog still appears and closes.
                if ( locale.getLanguage().startsWith("en")) {   //jeżeli bieżący język to en
                    addCommands(dbh);
                } else  if ( locale.getLanguage().startsWith("pl")) {
                    addCommands(dbh);
                }
                // Closes the helper created for this task.
                dbh.close(); //zamyka bazę
                return null;
            }

            protected void dismissDialog(Void result){
                try {
                    dialog.dismiss();          //dismiss sprawia że dialog loading znika
                    Log.d("TALTAREL_ExampleCommandManager", "refreshContacts dialog dismiss");
                } catch ( Exception e ){
                    Log.d("TALTAREL_ExampleCommandManager", "refreshContacts dialog load, on post");
                }
            }
        };
        // Started with no arguments, so params in doInBackground is an empty array.
        fillCommandsTask.execute();
    }

    //dodaje przykładowe komendy do bazy danych
    private void addCommands(TALTAREL_DbHandler dbh ){
        dbh.addCommand(new TALTAREL_ObjectCommand("phone","call"));
        dbh.addCommand(new TALTAREL_ObjectCommand("writeSMS","text"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replySMS","reply"));
        dbh.addCommand(new TALTAREL_ObjectCommand("sendSMS","send"));
        dbh.addCommand(new TALTAREL_ObjectCommand("answerCall","answer call"));
        dbh.addCommand(new TALTAREL_ObjectCommand("rejectCall","reject call"));
        dbh.addCommand(new TALTAREL_ObjectCommand("deleteNote","delete"));
        dbh.addCommand(new TALTAREL_ObjectCommand("deleteAllNote","delete text"));
        dbh.addCommand(new TALTAREL_ObjectCommand("deleteSinceNote","delete since"));
        dbh.addCommand(new TALTAREL_ObjectCommand("copyClipboardNote","copy"));
        dbh.addCommand(new TALTAREL_ObjectCommand("pasteClipboardNote","paste"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceComa","coma"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceDot","dot"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceEx","exclamation mark"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceQuestion","question mark"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceSmile","smile"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceSad","sad"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceKiss","kiss"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceHastag","hastag"));
        dbh.addCommand(new TALTAREL_ObjectCommand("replaceAttherate","attherate"));

        if ( "".equals("pro")) {
            dbh.addCommand(new TALTAREL_ObjectCommand("social_note", "social message"));
            dbh.addCommand(new TALTAREL_ObjectCommand("social_facebook_post", "facebook"));
            dbh.addCommand(new TALTAREL_ObjectCommand("social_twitter_post", "twitter"));
        }

        dbh.addCommand(new TALTAREL_ObjectCommand("navigation","navigation"));
        dbh.addCommand(new TALTAREL_ObjectCommand("search","search"));
        dbh.addCommand(new TALTAREL_ObjectCommand("app","run"));
        dbh.addCommand(new TALTAREL_ObjectCommand("wifiOn", "turn on wifi"));
        dbh.addCommand(new TALTAREL_ObjectCommand("wifiOff","turn off wifi"));
        // The mobile-data commands are added only below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dbh.addCommand(new TALTAREL_ObjectCommand("mobileOn", "turn on mobile data"));
            dbh.addCommand(new TALTAREL_ObjectCommand("mobileOff", "turn off mobile data"));
        }
        dbh.addCommand(new TALTAREL_ObjectCommand("bluetoothOn","turn on bluetooth"));
        dbh.addCommand(new TALTAREL_ObjectCommand("bluetoothOff","turn off bluetooth"));
        dbh.addCommand(new TALTAREL_ObjectCommand("home","home"));
        dbh.addCommand(new TALTAREL_ObjectCommand("wakeUp","wake up screen"));
        dbh.addCommand(new TALTAREL_ObjectCommand("off","stop service"));
        dbh.addCommand(new TALTAREL_ObjectCommand("readNote","read"));
        dbh.addCommand(new TALTAREL_ObjectCommand("newNote","new note"));
        dbh.addCommand(new TALTAREL_ObjectCommand("openNote","open note"));
        dbh.addCommand(new TALTAREL_ObjectCommand("saveNote","save note"));
        dbh.addCommand(new TALTAREL_ObjectCommand("fileDeleteNote","delete note"));
        dbh.addCommand(new TALTAREL_ObjectCommand("writeAccess","edit mode"));
        dbh.addCommand(new TALTAREL_ObjectCommand("readAccess","read mode"));
        dbh.addCommand(new TALTAREL_ObjectCommand("showNotes","display notes"));
        dbh.addCommand(new TALTAREL_ObjectCommand("showCommands","help"));
        dbh.addCommand(new TALTAREL_ObjectCommand("confirmCommand","confirm"));
        // The battery command is the last one inserted.
        dbh.addCommand(new TALTAREL_ObjectCommand("readBattery","battery"));
    }
}
