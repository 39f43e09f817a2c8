/*
 * Main menu that leads to each category of voice actions and starts or stops the voice service.
 * Each category button stores a title in TALTAREL_ApplicationSVA.titel and then swaps a list
 * fragment into R.id.main on the back stack. That fragment reads the title when it builds its
 * view. The start button sends a start or stop broadcast chosen from TALTAREL_VoiceService.status.
 * The image views are static so that the static setStartEnableBtn can switch the start button's
 * icon from outside the fragment while a view exists.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySettingsWithActionBar;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewCategoriesAdapter;

import java.util.List;

public class TALTAREL_FragmentActions extends Fragment implements View.OnClickListener {

    private Activity activity;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by all instances: the newest onCreateView overwrites them, and onDestroyView nulls
     * them only while they still belong to the view being destroyed.
     */
    static ImageView btnMore, start, phone, edittxt, social, others, customapp, navigation, connect, setting, search;
    private TALTAREL_CustomRecyclerViewCategoriesAdapter adapter;
    @SuppressLint("StaticFieldLeak")
    private static Button button;
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v;
        // Same preference key as the action lists; false when unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isDarkMode = prefs.getBoolean("pref_key_theme_dark", false);

        if (isDarkMode) {
            v = (ViewGroup) inflater
                    .inflate(R.layout.taltarel_activity_action, null);
        } else {
            v = (ViewGroup) inflater
                    .inflate(R.layout.taltarel_activity_action, null);
        }

        // Without a container no view is built, so the static views keep their earlier values.
        if (container == null) {
            return null;
        }
        // Keeps the menu in portrait, like the list fragments it opens.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        phone = (ImageView) v.findViewById(R.id.phone);
        phone.setOnClickListener(this);
        edittxt = (ImageView)v.findViewById(R.id.edittxt);
        edittxt.setOnClickListener(this);
        navigation = (ImageView) v.findViewById(R.id.nevigation);
        navigation.setOnClickListener(this);
        search = (ImageView) v.findViewById(R.id.search);
        search.setOnClickListener(this);
        customapp = (ImageView) v.findViewById(R.id.custom);
        customapp.setOnClickListener(this);
        others = (ImageView) v.findViewById(R.id.others);
        others.setOnClickListener(this);
        connect = (ImageView) v.findViewById(R.id.connect);
        connect.setOnClickListener(this);
        start = (ImageView) v.findViewById(R.id.start);
        start.setOnClickListener(this);
        setting = (ImageView) v.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        // Scale the buttons from a 1080x1920 reference layout to the screen size
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*312/1080,getResources().getDisplayMetrics().heightPixels*312/1920);
        // For example, on a 720x1280 screen the width is 720*312/1080 = 208 and the height is
        // 1280*312/1920 = 208 pixels. Multiplying before dividing keeps integer precision. One
        // params object is shared by the seven category buttons.
        phone.setLayoutParams(params);
        edittxt.setLayoutParams(params);
        customapp.setLayoutParams(params);
        connect.setLayoutParams(params);
        navigation.setLayoutParams(params);
        others.setLayoutParams(params);
        search.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*919/1080,getResources().getDisplayMetrics().heightPixels*139/1920);
         // On the same 720x1280 screen the start button gets 720*919/1080 = 612 by 1280*139/1920 =
         // 92 pixels, with the fractions dropped.
         start.setLayoutParams(params1);
        layoutManager = new LinearLayoutManager(activity);
        // A status of 1 shows the stop icon at once; otherwise the start button keeps the
        // background its layout gives it.
        if (TALTAREL_VoiceService.status == 1) {

            TALTAREL_FragmentActions.setStartEnableBtn(activity, true);
        }
        return v;
    }
    private void init() { }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        // The static ImageViews are cleared unless a newer main screen has already set its own.
        if (getView() != null && getView().findViewById(R.id.start) == start) {
            btnMore = start = phone = edittxt = social = others = customapp = navigation = connect = setting = search = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the static button reference; onDestroyView has cleared the static ImageViews.
        button=null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone:
                // Set before the transaction so the new fragment's onCreateView reads this title
                // and shows it with an "s" added.
                TALTAREL_ApplicationSVA.titel="Phone/Sms Setting";
                // replace takes this menu out of R.id.main, and addToBackStack lets the list's
                // back button return to it. commitAllowingStateLoss commits even after the
                // activity has saved its state, at the risk of the change being lost if that state
                // is restored.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsContacts())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.edittxt:
                TALTAREL_ApplicationSVA.titel="EditText Setting";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsText())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.custom:
                TALTAREL_ApplicationSVA.titel="Application Setting";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsApp())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.nevigation:
                TALTAREL_ApplicationSVA.titel="Nevigation Setting";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsNavigation())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.others:
                TALTAREL_ApplicationSVA.titel="Other Setting";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsOthers())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.connect:
                TALTAREL_ApplicationSVA.titel="Connection Setting";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsConnectivity())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.search:
                TALTAREL_ApplicationSVA.titel="Search Setting";
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main, new TALTAREL_FragmentActionsSearch())
                        .addToBackStack("back").commitAllowingStateLoss();
                break;
            case R.id.setting:
                // Opens settings as a separate activity instead of a fragment in R.id.main.
                startActivity(new Intent(getActivity(), TALTAREL_ActivitySettingsWithActionBar.class));
                break;
            case R.id.start:
                // Status 0 sends the start action; any other value sends stop. The icon is not
                // changed here; setStartEnableBtn does that.
                if (TALTAREL_VoiceService.status == 0) {
                    sendImplicitBroadcast(getActivity(),
                            new Intent("com.cal_tech.smartvoiceassistant.startservice"));
                } else {
                    sendImplicitBroadcast(getActivity(),
                            new Intent("com.cal_tech.smartvoiceassistant.stopservice"));
                }
                break;
        }
    }

    /**
     * Turns an implicit broadcast into one explicit broadcast per matching receiver found by the
     * package manager. queryBroadcastReceivers lists receivers declared in manifests, so receivers
     * registered only at runtime are not reached, and with no match nothing is sent. Explicit
     * broadcasts are not subject to the newer Android limits on implicit broadcasts to manifest
     * receivers.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        PackageManager pm = ctxt.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            // Copies the original intent each time so the action and extras are kept and only the
            // component differs.
            Intent explicit = new Intent(i);
            ComponentName cn = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }
    /**
     * true shows the stop drawable and false the start drawable. The context is only checked for
     * null; nothing happens when no menu view currently holds the start button.
     */
    public static void setStartEnableBtn(Context context, boolean enable) {
        if (start == null || context == null) {
            return;
        }
        if (enable) {
            start.setBackgroundResource(R.drawable.stop);
        } else {
            start.setBackgroundResource(R.drawable.start);
        }
    }

}
