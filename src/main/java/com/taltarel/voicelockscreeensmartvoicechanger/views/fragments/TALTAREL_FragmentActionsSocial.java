/*
 * Supplies the social-posting actions to the abstract actions fragment by overriding three of its
 * hooks: one builds the keyword list, one wraps that list in a recycler adapter, and one sets up
 * the inflated view. Each keyword pairs a fixed id with a label read through the attached
 * activity's resources, so the fragment must be attached when the list is built. init also wires a
 * manage-account button that opens the social login screen.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityLoginSocial;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TALTAREL_FragmentActionsSocial extends TALTAREL_AbstractFragmentActions
{

	@Override
	protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(final List<TALTAREL_ObjectActionKeyword> actionKeywords,
																 final ActionsHandler actionListener)
	{
		// Hands the keyword list and the action listener to the adapter unchanged, with the same
		// null arguments and false flag that the text-actions fragment uses.
		return new TALTAREL_CustomRecyclerViewActionsAdapter(actionKeywords,null,null,actionListener,false);
	}

	@Override
	protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList()
	{
		List<TALTAREL_ObjectActionKeyword> listResult = new ArrayList<>();

		// All three social entries are created with the PRO type. The plain-text entries in the
		// sibling fragment use the two-argument constructor instead.
		listResult.add(new TALTAREL_ObjectActionKeyword("social_note",getAttachedActivity().getResources().getString(R.string.layout_key_social_note), TALTAREL_ObjectActionKeyword.Type.PRO));
		listResult.add(new TALTAREL_ObjectActionKeyword("social_facebook_post",getAttachedActivity().getResources().getString(R.string.layout_key_facebook_post), TALTAREL_ObjectActionKeyword.Type.PRO));
		listResult.add(new TALTAREL_ObjectActionKeyword("social_twitter_post",getAttachedActivity().getResources().getString(R.string.layout_key_twitter_post),TALTAREL_ObjectActionKeyword.Type.PRO));
		
		return listResult;
	}

	@Override
	protected void init(ViewGroup viewParent)
	{
		Button mng_account_btn = (Button) viewParent.findViewById(R.id.manage_account_btn);
		// The listener keeps an explicit reference to this fragment, which it uses later to reach
		// the activity.
		mng_account_btn.setOnClickListener(new ManageAccountClickListener(this));

		if ("".equals(""))
		{
			mng_account_btn.setVisibility(View.GONE);
		}
		else
		{
			mng_account_btn.setVisibility(View.VISIBLE);
		}
	}

	class ManageAccountClickListener implements View.OnClickListener
	{
		/**
		 * Holds the fragment whose activity is used when the button is clicked.
		 */
		final TALTAREL_FragmentActionsSocial fragment;

		ManageAccountClickListener(TALTAREL_FragmentActionsSocial srcFragment)
		{
			this.fragment = srcFragment;
		}

		@Override
		public void onClick(View v)
		{
			// The attached activity is looked up at click time, not when the listener is built. It
			// serves as both the intent's context and the starter of the login activity.
			Intent intentSetting = new Intent(fragment.getAttachedActivity(), TALTAREL_ActivityLoginSocial.class);
			fragment.getAttachedActivity().startActivity(intentSetting);
		}
	}
}
