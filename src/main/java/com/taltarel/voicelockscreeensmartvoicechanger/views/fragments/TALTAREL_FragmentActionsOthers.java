/*
 * Supplies the general actions of the actions screen, covering home, wake-up, off, note handling,
 * read and write access, showing notes or commands, command confirmation and reading the battery
 * state. The adapter receives no contact or app list and false as its last flag.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TALTAREL_FragmentActionsOthers extends TALTAREL_AbstractFragmentActions {

    @Override
    protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(List<TALTAREL_ObjectActionKeyword> keyList, ActionsHandler handler) {
        return new TALTAREL_CustomRecyclerViewActionsAdapter(keyList,
                null, null, handler, false);
    }

    @Override
    protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList() {
        // Builds fourteen keywords in a fixed order, each pairing a key with its localized label.
        // Unlike the connectivity list, none depend on the platform version, so the count is the
        // same on every device.
        List<TALTAREL_ObjectActionKeyword> keyList = new ArrayList<TALTAREL_ObjectActionKeyword>();
        // The order added here is the order of the returned list.
        keyList.add(new TALTAREL_ObjectActionKeyword("home",
                getAttachedActivity().getResources().getString(R.string.layout_key_home_app)));
        keyList.add(new TALTAREL_ObjectActionKeyword("wakeUp",
                getAttachedActivity().getResources().getString(R.string.layout_key_wake_up)));
        keyList.add(new TALTAREL_ObjectActionKeyword("off",
                getAttachedActivity().getResources().getString(R.string.layout_key_off)));
        keyList.add(new TALTAREL_ObjectActionKeyword("readNote",
                getAttachedActivity().getResources().getString(R.string.layout_key_read)));
        keyList.add(new TALTAREL_ObjectActionKeyword("newNote",
                getAttachedActivity().getResources().getString(R.string.layout_key_new_note)));
        keyList.add(new TALTAREL_ObjectActionKeyword("openNote",
                getAttachedActivity().getResources().getString(R.string.layout_key_open_note)));
        keyList.add(new TALTAREL_ObjectActionKeyword("saveNote",
                getAttachedActivity().getResources().getString(R.string.layout_key_save_note)));
        keyList.add(new TALTAREL_ObjectActionKeyword("fileDeleteNote",
                getAttachedActivity().getResources().getString(R.string.layout_key_delete_note)));
        keyList.add(new TALTAREL_ObjectActionKeyword("writeAccess",
                getAttachedActivity().getResources().getString(R.string.layout_key_write_access)));
        keyList.add(new TALTAREL_ObjectActionKeyword("readAccess",
                getAttachedActivity().getResources().getString(R.string.layout_key_read_access)));
        keyList.add(new TALTAREL_ObjectActionKeyword("showNotes",
                getAttachedActivity().getResources().getString(R.string.layout_key_show_notes)));
        keyList.add(new TALTAREL_ObjectActionKeyword("showCommands",
                getAttachedActivity().getResources().getString(R.string.layout_key_show_commands)));
        keyList.add(new TALTAREL_ObjectActionKeyword("confirmCommand",
                getAttachedActivity().getResources().getString(R.string.layout_key_confirm_command)));
        keyList.add(new TALTAREL_ObjectActionKeyword("readBattery",
                getAttachedActivity().getResources().getString(R.string.layout_key_read_battery_state)));
        return keyList;
    }
}
