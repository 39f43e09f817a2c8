/*
 * Shows one row per category, with its icon and title, and opens that category's fragment when the
 * row is tapped. onBindViewHolder fills each row from layoutActions and, in the dark theme,
 * recolours the icon background; openFragment swaps the chosen fragment into the main container of
 * the hosting TALTAREL_ActivityMain.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.adapters;

import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectLayoutAction;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;

import java.util.ArrayList;

public class TALTAREL_CustomRecyclerViewCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; each entry supplies an icon resource id, a title and the fragment to
     * open for it.
     */
    private ArrayList<TALTAREL_ObjectLayoutAction> layoutActions;
    /**
     * Needed for its support fragment manager when a row is tapped.
     */
    private TALTAREL_ActivityMain activity;

    public TALTAREL_CustomRecyclerViewCategoriesAdapter(TALTAREL_ActivityMain activity, ArrayList<TALTAREL_ObjectLayoutAction> layoutActions){
        this.layoutActions = layoutActions;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return layoutActions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        boolean theme = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getBoolean("pref_key_theme_dark", false);
        if(theme)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_action, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_action, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Assign the values to the different UI elements of the in parameter ViewHolder
        final ViewHolder h = (ViewHolder) holder;

        // getIcon returns a drawable resource id, which is resolved against the row's context.
        h.iconIV.setImageDrawable(h.view.getContext().getResources().getDrawable(layoutActions.get(position).getIcon()));
        // The icon's background in taltarel_row_action must be a GradientDrawable, or this cast
        // throws.
        GradientDrawable drawable = (GradientDrawable) h.iconIV.getBackground();

        boolean theme = PreferenceManager.getDefaultSharedPreferences(h.view.getContext()).getBoolean("pref_key_theme_dark", false);
        // In the dark theme, the background is filled with grey_light; otherwise it is left as it
        // is.
        if(theme)
        {
            drawable.setColor(h.view.getContext().getResources().getColor(R.color.grey_light));
        }

        h.titleTV.setText(layoutActions.get(position).getTitle());

        // The click captures the bound position, so a changed list needs a rebind before taps open
        // the right category.
        h.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(position);
            }
        });
    }

    /**
     * Replaces whatever is in R.id.main and adds the step to the back stack, so Back returns to
     * the category list. commitAllowingStateLoss lets the commit go through even after the
     * activity state has been saved, at the cost of losing it on restore.
     */
    private void openFragment(int position) {
        //display the selected category as new fragment
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main, layoutActions.get(position).getFragment()).addToBackStack("back").commitAllowingStateLoss();
    }

    /**
     * Holds the icon and title views found in taltarel_row_action.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public ImageView iconIV;
        public TextView titleTV;

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            iconIV = (ImageView) view.findViewById(R.id.row_action_image);
            titleTV = (TextView) view.findViewById(R.id.row_action_name);
        }
    }
}
