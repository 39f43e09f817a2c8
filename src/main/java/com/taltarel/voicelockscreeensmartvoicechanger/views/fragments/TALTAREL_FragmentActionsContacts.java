/*
 * Supplies the contact-based actions (call, write, reply and send message) together with a phone
 * contact list for the adapter. refreshAction loads contactList on a background task, either from
 * the local database or, when that is empty or a reload is requested, from phone entries queried
 * through the contacts provider; the provider path also rewrites the stored contact table.
 * Orientation is locked and a modal spinner is shown before loading. Afterwards the recycler view
 * is refreshed, the dialog dismissed and orientation released. Each contact gets a lowercase,
 * punctuation-free name, with a number suffix when the same display name repeats.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_CommonUtils;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TALTAREL_FragmentActionsContacts extends TALTAREL_AbstractFragmentActions {

    /**
     * Replaced by a new list at the start of each load. The adapter gets whatever reference this
     * field holds when buildNewAdapter runs.
     */
    private ArrayList<TALTAREL_ObjectContact> contactList;

    /**
     * Passes contactList in the contact slot, null for apps, and true as the last flag.
     */
    @Override
    protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(List<TALTAREL_ObjectActionKeyword> keyList, ActionsHandler handler) {
        return new TALTAREL_CustomRecyclerViewActionsAdapter(keyList,
                contactList, null, handler, true);
    }

    @Override
    protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList() {
        List<TALTAREL_ObjectActionKeyword> keyList = new ArrayList<TALTAREL_ObjectActionKeyword>();
        keyList.add(new TALTAREL_ObjectActionKeyword("phone",
                getAttachedActivity().getResources().getString(R.string.layout_key_phone)));
        keyList.add(new TALTAREL_ObjectActionKeyword("writeSMS",
                getAttachedActivity().getResources().getString(R.string.layout_key_write_message)));
        keyList.add(new TALTAREL_ObjectActionKeyword("replySMS",
                getAttachedActivity().getResources().getString(R.string.layout_key_reply_message)));
        keyList.add(new TALTAREL_ObjectActionKeyword("sendSMS",
                getAttachedActivity().getResources().getString(R.string.layout_key_send_message)));
        return keyList;
    }

    @Override
    protected void refreshAction(final boolean reloadFromProvider) {
        final ProgressDialog progressDialog = new ProgressDialog(getAttachedActivity());
        // Neither the back key nor a touch outside closes the dialog, so it stays up until
        // finishLoading dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getAttachedActivity().getResources().getString(R.string.fragment_dialog_loading_title));
        progressDialog.setMessage(getAttachedActivity().getResources().getString(R.string.fragment_dialog_loading_contacts));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        AsyncTask<Void, Void, Void> loadContacts = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                finishLoading(result);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadContacts(params);
            }

            @Override
            protected void onPreExecute() {
            /* Disable rotation */
                getAttachedActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                progressDialog.show();
                Log.d("FragmentActionContacts", "refreshContacts dialog start");
            }

            protected Void loadContacts(Void... params) {
                contactList = new ArrayList<TALTAREL_ObjectContact>();

                // With reloadFromProvider false, the provider is queried only if the stored list
                // is empty, which includes a failed database read. With true, the provider is
                // always queried.
                if (!reloadFromProvider)
                    contactList.addAll(loadContactsFromDatabase());
                if (contactList.isEmpty() || reloadFromProvider)
                    contactList.addAll(buildContactListFromProvider());
                return null;
            }

            protected void finishLoading(final Void result) {
                // Refresh runs before dismiss. If dismiss or the orientation reset throws, the
                // error is only logged and orientation stays locked.
                refreshRecyclerView(true);
                try {
                    progressDialog.dismiss();
            /* Allow rotation */
                    getAttachedActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    Log.d("FragmentActionContacts", "refreshContacts dialog dismiss");
                } catch (Exception ex) {
                    Log.d("FragmentActionContacts", "refreshContacts dialog load, on post");
                }
            }
        };
        loadContacts.execute();
    }

    /**
     * Queries every phone data row ordered by display name and turns each row with a non-empty
     * number into a contact. It then clears and refills the stored contact table. The database is
     * closed in every case, and on failure the contacts collected so far are returned.
     */
    private List<TALTAREL_ObjectContact> buildContactListFromProvider() {
        TALTAREL_DbHandler db = null;
        Cursor managedContacts;
        // Final because the row callback below adds to it.
        final List<TALTAREL_ObjectContact> contacts = new ArrayList<TALTAREL_ObjectContact>();
        try {
            db = new TALTAREL_DbHandler(getAttachedActivity());
            managedContacts = getAttachedActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            );

            // The callback returns true for every row, including rows skipped because they have no
            // number.
            TALTAREL_CommonUtils.iterateCursor(managedContacts, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor row) {
                    String phone = row.getString(row.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (phone != null && phone.length() != 0) {
                        String name = row.getString(row.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // Unlike app labels, punctuation is stripped before lowercasing. For
                        // example, "O'Neil, Pat" becomes "O Neil  Pat", then "O Neil Pat", and
                        // later "o neil pat".
                        String normalizedName = name.replaceAll("[()!@#$%^&*\\-_\\.,\\/;'\\+=\\[\\]`~|?:]", " ").replaceAll("\\s\\s+", " ").trim();
                        // A name made only of stripped characters, such as "...", trims to empty,
                        // so the phone number is used in its place.
                        if (normalizedName == null || normalizedName.length() == 0)
                            normalizedName = phone;
                        // count is 1 plus the number of earlier contacts with exactly the same raw
                        // display name. Three "Ann Lee" rows give "ann lee", "ann lee 2" and "ann
                        // lee 3", so one person with two numbers gets a suffix on the second
                        // entry.
                        int count = 1;
                        for (TALTAREL_ObjectContact other : contacts) {
                            if (other.getName().equals(name))
                                count++;
                        }
                        if (count == 1)
                            normalizedName = normalizedName.toLowerCase();
                        else
                            normalizedName = normalizedName.toLowerCase() + " " + count;

                        TALTAREL_ObjectContact contact = new TALTAREL_ObjectContact(name, phone, normalizedName);
                        contacts.add(contact);
                        Log.d("FragmentActionContacts", name + " " + phone);
                    }
                    return true;
                }
            });
            Log.d("FragmentActionContacts", "doContactList out of loop , " + contacts.size());
            // The stored table is replaced with exactly the collected list.
            db.deleteContacts();
            for (TALTAREL_ObjectContact contactElem : contacts)
                db.addContact(contactElem);

        } catch (Throwable ex) {
            Log.e("FragmentActionContacts", "failed ", ex);
        } finally {
            if (db != null)
                db.close();
        }
        Log.d("FragmentActionContacts", "finished do contact list");
        return contacts;
    }

    /**
     * On any failure this logs the error and returns an empty list, which makes loadContacts query
     * the provider instead.
     */
    private List<TALTAREL_ObjectContact> loadContactsFromDatabase() {
        List<TALTAREL_ObjectContact> result = new ArrayList<TALTAREL_ObjectContact>();
        try {
            TALTAREL_DbHandler db = new TALTAREL_DbHandler(getAttachedActivity());
            result.addAll(db.getAllUniqueContactsByName());
            db.close();
            Log.d("FragmentActionContacts", "doContactListFromDatabase successfull");
        } catch (Throwable ex) {
            Log.e("FragmentActionContacts", "doContactListFromDatabase unsuccessfull", ex);
        }
        return result;
    }
}
