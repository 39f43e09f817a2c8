/*
 * Feeds one RecyclerView with voice action keyword rows, then optionally a refresh row, then
 * either contact rows or app rows. getItemCount and getItemViewType split the positions into these
 * sections using the sizes of the lists given to the constructor. onCreateViewHolder inflates a
 * row and holder for each view type, and onBindViewHolder fills it, reading the stored sentences
 * for every bound row from TALTAREL_DbHandler. Every row click, long click, refresh tap and
 * premium tap goes to the ActionsHandler, with contact and app positions shifted back to indexes
 * in their own lists. When contacts is non-null, the apps list is ignored everywhere.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.adapters;

import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.fragments.TALTAREL_AbstractFragmentActions;

import java.util.List;

public class TALTAREL_CustomRecyclerViewActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keyword rows always come first, and this list must not be null, because every count, type
     * check and index offset reads its size.
     */
    private List<TALTAREL_ObjectActionKeyword> actionKeywords;
    /**
     * When non-null, the contact section follows the keyword rows and takes precedence over apps
     * in every count, type and bind.
     */
    private List<TALTAREL_ObjectContact> contacts;
    /**
     * Used only while contacts is null; its rows then follow the keyword rows in the same way.
     */
    private List<TALTAREL_ObjectApplication> apps;

    /**
     * Receives every row click and long click, the premium tap and the refresh tap, so it must be
     * set before any row can be tapped.
     */
    private TALTAREL_AbstractFragmentActions.ActionsHandler actionsHandler;
    /**
     * Adds one row right after the keywords, but only when a contact or app section exists; with
     * neither list, getItemCount counts keywords only.
     */
    private boolean showRefresh;

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int VIEW_TYPE_ACTIONS = 0;
    public static final int VIEW_TYPE_REFRESH = 1;
    public static final int VIEW_TYPE_CONTACTS = 2;
    public static final int VIEW_TYPE_APPS = 3;

    /**
     * The lists are kept as the same references, so changes made to them elsewhere show only after
     * the RecyclerView is told to rebind.
     */
    public TALTAREL_CustomRecyclerViewActionsAdapter(List<TALTAREL_ObjectActionKeyword> actionKeywords, List<TALTAREL_ObjectContact> contacts, List<TALTAREL_ObjectApplication> apps, TALTAREL_AbstractFragmentActions.ActionsHandler actionsHandler, boolean showRefresh){
        this.actionKeywords = actionKeywords;
        this.contacts = contacts;
        this.apps = apps;
        this.actionsHandler = actionsHandler;
        this.showRefresh = showRefresh;
    }

    @Override
    public int getItemCount() {
        // Counts keywords plus the active section, plus one for the refresh row. For example, 3
        // keywords, 5 contacts and showRefresh give 9 rows, and 8 without the refresh row.
        if(contacts != null)
        {
            return (showRefresh) ? actionKeywords.size() + contacts.size() + 1 : actionKeywords.size() + contacts.size();
        } else if(apps != null)
        {
            return (showRefresh) ? actionKeywords.size() + apps.size() + 1 : actionKeywords.size() + apps.size();
        } else
        {
            // With neither contacts nor apps, only keyword rows exist, and the refresh flag has no
            // effect.
            return actionKeywords.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the keyword count are keyword rows, the position equal to it is the
        // refresh row when shown, and later positions are contacts. With 3 keywords and the
        // refresh row, positions 0 to 2 are actions, 3 is refresh and 4 onward are contacts.
        if(contacts != null)
        {
            if(position < actionKeywords.size())
            {
                return VIEW_TYPE_ACTIONS;
            } else if(position != actionKeywords.size())
            {
                return VIEW_TYPE_CONTACTS;
            } else {
                if(showRefresh)
                {
                    return VIEW_TYPE_REFRESH;
                } else
                {
                    // Without the refresh row, the first contact sits directly at the keyword
                    // count.
                    return VIEW_TYPE_CONTACTS;
                }
            }
        } else if(apps != null) {
            // The app section uses the same split as contacts and is reached only when contacts is
            // null.
            if(position < actionKeywords.size())
            {
                return VIEW_TYPE_ACTIONS;
            } else if(position != actionKeywords.size())
            {
                return VIEW_TYPE_APPS;
            } else {
                if(showRefresh)
                {
                    return VIEW_TYPE_REFRESH;
                } else
                {
                    return VIEW_TYPE_APPS;
                }
            }
        } else
        {
            return VIEW_TYPE_ACTIONS;
        }
    }

    /**
     * Each view type maps to its own row layout and holder class, and that holder must match the
     * cast made for the same type in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Reads the dark theme flag from the default shared preferences for each newly created
        // row.
        boolean theme = PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getBoolean("pref_key_theme_dark", false);

        switch(viewType) {
            case VIEW_TYPE_ACTIONS:
                if(theme)
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_keyword, parent, false);
                }
                else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_keyword, parent, false);
                }

                return new ViewHolderActions(view);

            case VIEW_TYPE_REFRESH:
                if(theme)
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_refresh, parent, false);
                }
                else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_refresh, parent, false);
                }

                return new ViewHolderRefresh(view);

            case VIEW_TYPE_CONTACTS:
                if(theme)
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_contact, parent, false);
                }
                else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_contact, parent, false);
                }

                return new ViewHolderContacts(view);

            case VIEW_TYPE_APPS:
                if(theme)
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_app, parent, false);
                }
                else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taltarel_row_app, parent, false);
                }

                return new ViewHolderApps(view);
        }

        // Reached only for a view type outside the four constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position, so each cast below relies on getItemViewType
        // giving the same answer as when the holder was created.
        switch(getItemViewType(position)) {
                case VIEW_TYPE_ACTIONS:

                //Assign the values to the different UI elements of the in parameter ViewHolder
                final ViewHolderActions holderActions = (ViewHolderActions) holder;
                holderActions.titleActionTV.setText(actionKeywords.get(position).getTitle());
                // Commands answerCall and rejectCall get a red title; every other keyword title
                // ends up white, because the later white colour replaces the grey one.
                if(actionKeywords.get(position).getCommand().equals("answerCall") || actionKeywords.get(position).getCommand().equals("rejectCall"))
                {
                    holderActions.titleActionTV.setTextColor(holderActions.view.getContext().getResources().getColor(R.color.material_red));
                } else {
                    holderActions.titleActionTV.setTextColor(holderActions.view.getContext().getResources().getColor(R.color.grey_light));
                    boolean theme = PreferenceManager.getDefaultSharedPreferences(holderActions.view.getContext()).getBoolean("pref_key_theme_dark", false);
                    if(theme)
                    {
                        holderActions.titleActionTV.setTextColor(holderActions.view.getContext().getResources().getColor(R.color.white));
                    }
                    else {
                        holderActions.titleActionTV.setTextColor(holderActions.view.getContext().getResources().getColor(R.color.white));
                    }
                }
                // A new database handler is opened for each bound keyword row and closed once its
                // sentences have been read.
                TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(holderActions.view.getContext());

                // The keyword's command string selects its stored sentences. No sentences shows
                // the empty label, and several are joined with commas, so "open" and "launch"
                // become "open, launch".
                List<TALTAREL_ObjectCommand> objectCommands = dbHandler.getCommands(actionKeywords.get(position).getCommand());
                if(objectCommands.isEmpty())
                {
                    holderActions.keywordActionTV.setText(holderActions.view.getContext().getResources().getString(R.string.layout_empty));
                }
                else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for(TALTAREL_ObjectCommand objectCommand : objectCommands)
                    {
                        // The separator is added only after something has been written, so the
                        // text never starts with a comma.
                        if (stringBuilder.length() != 0)
                            stringBuilder.append(", ");
                        stringBuilder.append(objectCommand.getSentence());
                    }

                    holderActions.keywordActionTV.setText(stringBuilder.toString());
                }
                dbHandler.close();

                // A FREE keyword hides its premium badge and passes its taps to the handler;
                // keywords outside this branch send taps to onPremiumClick instead.
                if(actionKeywords.get(position).getType() == TALTAREL_ObjectActionKeyword.Type.FREE || "".equals("pro"))
                {
                    holderActions.premiumIV.setVisibility(View.GONE);
                    // The listeners capture the position at bind time, so after the keyword list
                    // changes, the rows must be rebound before clicks report the right item.
                    holderActions.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //handle the click of a regular row the usual way
                            actionsHandler.onActionClick(actionKeywords.get(position), position);
                        }
                    });
                    holderActions.view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //handle the long click of a regular row the usual way
                            actionsHandler.onActionLongClick(actionKeywords.get(position), position);
                            // Returning true consumes the long press, so no ordinary click follows
                            // it.
                            return true;
                        }
                    });
                }
                else {
                    //handle the click of a premium row
                    holderActions.view.setOnClickListener(new PremiumClickListener());
                }
                break;

                case VIEW_TYPE_REFRESH:

                final ViewHolderRefresh holderRefresh = (ViewHolderRefresh) holder;
                // The refresh row's title names the section that follows it, with contacts taking
                // precedence, as in getItemCount.
                if (contacts != null) {
                    holderRefresh.titleTV.setText(holderRefresh.view.getContext().getString(R.string.layout_key_contacts));
                } else {
                    holderRefresh.titleTV.setText(holderRefresh.view.getContext().getString(R.string.layout_key_apps));
                }

                // Only the refresh button reacts to a tap, not the whole row.
                holderRefresh.refreshIB.setOnClickListener(new RefreshClickListener());
                break;

                case VIEW_TYPE_CONTACTS:

                final ViewHolderContacts holderContacts = (ViewHolderContacts) holder;
                dbHandler = new TALTAREL_DbHandler(holderContacts.view.getContext());

                // The contact index skips the action rows and the refresh row when it is shown. For
                // example, with 3 actions and the refresh row, position 4 maps to contacts.get(0).
                List<TALTAREL_ObjectContact> objectContacts = dbHandler.getContactsNo(contacts.get(position - actionKeywords.size() - (showRefresh ? 1 : 0)).getNumber());

                // No stored sentence, or a single one equal to "####", shows the empty label;
                // otherwise all the sentences are joined with commas.
                if(objectContacts.isEmpty())
                {
                    holderContacts.contactKeywordTV.setText(holderContacts.view.getContext().getResources().getString(R.string.layout_empty));
                }
                else if(objectContacts.size() == 1 && objectContacts.get(0).getSentence().equals("####"))
                {
                    holderContacts.contactKeywordTV.setText(holderContacts.view.getContext().getResources().getString(R.string.layout_empty));
                }
                else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for(TALTAREL_ObjectContact contact : objectContacts)
                    {
                        if (stringBuilder.length() != 0)
                            stringBuilder.append(", ");
                        stringBuilder.append(contact.getSentence());
                    }
                    holderContacts.contactKeywordTV.setText(stringBuilder.toString());
                }

                // The handler is closed before the listeners are set, since they do not use it.
                dbHandler.close();

                // The name and number come from the adapter's contact entry, not from the database
                // result.
                holderContacts.contactNameTV.setText(contacts.get(position - actionKeywords.size() - (showRefresh ? 1 : 0)).getName());
                holderContacts.contactNumberTV.setText(contacts.get(position - actionKeywords.size() - (showRefresh ? 1 : 0)).getNumber());

                holderContacts.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same offset as binding: subtract the action count and any
                        // refresh row.
                        int modified_position = position - actionKeywords.size() - (showRefresh ? 1 : 0);
                        actionsHandler.onContactClick(contacts.get(modified_position), modified_position);
                    }
                });
                holderContacts.view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int modified_position = position - actionKeywords.size() - (showRefresh ? 1 : 0);
                        actionsHandler.onContactLongClick(contacts.get(modified_position), modified_position);
                        return true;
                    }
                });
                break;

                case VIEW_TYPE_APPS:

                final ViewHolderApps holderApps = (ViewHolderApps) holder;

                // The app index uses the same offset as contacts. For example, with 2 actions and
                // the refresh row, position 3 maps to apps.get(0).
                holderApps.appNameTV.setText(apps.get(position - actionKeywords.size() - (showRefresh ? 1 : 0)).getName());

                holderApps.appIconIV.setImageDrawable(apps.get(position - actionKeywords.size() - (showRefresh ? 1 : 0)).getIcon());

                dbHandler = new TALTAREL_DbHandler(holderApps.view.getContext());

                // The app's stored sentences are looked up by its link and then shown under the
                // same empty and "####" rules as contacts.
                List<TALTAREL_ObjectApplication> objectApps = dbHandler.getApps(apps.get(position - actionKeywords.size() - (showRefresh ? 1 : 0)).getLink());

                if(objectApps.isEmpty())
                {
                    holderApps.appKeyWordTV.setText(holderApps.view.getContext().getResources().getString(R.string.layout_empty));
                }
                else if(objectApps.size() == 1 && objectApps.get(0).getSentence().equals("####"))
                {
                    holderApps.appKeyWordTV.setText(holderApps.view.getContext().getResources().getString(R.string.layout_empty));
                }
                else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for(TALTAREL_ObjectApplication application : objectApps)
                    {
                        if (stringBuilder.length() != 0)
                            stringBuilder.append(", ");
                        stringBuilder.append(application.getSentence());
                    }
                    holderApps.appKeyWordTV.setText(stringBuilder.toString());
                }

                dbHandler.close();

                // As with contacts, the click maps the bound position back to an index in apps
                // before calling the handler.
                holderApps.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int modified_position = position - actionKeywords.size() - (showRefresh ? 1 : 0);
                        actionsHandler.onAppClick(apps.get(modified_position), modified_position);
                    }
                });
                holderApps.view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int modified_position = position - actionKeywords.size() - (showRefresh ? 1 : 0);
                        actionsHandler.onAppLongClick(apps.get(modified_position), modified_position);
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * Holds the app row views. The ids must exist in taltarel_row_app, or setTypeface below fails
     * on null.
     */
    public static class ViewHolderApps extends RecyclerView.ViewHolder{
        public View view;
        public TextView appNameTV;
        public ImageView appIconIV;
        public TextView appKeyWordTV;

        public ViewHolderApps(View itemView) {
            super(itemView);

            view = itemView;

            appNameTV = (TextView) view.findViewById(R.id.name_app);
            appIconIV = (ImageView) view.findViewById(R.id.icon_app);
            appKeyWordTV = (TextView) view.findViewById(R.id.key_app);

            appNameTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
            appKeyWordTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
        }
    }

    /**
     * Holds a contact row's name, number and sentence views, which are found once per inflated row
     * and given the app's custom font.
     */
    public static class ViewHolderContacts extends RecyclerView.ViewHolder{
        public View view;
        public TextView contactNameTV;
        public TextView contactNumberTV;
        public TextView contactKeywordTV;

        public ViewHolderContacts(View itemView) {
            super(itemView);

            view = itemView;

            contactNameTV = (TextView) view.findViewById(R.id.name_contact);
            contactNumberTV = (TextView) view.findViewById(R.id.number_contact);
            contactKeywordTV = (TextView) view.findViewById(R.id.key_contact);

            contactNameTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
            contactNumberTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
            contactKeywordTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
        }
    }

    /**
     * Holds the refresh row's title and refresh button; only the title gets the custom font.
     */
    public static class ViewHolderRefresh extends RecyclerView.ViewHolder{
        public View view;
        public TextView titleTV;
        public ImageView refreshIB;

        public ViewHolderRefresh(View itemView) {
            super(itemView);

            view = itemView;

            titleTV = (TextView) view.findViewById(R.id.layout_key_title);
            refreshIB = (ImageView) view.findViewById(R.id.refresh_btn);

            titleTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
        }
    }

    /**
     * Holds a keyword row's title, sentence list and premium badge; the two text views get the
     * custom font.
     */
    public static class ViewHolderActions extends RecyclerView.ViewHolder{
        public View view;
        public TextView titleActionTV;
        public TextView keywordActionTV;
        public ImageView premiumIV;

        public ViewHolderActions(View itemView) {
            super(itemView);

            view = itemView;

            titleActionTV = (TextView) view.findViewById(R.id.row_keyword_title);
            keywordActionTV = (TextView) view.findViewById(R.id.row_keyword_keyword);
            premiumIV = (ImageView) view.findViewById(R.id.row_keyword_premium);

            titleActionTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
            keywordActionTV.setTypeface(TALTAREL_ApplicationSVA.custom_font);
        }
    }

    /**
     * An inner class rather than a static one, so it can reach this adapter's actionsHandler.
     */
    class PremiumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            actionsHandler.onPremiumClick();
        }
    }

    /**
     * Attached only to the refresh button of the refresh row.
     */
    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            actionsHandler.onRefreshClick();
        }
    }
}
