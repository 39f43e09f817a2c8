/*
 * Lists sentences, one text row each, and lets the user delete one by long pressing it. The long
 * press opens a yes/no dialog built by TALTAREL_ApplicationSVA; on yes, the sentence is removed
 * from the list given to the constructor, and the activity's refreshView is called to redraw.
 * Because the adapter keeps that same list, the removal changes the activity's data directly.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.adapters;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityCommandSettings;

import java.util.List;

public class TALTAREL_CustomRecyclerViewCommandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the activity, so removals made here are visible to it and change getItemCount.
     */
    private List<String> sentences;
    /**
     * Used both as the context for the dialog and to request a redraw after a deletion.
     */
    private TALTAREL_ActivityCommandSettings activity;

    public TALTAREL_CustomRecyclerViewCommandsAdapter(TALTAREL_ActivityCommandSettings activity, List<String> sentences){
        this.activity = activity;
        this.sentences = sentences;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Reads the dark theme flag from the default shared preferences for each newly created
        // row.
        boolean theme = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getBoolean("pref_key_theme_dark", false);

        if(theme)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_command_settings, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_command_settings, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.commandTV.setText(sentences.get(position));

        // Only a long press is handled here; this adapter sets no listener for a plain tap.
        viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //show sure dialog
                TALTAREL_ApplicationSVA.getAlertDialogBuilder(activity)
                        .setTitle(R.string.dialog_clear_sentence_title)
                        .setMessage(R.string.dialog_clear_sentence_msg)
                        .setNegativeButton(android.R.string.no,null)
                        .setPositiveButton(android.R.string.yes, new DeleteSentenceListener())
                        .show();

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }

             // A member of the anonymous listener, so it sees the bound position and the adapter's
             // list.
             class DeleteSentenceListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes by the position captured at bind time, so refreshView has to rebind
                    // the rows before another deletion can hit the right sentence.
                    sentences.remove(position);
                    activity.refreshView();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }

    /**
     * Holds the single sentence text view, shown in the app's custom font.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public TextView commandTV;

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            commandTV = (TextView) view.findViewById(R.id.row_command_text_view);

            commandTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
        }
    }
}
