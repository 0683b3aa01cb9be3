/*
 * Opens the chat screen through ChatMessageActivity.jump, follows the started intent with
 * AppRun.follow, and switches the input area to the emoticon board with two taps on its toggle. It
 * then taps board cells picked by AppRun.find from their tag and click listener. An Integer 0 tag
 * marks the first emoticon cell, and the editor itself as tag marks the delete key.
 */
package com.zalrano.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.zalrano.AppRun;
import com.zalrano.activity.R;
import com.zalrano.emotion.input.SmileyParser;
import com.zalrano.util.Program;
import com.zalrano.view.message.ChatMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: a cell of the chat's emoticon board puts its code in the text, drawn as its picture (SmileyParser). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.class)
public class EmotionTest {

	@Test
	public void emoticonCellIsTypedAsItsPicture() {
		// A bare Activity only serves as the starting context jump needs; the chat screen is taken
		// from its started intent.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChatMessageActivity.jump(from, "42", "Ann", "", false);
		Activity chat = AppRun.follow(from);
		chat.findViewById(R.id.chatlog_emotion_keyboard_emotion_button).performClick(); // from the start: the keyboard
		chat.findViewById(R.id.chatlog_emotion_keyboard_emotion_button).performClick(); // then the board
		AppRun.idle(300);
		// Only views with a click listener count, so the match is the tappable cell, not some
		// other view carrying the same tag.
		AppRun.find(chat.findViewById(R.id.chatlog_emotion_component), v -> Integer.valueOf(0).equals(v.getTag()) && v.hasOnClickListeners())
				.performClick();
		EditText text = chat.findViewById(R.id.chatlog_text_editor);
		// The whole editor text must be one emoticon code, a key of SmileyParser's
		// code-to-resource map.
		assertTrue(SmileyParser.getInstance().getmSmileyToRes().containsKey(text.getText().toString()));
		// Exactly one ImageSpan covers the text, so the code is shown as its picture rather than
		// as characters.
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
	}

	/** The board's delete key takes one character off text that ends in ']' but holds no emoticon code. */
	@Test
	public void deleteKeyTakesOneCharacterOffPlainText() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ChatMessageActivity.jump(from, "42", "Ann", "", false);
		Activity chat = AppRun.follow(from);
		chat.findViewById(R.id.chatlog_emotion_keyboard_emotion_button).performClick();
		chat.findViewById(R.id.chatlog_emotion_keyboard_emotion_button).performClick();
		AppRun.idle(300);
		EditText text = chat.findViewById(R.id.chatlog_text_editor);
		text.setText("see you at 5 [or 6]");
		// The cursor goes to the end so the delete key acts on the last character.
		text.setSelection(text.length());
		AppRun.find(chat.findViewById(R.id.chatlog_emotion_component), v -> v.getTag() == text && v.hasOnClickListeners()).performClick();
		// The text ends in "]" but "[or 6]" is no emoticon code, so only the "]" goes, not
		// everything back to "[".
		assertEquals("see you at 5 [or 6", text.getText().toString());
	}
}
