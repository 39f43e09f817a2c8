/*
 * Edits a dictated note held in an EditText: it appends recognised phrases, deletes the last word,
 * deletes back to a spoken word or clears the whole note, and copies to or pastes from the
 * clipboard. Spoken punctuation and symbol phrases are loaded once from the database as commands
 * and turned into characters by regex replacement before text is added. The capitalizeNext
 * container is shared with the caller: replacements and deletions set it when a sentence ends or
 * the note becomes empty, and addText consumes it to uppercase the first letter of the next
 * phrase.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;
import android.widget.ScrollView;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TALTAREL_EditTextUtils {
	
	private final ScrollView scrollView;
	private final EditText editText;
	/**
	 * Shared flag, set true after a sentence end or when the note becomes empty, and cleared once
	 * addText has capitalised a phrase.
	 */
	private final TALTAREL_ObjContainer<Boolean> capitalizeNext;

    private final TALTAREL_ObjectCommand comaCommand;
    private final TALTAREL_ObjectCommand dotCommand;
    private final TALTAREL_ObjectCommand exclamationCommand;
    private final TALTAREL_ObjectCommand questionCommand;
    private final TALTAREL_ObjectCommand smileCommand;
    private final TALTAREL_ObjectCommand sadCommand;
    private final TALTAREL_ObjectCommand kissCommand;
    private final TALTAREL_ObjectCommand hashtagCommand;
    private final TALTAREL_ObjectCommand atCommand;
    private final Context appContext;

    /**
     * Compiled case-insensitive patterns keyed by their regex source; the whitespace-prefixed and
     * bare forms of a phrase are separate entries.
     */
    private final Map<String,Pattern> patternCache = new HashMap<String, Pattern>();

	public TALTAREL_EditTextUtils(Context appContext, ScrollView scrollView, EditText editText, TALTAREL_ObjContainer<Boolean> capitalizeNext) {
		this.appContext = appContext;
		this.scrollView = scrollView;
		this.editText = editText;
		this.capitalizeNext = capitalizeNext;

        // The nine commands are read once and the handler is closed; replaceText checks each
        // command for null before use, so a null command only disables its own replacement.
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(appContext);
        comaCommand = dbHandler.getCommand("replaceComa");
        dotCommand = dbHandler.getCommand("replaceDot");
        exclamationCommand = dbHandler.getCommand("replaceEx");
        questionCommand = dbHandler.getCommand("replaceQuestion");
        smileCommand = dbHandler.getCommand("replaceSmile");
        sadCommand = dbHandler.getCommand("replaceSad");
        kissCommand = dbHandler.getCommand("replaceKiss");
        hashtagCommand = dbHandler.getCommand("replaceHastag");
        atCommand = dbHandler.getCommand("replaceAttherate");
        dbHandler.close();
	}

	public void addText(String text) {
		// An empty phrase changes nothing, so a pending capitalisation stays pending.
		if (!text.equals("")) {
			if (capitalizeNext.get()) {
				text = text.substring(0, 1).toUpperCase()
				+ text.substring(1, text.length());
				capitalizeNext.assign(false);
			}
			// Only the new phrase goes through replaceText. When appending, the separating space
			// is included so a whitespace-prefixed punctuation pattern can remove it: with a dot
			// phrase of "period", appending "period" to "Hi" gives "Hi." rather than "Hi .".
			if (editText.getText().toString().equals("")) {
				editText.setText(replaceText(text));
				editText.setSelection(editText.getLayout().getLineEnd(editText.getLineCount() - 1));
			} else {
				editText.setText(editText.getText().toString() + replaceText(" " + text));
				editText.setSelection(editText.getLayout().getLineEnd(editText.getLineCount() - 1));
			}
			editText.post(new Runnable() {
				public void run() {
				}
			});
		}
	}

    private String replaceMatches(String text, String matchText, String replaceTo) {
        Log.d("TALTAREL_EditTextUtils", "Target: " + text + ", sentence: " + matchText + ", out: " + replaceTo);
        // Blank text, a blank phrase or a null replacement leaves the text unchanged.
        if (StringUtils.isBlank(text) || StringUtils.isBlank(matchText) || replaceTo == null) {
            return text;
        }
        try {
            Pattern pattern = patternCache.get(matchText);
            if (pattern == null) {
                // The phrase is used as a regular expression and matched ignoring case.
                pattern = Pattern.compile(matchText, Pattern.CASE_INSENSITIVE);
                patternCache.put(matchText, pattern);
            }
            Matcher matcher = pattern.matcher(text);
            text = matcher.replaceAll(replaceTo);
        } catch (Throwable throwable) {
            Log.e("TALTAREL_EditTextUtils", "Replace error occured", throwable);
            // If compiling or replacing throws, the phrase is replaced literally and
            // case-sensitively instead.
            text = text.replace(matchText, replaceTo);
        }
        return text;

    }

	public String replaceText(String text) {

        // Punctuation phrases are tried first with a leading whitespace, which removes the space
        // before them, then bare; the symbol phrases below are replaced bare only, so the space
        // before them stays.
        if (comaCommand != null) {
            text = replaceMatches(text, "\\s" + comaCommand.getSentence(), ",");
            text = replaceMatches(text, comaCommand.getSentence(), ",");
        }

        if (dotCommand != null) {
            text = replaceMatches(text, "\\s" + dotCommand.getSentence(), ".");
            text = replaceMatches(text, dotCommand.getSentence(), ".");
        }

        if (exclamationCommand != null) {
            text = replaceMatches(text, "\\s" + exclamationCommand.getSentence(), "!");
            text = replaceMatches(text, exclamationCommand.getSentence(), "!");
        }

        if (questionCommand != null) {
            text = replaceMatches(text, "\\s" + questionCommand.getSentence(), "?");
            text = replaceMatches(text, questionCommand.getSentence(), "?");
        }

        if (smileCommand != null) {
            text = replaceMatches(text, smileCommand.getSentence(), ":-)");
        }

        if (sadCommand != null) {
            text = replaceMatches(text, sadCommand.getSentence(), ":-(");
        }

        if (kissCommand != null) {
            text = replaceMatches(text, kissCommand.getSentence(), ":-*");
        }

        if (hashtagCommand != null) {
            text = replaceMatches(text, hashtagCommand.getSentence(), "#");
        }

        if (atCommand != null) {
            text = replaceMatches(text, atCommand.getSentence(), "@");
        }

		// A '.', '!' or '?' anywhere in the processed piece, including one that was already there,
		// sets the flag, so the next added phrase starts with a capital.
		if (text.contains(".") || text.contains("!") || text.contains("?")) {
			capitalizeNext.assign(true);
		}
		return text;
	}

	public void deleteWord() {
		String text = editText.getText().toString();
		if (text.length() != 0) {
			// One trailing space is dropped before the last word is removed.
			if (text.endsWith(" ")) {
				text = text.substring(0, text.length() - 1);
			}
			// For example, "Hello world " loses its trailing space, tempText becomes "Hello " and
			// the result is "Hello". If the text still ends in a space after one is dropped, only
			// that space is removed.
			if (text.length() != 0 && !text.endsWith(" ")) {
				String tempText = text.substring(0, text.lastIndexOf(' ') + 1);
				// The space before the removed word is dropped too; after a sentence end the next
				// word is capitalised. For example, "Hi. There" becomes "Hi.".
				if (tempText.endsWith(". ") || tempText.endsWith("? ")
						|| tempText.endsWith("! ")) { //capitalize after the end of a sentence
					text = tempText.substring(0, tempText.length() - 1);
					capitalizeNext.assign(true);
				} else if (tempText.endsWith(" ")) {
					tempText = tempText.substring(0, tempText.length() - 1);
					text = tempText;
				} else {
					// The text was a single word.
					text = tempText;
					capitalizeNext.assign(true);
				}
			}
			if (text.length() == 0) {
				capitalizeNext.assign(true);
			}
		}
		// The editor is rewritten even when the text was already empty, and the caret is moved to
		// the end.
		editText.setText(text);
		editText.setSelection(editText.getLayout().getLineEnd(editText.getLineCount() - 1));
		scrollView.post(new Runnable() {
			public void run() {
			}
		});
	}

	public void deleteAll() {
		editText.setText("");
		capitalizeNext.assign(true);
	}

	/**
	 * Method takes a single String with multiple words separated by spaces,
	 * removes everything in the EditText till it reaches the word that matches
	 * the one given. Assumes that there is no space in the beginning.
	 */
	public void deleteSinceWord(String word) {
		// The word must start a word of the note, either as given or with its first letter
		// uppercased; if neither occurs, the note is written back unchanged.
		String noteText = editText.getText().toString();
		// also handle the case when the word is capitalized
		String capWord = StringUtils.capitalize(word);

		// If we can't find the word at the start of a word of the note.. end
		if (noteText.length() == 0 || word.length() == 0 || !((" " + noteText).contains(" " + word) || (" " + noteText).contains(" " + capWord))) {
		} else {// get rid of everything till you see the word
			// Characters are trimmed from the end until the note ends with a space followed by the
			// word, so the last such occurrence is removed along with everything after it: "Buy
			// milk and eggs" with "milk" becomes "Buy". A match only at the very start of the note
			// has no space before it, so trimming empties the note.
			while (noteText.length() != 0 && !(noteText.endsWith(" " + word) || noteText.endsWith(" " + capWord))) {
				noteText = noteText.substring(0, noteText.length() - 1);
			}
			if (noteText.endsWith(" " + word) || noteText.endsWith(" " + capWord)) {
				noteText = noteText.substring(0, noteText.length() - word.length() - 1);
			}
			// capitalize if nothing is left or the text ends a sentence
			if (noteText.endsWith(".") || noteText.endsWith("!") || noteText.endsWith("?") || noteText.length() == 0) {
				capitalizeNext.assign(true);
			}
			Log.d("delete since", word);
		}

		editText.setText(noteText);
		editText.setSelection(editText.getLayout().getLineEnd(editText.getLineCount() - 1));
		scrollView.post(new Runnable() {
			public void run() {
			}
		});
	}

	public void copyToClipboard() {
		// Below Honeycomb the older text ClipboardManager is used; otherwise a plain-text ClipData
		// labelled "copyNote" is set as the primary clip.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			copyToClipboardLegacy();
		} else {
			copyToClipboardModern();
		}
	}

	private void copyToClipboardLegacy() {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setText(editText.getText().toString());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipboardModern() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		android.content.ClipData clip = android.content.ClipData.newPlainText("copyNote", editText.getText().toString());
		if (clipboard != null) {
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Pasted text goes through addText, so it gets the same spacing, capitalisation and phrase
	 * replacement as dictated text.
	 */
	public void pasteFromClipboard() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			pasteFromClipboardLegacy();
		} else {
			pasteFromClipboardModern();
		}
	}

	private void pasteFromClipboardLegacy() {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.getText() != null) {
			addText(clipboard.getText().toString());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void pasteFromClipboardModern() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.getText() != null) {
			addText(clipboard.getText().toString());
		}
	}
}
