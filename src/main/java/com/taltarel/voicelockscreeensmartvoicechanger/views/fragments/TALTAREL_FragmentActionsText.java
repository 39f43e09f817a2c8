/*
 * Supplies the text-editing actions to the abstract actions fragment: deleting words or text,
 * clipboard copy and paste, and replacing spoken words with punctuation or symbols.
 * buildActionKeywordList builds the entries in display order, and buildNewAdapter wraps them in
 * the shared recycler adapter. Each label is read through the attached activity's resources, so
 * the list can only be built while the fragment is attached.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TALTAREL_FragmentActionsText extends TALTAREL_AbstractFragmentActions
{

	@Override
	protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(final List<TALTAREL_ObjectActionKeyword> actionKeywords,
																 final ActionsHandler actionListener)
	{
		// Built with the same null arguments and false flag as the social fragment, so both
		// screens differ only in their keyword lists.
		return new TALTAREL_CustomRecyclerViewActionsAdapter(actionKeywords,null,null,actionListener,false);
	}

	@Override
	protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList()
	{
		// A fresh list is made on each call, so changes to a returned list never reach a later
		// one.
		List<TALTAREL_ObjectActionKeyword> listResult = new ArrayList<>();

		// The ids are fixed strings that stay the same in every language, while labels come from
		// string resources and follow the device locale. These entries use the two-argument
		// constructor, so no type is given, unlike the PRO social entries.
		listResult.add(new TALTAREL_ObjectActionKeyword("deleteNote",getAttachedActivity().getResources().getString(R.string.layout_key_delete_one_word)));
		listResult.add(new TALTAREL_ObjectActionKeyword("deleteAllNote",getAttachedActivity().getResources().getString(R.string.layout_key_delete_text)));
		listResult.add(new TALTAREL_ObjectActionKeyword("deleteSinceNote",getAttachedActivity().getResources().getString(R.string.layout_key_delete_since_word)));
		listResult.add(new TALTAREL_ObjectActionKeyword("copyClipboardNote",getAttachedActivity().getResources().getString(R.string.layout_key_copy_clipboard)));
		listResult.add(new TALTAREL_ObjectActionKeyword("pasteClipboardNote",getAttachedActivity().getResources().getString(R.string.layout_key_paste_clipboard)));
		// From here on each id begins with "replace"; every one pairs with a string resource whose
		// name ends in "_paste".
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceComa",getAttachedActivity().getResources().getString(R.string.layout_key_coma_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceDot",getAttachedActivity().getResources().getString(R.string.layout_key_dot_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceEx",getAttachedActivity().getResources().getString(R.string.layout_key_exclamation_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceQuestion",getAttachedActivity().getResources().getString(R.string.layout_key_question_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceSmile",getAttachedActivity().getResources().getString(R.string.layout_key_smile_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceSad",getAttachedActivity().getResources().getString(R.string.layout_key_sad_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceKiss",getAttachedActivity().getResources().getString(R.string.layout_key_kiss_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceHastag",getAttachedActivity().getResources().getString(R.string.layout_key_has_paste)));
		listResult.add(new TALTAREL_ObjectActionKeyword("replaceAttherate",getAttachedActivity().getResources().getString(R.string.layout_key_at_paste)));

		// The list holds fourteen entries in the order they were added above.
		return listResult;
	}
}
