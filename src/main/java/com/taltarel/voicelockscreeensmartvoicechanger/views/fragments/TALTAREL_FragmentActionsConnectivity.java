/*
 * Supplies the connectivity actions: keywords to turn Wi-Fi, mobile data and Bluetooth on or off.
 * The adapter receives no contact or app list and false as its last flag.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.os.Build;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TALTAREL_FragmentActionsConnectivity extends TALTAREL_AbstractFragmentActions {

    @Override
    protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(List<TALTAREL_ObjectActionKeyword> keyList, ActionsHandler handler) {
        return new TALTAREL_CustomRecyclerViewActionsAdapter(keyList,
                null, null, handler, false);
    }

    @Override
    protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList() {
        List<TALTAREL_ObjectActionKeyword> keyList = new ArrayList<TALTAREL_ObjectActionKeyword>();
        // Keywords are listed in a fixed order: Wi-Fi first, then mobile data when offered, then
        // Bluetooth.
        keyList.add(new TALTAREL_ObjectActionKeyword("wifiOn",
                getAttachedActivity().getResources().getString(R.string.layout_key_wifi_on)));
        keyList.add(new TALTAREL_ObjectActionKeyword("wifiOff",
                getAttachedActivity().getResources().getString(R.string.layout_key_wifi_off)));
        // The mobile-data keywords are offered only below Android 5.0 (API 21). On newer versions
        // the list holds just the four Wi-Fi and Bluetooth keywords.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            keyList.add(new TALTAREL_ObjectActionKeyword("mobileOn",
                    getAttachedActivity().getResources().getString(R.string.layout_key_mobile_on)));
            keyList.add(new TALTAREL_ObjectActionKeyword("mobileOff",
                    getAttachedActivity().getResources().getString(R.string.layout_key_mobile_off)));
        }
        keyList.add(new TALTAREL_ObjectActionKeyword("bluetoothOn",
                getAttachedActivity().getResources().getString(R.string.layout_key_bluetooth_on)));
        keyList.add(new TALTAREL_ObjectActionKeyword("bluetoothOff",
                getAttachedActivity().getResources().getString(R.string.layout_key_bluetooth_off)));
        return keyList;
    }
}
