package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the single search keyword for the actions screen, labelled from string resources. The
 * adapter receives no contact or app list and false as its last flag.
 */
public class TALTAREL_FragmentActionsSearch extends TALTAREL_AbstractFragmentActions {

    @Override
    protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(List<TALTAREL_ObjectActionKeyword> keyList, ActionsHandler handler) {
        return new TALTAREL_CustomRecyclerViewActionsAdapter(keyList,
                null, null, handler, false);
    }

    @Override
    protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList() {
        List<TALTAREL_ObjectActionKeyword> keyList = new ArrayList<TALTAREL_ObjectActionKeyword>();
        // The only entry, keyed "search", with its localized label.
        keyList.add(new TALTAREL_ObjectActionKeyword("search",
                getAttachedActivity().getResources().getString(R.string.layout_key_search)));
        return keyList;
    }
}
