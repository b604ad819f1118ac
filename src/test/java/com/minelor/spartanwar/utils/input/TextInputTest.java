/*
 * Exercises TextInput as the engine uses it. Each engine-side call runs on the game thread through
 * GameRun.engine, and view changes posted to the UI thread are flushed by idling the main looper.
 * Edits made in the Android edit box are checked both in the box and in the engine calls captured
 * by Recorder.ENGINE. ShadowTextInput.acceptEdits decides whether an edit is let through, so a
 * test that switches it off switches it back on before going further.
 */
package com.minelor.spartanwar.utils.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Recorder;
import standin.engine.ShadowTextInput;

/** J14: the engine drives TextInput from its game thread; edits reach the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest extends GameRun {
	@Test
	public void engineShowsTypesEditsAndEndsTextField() throws Exception {
		TextInput input = open("TextField", "hi", false);
		View box = TextInput.editText;
		assertEquals(View.VISIBLE, box.getVisibility());
		assertSame(activity.getGameLayout(), box.getParent());
		// A single-line TextField is one seventh of the screen height tall, truncated to int.
		assertEquals((int)(DeviceInfo.getScreenHeight() / 7.0F), box.getLayoutParams().height);
		assertEquals("hi", TextInput.editText.getText().toString());
		// Showing the input must report the start of editing to the engine.
		assertNotNull(Recorder.ENGINE.await("TextInput.jniBeginEditing", 0));

		Recorder.ENGINE.clear();
		TextInput.editText.append("!");
		// The engine is told the inserted text, its start offset 2 after hi, and its length 1,
		// followed by a change notice.
		assertEquals(Arrays.asList("TextInput.jniChangeCharacter(!, 2, 1)", "TextInput.jniDidChange()"), inputCalls());
		assertEquals("hi!", input.getText());
		ShadowTextInput.acceptEdits = false;
		// With edits refused, the appended ? is undone in the box and never reaches getText.
		TextInput.editText.append("?");
		assertEquals("hi!", TextInput.editText.getText().toString());
		assertEquals("hi!", input.getText());
		ShadowTextInput.acceptEdits = true;

		engine(() -> {
			// Position and size are in design units, and the layout params checked below are these
			// values multiplied by the width and height scales.
			input.setPos(10, 20);
			input.setSize(100, 50);
			input.setText("abc");
			// addText appends to the text just set, giving abcde.
			input.addText("de");
			input.setCursorPosition(2);
			TextInput.copyStr("copied");
			return null;
		});
		// The engine calls post their view changes to the UI thread, so the looper is idled before
		// those changes are read.
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)box.getLayoutParams();
		assertEquals((int)(10 * DeviceInfo.getWidthScale()), p.leftMargin);
		assertEquals((int)(20 * DeviceInfo.getHeightScale()), p.topMargin);
		assertEquals((int)(100 * DeviceInfo.getWidthScale()), p.width);
		assertEquals((int)(50 * DeviceInfo.getHeightScale()), p.height);
		assertEquals("abcde", TextInput.editText.getText().toString());
		assertEquals("abcde", input.getText());
		assertEquals(2, input.getCursorPosition());
		assertEquals("copied", ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		Recorder.ENGINE.clear();
		TextInput.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Pressing done on the IME ends editing and then reports the keyboard hidden, in that
		// order, and it also hides the box.
		assertEquals(Arrays.asList("TextInput.jniEndEditing()", "TextInput.jniNotifyKeyboardHidden()"), inputCalls());
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertFalse(TextInput.isShowing);
	}

	@Test
	public void secondInputStartsASecondLaterAndImeBackEndsIt() throws Exception {
		open("TextField", "first", false);
		// A second input created while one is showing takes over the shared box only after a
		// delay: at 900 ms the first text is still there, and by 1000 ms the second has replaced
		// it.
		TextInput second = engine(() -> new TextInput("second", "TextView", "Default", "second", 0, 0, 0, 0, true, 0, 0, 0, false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals("first", TextInput.editText.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("second", TextInput.editText.getText().toString());
		// A multi-line TextView is a quarter of the screen height, unlike the seventh used for
		// TextField.
		assertEquals((int)(DeviceInfo.getScreenHeight() * 0.25F), TextInput.editText.getLayoutParams().height);
		engine(() -> { second.show(); return null; });

		Recorder.ENGINE.clear();
		// Back is sent as a DOWN and UP pair before the IME sees it, and the pair ends editing
		// just as done did.
		activity.getGameLayout().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.getGameLayout().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("TextInput.jniEndEditing()", "TextInput.jniNotifyKeyboardHidden()"), inputCalls());
		assertEquals(View.INVISIBLE, TextInput.editText.getVisibility());
	}

	@Test
	public void inputTypesMapToAndroid() throws Exception {
		// Pairs of engine keyboard type and the Android input type it must give; Default,
		// ASCIICapable, NamePhonePad and a null type all give plain text.
		Object[][] map = {
			{ "Default", InputType.TYPE_CLASS_TEXT }, { "ASCIICapable", InputType.TYPE_CLASS_TEXT },
			{ "NamePhonePad", InputType.TYPE_CLASS_TEXT }, { null, InputType.TYPE_CLASS_TEXT },
			{ "NumbersAndPunctuation", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL },
			{ "URL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI },
			{ "NumberPad", InputType.TYPE_CLASS_NUMBER }, { "PhonePad", InputType.TYPE_CLASS_PHONE },
			{ "EmailAddress", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS },
			{ "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD } };
		for (Object[] m : map) {
			for (String type : new String[] { "TextField", "TextView" }) {
				engine(() -> new TextInput("t", type, (String)m[0], "", 0, 0, 0, 0, true, 0, 0, 0, false));
				// The new input's type is applied on the UI thread, so the looper is idled before
				// reading it.
				shadowOf(Looper.getMainLooper()).idle();
				// TextView adds the multi-line flag on top of the mapped type, while TextField
				// adds nothing.
				int multiLine = type.equals("TextView") ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0;
				assertEquals(m[0] + " " + type, (int)m[1] | multiLine, TextInput.editText.getInputType());
			}
		}
	}

	@Test
	public void maxLengthCountsCharactersNotBytes() throws Exception {
		TextInput input = open("TextField", "", false);
		engine(() -> { input.setMaxLength(3); return null; });
		TextInput.editText.append("ab");
		// é is one char but two bytes in UTF-8, and it still fits because the limit of 3 counts
		// chars.
		TextInput.editText.append("\u00e9");
		assertEquals("ab\u00e9", input.getText());
		// A fourth char is refused, leaving both the box and the engine text at three chars.
		TextInput.editText.append("c");
		assertEquals("ab\u00e9", TextInput.editText.getText().toString());
		assertEquals("ab\u00e9", input.getText());
	}
}
