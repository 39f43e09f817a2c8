/*
 * Shows a portrait list of voice actions in a RecyclerView and saves edits made on a separate
 * settings screen. onCreateView wires the views and creates one ActionsHandler bound to this
 * fragment. It then asks the subclass for the keyword list and calls the init and refreshAction
 * hooks before building the adapter. The adapter reports taps and long presses to the handler:
 * taps start the settings screen with request code 20, and long presses confirm in a dialog and
 * then rewrite the database directly. Saving runs on an AsyncTask behind a non-cancelable progress
 * dialog, after which the same list is redrawn.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityCommandSettings;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.List;

/**
 * Base screen listing one category of voice actions. Subclasses supply the keyword list and the
 * adapter. A tapped row opens TALTAREL_ActivityCommandSettings for result, and onActivityResult
 * writes the returned sentences to the database.
 */
public abstract class TALTAREL_AbstractFragmentActions extends Fragment {
    /**
     * Assigned only after the container check in onCreateView, so it stays null when that method
     * returns early.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ActionsHandler actionsHandler;
    /**
     * Kept across refreshes so later redraws only notify it; refreshRecyclerView(true) drops it so
     * a new one is built.
     */
    private TALTAREL_CustomRecyclerViewActionsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so a subclass that changes its contents and
     * then calls refreshRecyclerView(false) shows the change without a new adapter.
     */
    private List<TALTAREL_ObjectActionKeyword> actionKeywords;
    /**
     * Captured in onAttach and used for preferences, dialogs, the database and intents; the nested
     * ActionsHandler reads it directly.
     */
    private Activity activity;
    ImageView back;

    public TALTAREL_AbstractFragmentActions() {

    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v;

        // The theme flag is false when the key has never been set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isDarkMode = prefs.getBoolean("pref_key_theme_dark", false);

        if (isDarkMode) {
            v = (ViewGroup) inflater
                    .inflate(R.layout.taltarel_fragment_recycle_view_list, null);
        } else {
            v = (ViewGroup) inflater
                    .inflate(R.layout.taltarel_fragment_recycle_view_list, null);
        }

        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.  Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
            return null;
        }

