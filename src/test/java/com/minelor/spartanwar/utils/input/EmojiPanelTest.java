/*
 * Drives the emoji panel of a chat TextInput the way a user would: GameRun.open shows the input
 * from the game thread, and the emoji button toggles the panel. The helpers below read the page
 * dots, find a tab's pages, click grid cells and fake horizontal swipes. Each pick is checked
 * three ways: the markup and image span in the edit box, the engine calls recorded in
 * Recorder.ENGINE, and EmojiHistory. The recent list in EmojiHistory decides which tab opens first
 * next time.
 */
package com.minelor.spartanwar.utils.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.utils.history.EmojiHistory;
import com.minelor.spartanwar.utils.widget.ScrollLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Recorder;

/** J15: the emoji panel of chat inputs. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest extends GameRun {
	ViewGroup dots() {
		return (ViewGroup)activity.findViewById(R.id.viewGroup);
	}

	/**
	 * A dot counts as the current one when its drawable shares its ConstantState with the orange
	 * dot resource, meaning it was loaded from that same drawable.
	 */
	boolean orange(int dot) {
		return ((ImageView)dots().getChildAt(dot)).getDrawable().getConstantState()
			== activity.getDrawable(R.drawable.emoji_dot_orange).getConstantState();
	}

	ScrollLayout pages(int tab) {
		// Tabs are numbered from 1, and the leading 0 only shifts the ids so that tab n maps to
		// scroll_layout n.
		return (ScrollLayout)activity.findViewById(new int[] { 0, R.id.scroll_layout1, R.id.scroll_layout2,
			R.id.scroll_layout3, R.id.scroll_layout4, R.id.scroll_layout5, R.id.scroll_layout6 }[tab]);
	}

	void pick(int tab, int page, int cell) {
		GridView grid = (GridView)pages(tab).getChildAt(page);
		// Position and id are both the cell index, and the view is built by the grid's own
		// adapter, as a click handler would receive it.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
	}

	/**
	 * Sends DOWN at the first x, MOVE at each middle x and UP at the last, 20 ms apart on a fixed
	 * y of 20, so a call needs at least two xs to end the gesture.
	 */
	void swipe(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 20, 0));
		}
	}

	@Test
	public void chatInputPanelPagesPicksAndCloses() throws Exception {
		open("TextField", "", true);
		assertEquals(View.VISIBLE, TextInput.emojiButton.getVisibility());
		TextInput.emojiButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, TextInput.emojiLayout.getVisibility());
		// With no history yet, the panel opens on the second tab.
		assertEquals(R.id.emoji_bt02, ((RadioGroup)activity.findViewById(R.id.emojiRgp)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, pages(2).getVisibility());
		assertEquals(2, dots().getChildCount());
		assertTrue(orange(0));
		int w = pages(2).getWidth();
		assertTrue(w > 0);
		// Dragging from near the right edge to near the left edge moves to the second page, so the
		// current dot moves from 0 to 1.
		swipe(pages(2), w - 10, w / 2, 10, 10);
		assertTrue(orange(1));
		assertFalse(orange(0));

		Recorder.ENGINE.clear();
		// The first cell of the second page of tab 2 is scared, which is inserted as
		// [e]scared[/e]; 13 in the engine call is the length of that markup (3 + 6 + 4).
		pick(2, 1, 0);
		Spanned text = TextInput.editText.getText();
		assertEquals("[e]scared[/e]", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals(Arrays.asList("TextInput.jniChangeCharacter([e]scared[/e], 0, 13)", "TextInput.jniDidChange()"), inputCalls());
		assertEquals(Arrays.asList("scared"), EmojiHistory.getRecentEmojis());

		// A second click hides the panel and hands focus back to the edit box.
		TextInput.emojiButton.performClick();
		assertEquals(View.INVISIBLE, TextInput.emojiLayout.getVisibility());
		assertTrue(TextInput.editText.hasFocus());
	}

	@Test
	public void pagesOf21WithOneDotEach() throws Exception {
		open("TextField", "", true);
		TextInput.emojiButton.performClick();
		// Each row holds a tab button, the tab number, then one cell count per page, so tab.length
		// - 2 is the page count. Tab 3 has one page of 7, tab 1 (the recent list) has none while
		// history is empty, and tab 2 has pages of 21 and 4.
		int[][] tabs = { { R.id.emoji_bt03, 3, 7 }, { R.id.emoji_bt01, 1 }, { R.id.emoji_bt02, 2, 21, 4 } };
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			assertEquals(tab.length - 2, pages(tab[1]).getChildCount());
			assertEquals(tab.length - 2, dots().getChildCount());
			for (int page = 0; page < tab.length - 2; page++)
				assertEquals(tab[page + 2], ((GridView)pages(tab[1]).getChildAt(page)).getAdapter().getCount());
		}
		// These check the dots of the last tab clicked, tab 2, whose first page is current.
		assertTrue(orange(0));
		assertFalse(orange(1));
	}

	@Test
	public void deleteRemovesWholeTrailingEmojiOrOneCharacter() throws Exception {
		// The text ends in emoji markup, so one delete must remove all of [e]smile[/e].
		TextInput input = open("TextField", "ab[e]smile[/e]", true);
		View delete = activity.findViewById(R.id.emoji_delete_btn);
		Recorder.ENGINE.clear();
		delete.performClick();
		assertEquals("ab", input.getText());
		// The engine first gets a backspace at 0, 0 and then the whole remaining text with its
		// length, 2.
		assertEquals(Arrays.asList("TextInput.jniChangeCharacter(\b, 0, 0)", "TextInput.jniDidChange()",
			"TextInput.jniChangeCharacter(ab, 0, 2)", "TextInput.jniDidChange()"), inputCalls());
		// With no markup left at the end, the next delete removes a single character.
		delete.performClick();
		assertEquals("a", TextInput.editText.getText().toString());
		assertEquals("a", input.getText());
	}

	@Test
	public void historyKeepsEachEmojiOnceMostRecentFirstAcrossInputs() throws Exception {
		TextInput input = open("TextField", "", true);
		TextInput.emojiButton.performClick();
		pick(2, 0, 0);
		pick(2, 0, 1);
		// Picking grin again moves it to the front instead of adding a second entry.
		pick(2, 0, 0);
		assertEquals(Arrays.asList("grin", "smile"), EmojiHistory.getRecentEmojis());
		// hide runs on the game thread like any engine call, and it also closes the panel.
		engine(() -> { input.hide(); return null; });
		assertEquals(View.INVISIBLE, TextInput.emojiLayout.getVisibility());

		open("TextField", "", true);
		TextInput.emojiButton.performClick();
		// Once history holds emojis, the panel opens on tab 1, the recent list, with one page.
		assertEquals(R.id.emoji_bt01, ((RadioGroup)activity.findViewById(R.id.emojiRgp)).getCheckedRadioButtonId());
		assertEquals("grin", ((GridView)pages(1).getChildAt(0)).getAdapter().getItem(0));
		assertEquals(1, dots().getChildCount());
	}
}