        // Locks the host activity to portrait while this list is shown; saveActionData changes
        // this during a save and puts portrait back when done.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerView = (RecyclerView) v
                .findViewById(R.id.fragment_recycle_view_list_recycle_view);
        TextView titel = (TextView) v.findViewById(R.id.titel);
        // The shared title is set by the menu screen before this fragment is created, and a plural
        // "s" is added, so "Phone/Sms Setting" is shown as "Phone/Sms Settings".
        titel.setText(TALTAREL_ApplicationSVA.titel+"s");
        titel.setTypeface(TALTAREL_ApplicationSVA.custom_font);
        back=(ImageView) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the activity's back handling, which returns to the menu when this
                // fragment was added to the back stack.
                getActivity().onBackPressed();
            }
        });
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Created before the keyword list and adapter because buildNewAdapter receives it and
        // routes row clicks through it.
        actionsHandler = new ActionsHandler(this);

        // Must run before refreshRecyclerView, which passes this list to buildNewAdapter.
        actionKeywords = buildActionKeywordList();

        // Subclass hook that gets the inflated root so it can find extra views before the first
        // refresh.
        init(v);

        // Called with false here; onRefreshClick calls it with true. The base version does
        // nothing.
        refreshAction(false);

        // adapter is null on a fresh view, so this builds and attaches the first adapter.
        refreshRecyclerView(false);

        return v;
    }

    /**
     * Returns the activity captured in onAttach; null before attach.
     */
    protected Activity getAttachedActivity() {
        return activity;
    }

    protected void init(ViewGroup rootView) {
        // Empty Method
    }

    protected void refreshAction(boolean forceUpdate) {
        // Empty Method
    }

    /**
     * Called once per onCreateView; the returned list is kept and shared with the adapter.
     */
    protected abstract List<TALTAREL_ObjectActionKeyword> buildActionKeywordList();

    /**
     * Called by refreshRecyclerView whenever there is no current adapter or a rebuild is forced.
     */
    protected abstract TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(
            List<TALTAREL_ObjectActionKeyword> actionKeywords, ActionsHandler actionsHandler);

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with extras is saved; a cancelled or empty return is ignored. The
        // request code is not checked, so any OK result carrying data takes this path.
        if (data != null && resultCode == Activity.RESULT_OK) {
            // The extras mirror what the ActionsHandler click methods put in: "key" holds the
            // command, the contact number or the app link, depending on type.
            final String key = data.getStringExtra("key");
            final TALTAREL_ActivityCommandSettings.Type type = (TALTAREL_ActivityCommandSettings.Type) data
                    .getSerializableExtra("type");
            final List<String> sentenceList = data
                    .getStringArrayListExtra("sentenceList");

            saveActionData(data, key, type, sentenceList);
        }
    }

    /**
     * Each branch first calls the matching delete method with the key, then adds one row per
     * returned sentence. For example, a returned list [C] is written as a single new row with
     * sentence C under that key.
     */
    private void saveActionData(final Intent intent, final String key,
                                final TALTAREL_ActivityCommandSettings.Type type, final List<String> sentenceList) {
        // Built on the calling thread but shown only from onPreExecute; the user cannot cancel it,
        // so only onSaveFinished closes it.
        final ProgressDialog saveDialog = new ProgressDialog(activity);
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setTitle(activity.getResources().getString(
                R.string.fragment_dialog_saving_title));
        saveDialog.setMessage(activity.getResources().getString(
                R.string.fragment_dialog_saving_text));
        saveDialog.setIndeterminate(false);
        saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A handler is opened on the worker thread for each save and closed after the
                // switch.
                final TALTAREL_DbHandler handler = new TALTAREL_DbHandler(activity);

                // A type with no case here writes nothing and only closes the handler.
                switch (type) {
                    case COMMAND:
                        handler.deleteCommand(key);
                        for (String sentence : sentenceList) {
                            handler.addCommand(new TALTAREL_ObjectCommand(key, sentence));
                        }
                        break;
                    case CONTACT:
                        // Contacts are keyed by number; the display name comes from the
                        // "contactName" extra that onContactClick sent out and is stored with
                        // every sentence row.
                        handler.deleteContactNo(key);
                        for (String sentence : sentenceList) {
                            handler.addContact(new TALTAREL_ObjectContact(intent
                                    .getStringExtra("contactName"),
                                    key, sentence));
                        }
                        break;
                    case APP:
                        handler.deleteApp(key);
                        for (String sentence : sentenceList) {
                            // The app name comes from the "appName" extra set by onAppClick; the
                            // last constructor argument is always null here.
                            handler.addApp(new TALTAREL_ObjectApplication(key, sentence, intent
                                    .getStringExtra("appName"), null));
                        }
                }

                handler.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after doInBackground returns, so the view updates in
                // onSaveFinished happen on the UI thread.
                onSaveFinished(result);
            }

            @Override
            protected void onPreExecute() {
                // Keeps the current orientation fixed while the save dialog is up. onSaveFinished
                // puts back the portrait set in onCreateView.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

                // The dialog is not shown while the activity is finishing; the save still runs.
                if (!activity.isFinishing()) {
                    saveDialog.show();
                }
            }

            protected void onSaveFinished(Void d) {
                // Any Throwable from the refresh, the dismissal or the orientation change is
                // logged instead of propagating.
                try {
                    // The rebuild is not forced, so the existing adapter is notified over the same
                    // keyword list.
                    refreshRecyclerView(false);

                    saveDialog.dismiss();

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable t) {
                    Log.e(TALTAREL_AbstractFragmentActions.class.getSimpleName(), "", t);
                }
            }
        }.execute();
    }

    /**
     * With forceUpdate set or no adapter yet, a new adapter is built by the subclass and attached;
     * otherwise the existing one is told its data changed. For example, the first call from
     * onCreateView builds, and later save callbacks only notify.
     */
    protected void refreshRecyclerView(boolean forceUpdate) {
        if (forceUpdate) {
            adapter = null;
        }
        if (adapter == null) {
            adapter = buildNewAdapter(actionKeywords, actionsHandler);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives row events from the adapter and acts for the fragment it was built with. As a
     * static nested class it reaches that fragment only through this field.
     */
    public static class ActionsHandler {
        private TALTAREL_AbstractFragmentActions fragment;

        public ActionsHandler(TALTAREL_AbstractFragmentActions fragment) {
            this.fragment = fragment;
        }

        /**
         * pos is not used; only the keyword's command is sent, as the key.
         */
        public void onActionClick(final TALTAREL_ObjectActionKeyword objectActionKeyword, final int pos) {
            Intent intent = new Intent(fragment.activity, TALTAREL_ActivityCommandSettings.class);

            intent.putExtra("key", objectActionKeyword.getCommand());
            intent.putExtra("type",
                    TALTAREL_ActivityCommandSettings.Type.COMMAND);

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult. All three click paths use request code 20.
            fragment.startActivityForResult(intent, 20);
        }

        public void onActionLongClick(final TALTAREL_ObjectActionKeyword objectActionKeyword, final int pos) {
            // A null item is ignored.
            if (objectActionKeyword == null) {

            } else {
                showClearDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs after the user confirms; this database work happens on the main
                        // thread, unlike saveActionData.
                        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(fragment.getAttachedActivity());

                        // Only a delete is issued here, while the contact and app paths add a
                        // placeholder row afterwards.
                        dbHandler.deleteCommand(objectActionKeyword.getCommand());

                        dbHandler.close();
                        fragment.refreshRecyclerView(false);
                    }
                });
            }
        }

        public void onContactClick(final TALTAREL_ObjectContact objectContact, final int pos) {
            Intent intent = new Intent(fragment.activity, TALTAREL_ActivityCommandSettings.class);

            // The contact number is the key, matching the deleteContactNo call in saveActionData.
            intent.putExtra("key", objectContact.getNumber());
            intent.putExtra("contactName",
                    objectContact.getName());
            intent.putExtra("type",
                    TALTAREL_ActivityCommandSettings.Type.CONTACT);

            fragment.startActivityForResult(intent, 20);
        }

        /**
         * Deletes by contact number, as saveActionData does. The same object is then
         * re-added with the sentence "####", so the contact keeps a row.
         */
        public void onContactLongClick(final TALTAREL_ObjectContact objectContact, final int pos) {
            if (objectContact == null) {

            } else {
                showClearDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(fragment.getAttachedActivity());

                        dbHandler.deleteContactNo(objectContact.getNumber());

                        // Changes the adapter's object in place before the same instance is added
                        // back.
                        objectContact.setSentence("####");

                        dbHandler.addContact(objectContact);

                        dbHandler.close();
                        fragment.refreshRecyclerView(false);
                    }
                });
            }
        }

        public void onAppClick(final TALTAREL_ObjectApplication objectAppModel, final int pos) {
            Intent intent = new Intent(fragment.activity, TALTAREL_ActivityCommandSettings.class);

            // The app link is the key that saveActionData later deletes and re-adds by.
            intent.putExtra("key", objectAppModel.getLink());
            intent.putExtra("appName", objectAppModel.getName());
            intent.putExtra("type",
                    TALTAREL_ActivityCommandSettings.Type.APP);

            fragment.startActivityForResult(intent, 20);
        }

        public void onAppLongClick(final TALTAREL_ObjectApplication objectAppModel, final int pos) {
            if (objectAppModel == null) {

            } else {
                showClearDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(fragment.getAttachedActivity());

                        dbHandler.deleteApp(objectAppModel.getLink());

                        // As with contacts, the same instance is added back with the "####"
                        // sentence after the delete.
                        objectAppModel.setSentence("####");

                        dbHandler.addApp(objectAppModel);

                        dbHandler.close();
                        fragment.refreshRecyclerView(false);
                    }
                });
            }
        }

        /**
         * Passes a forced refresh to the subclass hook; the base refreshAction ignores it.
         */
        public void onRefreshClick() {
            fragment.refreshAction(true);
        }

        public void onPremiumClick() {
        }

        /**
         * The negative button has no listener, so choosing it just closes the dialog; only the
         * positive button runs the given action.
         */
        private void showClearDialog(DialogInterface.OnClickListener yesClickListener) {
            TALTAREL_ApplicationSVA.getAlertDialogBuilder(fragment.getAttachedActivity())
                    .setTitle(R.string.dialog_clear_command_title)
                    .setMessage(R.string.dialog_clear_command_msg)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, yesClickListener).show();
        }

        /**
         * An inner class, so each instance also belongs to an ActionsHandler; onClick does not
         * read the stored handler.
         */
        class DismissClickListener implements DialogInterface.OnClickListener {
            final ActionsHandler actionsHandler;

            DismissClickListener(ActionsHandler actionsHandler) {
                this.actionsHandler = actionsHandler;
            }

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        }

        class MarketLinkClickListener implements DialogInterface.OnClickListener {
            final ActionsHandler actionsHandler;

            MarketLinkClickListener(ActionsHandler actionsHandler) {
                this.actionsHandler = actionsHandler;
            }

            /**
             * Opens the store page through an ACTION_VIEW intent started from the fragment. When
             * no activity can handle the URI, a short toast is shown instead, and the dialog is
             * dismissed in both cases.
             */
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    actionsHandler.fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.smartvoiceassistant.pro")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(actionsHandler.fragment.getAttachedActivity(),
                            "Google play not installed?", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        }
    }
}
