/*
 * Connects a game engine's native text-input calls to one shared Android EditText, plus an
 * optional emoji panel for chat. Calls from the game thread, such as show, hide and setPos, post
 * work to the UI thread and then wait on a lock object until a flag such as ready or postDone
 * becomes true. The text watcher callbacks run on the UI thread, post each edit to the game thread
 * and wait until textChangeDone is set. The native side decides whether an edit stands:
 * onTextChanged reports it, then afterTextChanged either keeps it in currentText or rolls the box
 * back. The EditText, emoji views and dot indicators are static, so every instance shares them,
 * and init must run before any input is shown.
 */
package com.minelor.spartanwar.utils.input;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.chat.DpUtils;
import com.minelor.spartanwar.utils.chat.emoji.EmojiParser;
import com.minelor.spartanwar.utils.chat.emoji.EmojiResources;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.history.EmojiHistory;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.view.ImeBackKeyListener;
import com.minelor.spartanwar.utils.widget.PageChangeListener;
import com.minelor.spartanwar.utils.widget.ScrollLayout;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance is one game-side input field. Its text, key, focus and editor listeners are
 * attached to the shared EditText by show and removed again by releaseSelf.
 */
public class TextInput
  implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener, ImeBackKeyListener, PageChangeListener
{
  /**
   * Set by init and cleared by destroy; show, hide and the Done and back-key paths all use it.
   */
  public static InputMethodManager inputMethodManager = null;
  public static Timer timer = null;
  public static TimerTask timerTask = null;
  /**
   * Shared by every instance and created on the first setup. Its INVISIBLE state is what the
   * constructor checks to decide whether the box is free.
   */
  public static EditText editText = null;
  /**
   * One indicator per page of the current emoji tab, indexed by page number; the orange one marks
   * currentPage.
   */
  private static ImageView[] dotImages = null;
  private static ViewGroup dotContainer = null;
  /**
   * Index into dotImages of the orange dot; accept and updateDots keep it in range.
   */
  private static int currentPage = 0;
  static TabHost emojiTabHost = null;
  static RelativeLayout emojiLayout = null;
  /**
   * Recent emojis shown on the first tab; its size decides which tab opens first.
   */
  static ArrayList emojiList = null;
  static ScrollLayout emojiScroll1;
  static ScrollLayout emojiScroll2;
  private static ScrollLayout emojiScroll3;
  private static ScrollLayout emojiScroll4;
  private static ScrollLayout emojiScroll5;
  private static ScrollLayout emojiScroll6;
  private static Button deleteButton;
  public static Button emojiButton = null;
  private static ClipboardManager clipboard = null;
  /**
   * One listener shared by every emoji grid page across all tabs.
   */
  private AdapterView.OnItemClickListener itemClickListener = new EmojiItemClickListener(this
    );
  boolean resized;
  boolean editable;
  private boolean isTextView = false;
  private boolean unusedFlagB = false;
  /**
   * show waits on this instance's monitor until this becomes true.
   */
  volatile boolean ready = false;
  private String inputName = null;
  private int cursorPos = 0;
  /**
   * Released waits on the UI thread depend on the game-thread side setting this true. It is
   * volatile because it is written on one thread and polled on another.
   */
  volatile boolean textChangeDone = false;
  /**
   * Plays the same role as textChangeDone, for the UI-thread tasks that show, hide and setPos wait
   * on.
   */
  volatile boolean postDone = false;
  private volatile boolean releasing = false;
  /**
   * A value of zero or less means no limit, because handleAfterTextChanged checks the limit only
   * when it is positive.
   */
  private int maxLength = 0;
  /**
   * Text the native side last accepted. beforeTextChanged overwrites it with the pre-edit content,
   * so restoreText rolls back to it, and getText returns it to the game.
   */
  private volatile String currentText = "";
  /**
   * True only while restoreText rewrites the box, so the watcher callbacks that rewrite triggers
   * return early.
   */
  private boolean fromSelf = false;
  /**
   * Each wait and its notify must use the same lock field: syncLock for text changes, showLock for
   * show, releaseLock for hide and hideAndWait, and posLock for setPos.
   */
  String syncLock = "";
  volatile boolean canTextChange = false;
  String showLock = "";
  String releaseLock = "";
  String posLock = "";
  static boolean isChat = false;
  /**
   * Static because it describes the one shared box; the watcher and editor callbacks do nothing
   * while it is false.
   */
  public static boolean isShowing = false;

  /**
   * The constructor returns before setup has run. Callers therefore reach the box through show,
   * which waits for ready before doing anything else.
   */
  public TextInput(String inputName, String viewType, String keyboardType, String text, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean editable, int paramInt5, int paramInt6, int textColor, boolean chat)
  {
    this.resized = false;
    this.editable = true;
    this.ready = false;
    // An INVISIBLE shared EditText is free, so setup can run on the UI thread immediately.
    if ((editText == null) || (editText.getVisibility() == View.INVISIBLE))
    {
      CommonUtils.runOnUiThread(new ShowInputRunnable(this, inputName, viewType, keyboardType, text, paramInt1, paramInt2, paramInt3, paramInt4, editable, paramInt5, paramInt6, textColor, chat));
      return;
    }
    // A previous input is still visible: start this one a little later
    GameActivity.uiHandler.postDelayed(new StartInputRunnable(this, inputName, viewType, keyboardType, text, paramInt1, paramInt2, paramInt3, paramInt4, editable, paramInt5, paramInt6, textColor, chat), 1000L);
  }

  /**
   * Call this once before show, hide or copyStr, since they use the system services fetched here.
   * It also calls initJNI.
   */
  public static void init()
  {
    inputMethodManager = (InputMethodManager)GameActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    clipboard = (ClipboardManager)GameActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
    initJNI();
  }

  /**
   * Runs on the UI thread after onTextChanged has already reported the same edit to native code.
   * An edit that native code rejected, or one that exceeds maxLength, is replaced by the pre-edit
   * text.
   */
  private void handleAfterTextChanged(Editable content)
    throws InterruptedException
  {
    AppLog.logInfo("TextInput", "start nativeAfterTextChanged, canTextChange? " + this.canTextChange);
    if (!this.canTextChange)
    {
      restoreText(content);
      return;
    }
    // For example, with maxLength 10, typing an eleventh character makes the length 11 and
    // triggers a rollback. maxLength 0 skips this check.
    if ((this.maxLength > 0) && (utf8Length(content.toString()) > this.maxLength))
    {
      restoreText(content);
      return;
    }
    // The accepted text becomes the new rollback point before the game thread is told about it.
    this.currentText = editText.getText().toString();
    this.textChangeDone = false;
    CommonUtils.postToGameThread(new DidChangeRunnable(this));
    // Block until the game thread has handled the change
    synchronized (this.syncLock)
    {
      while (!this.textChangeDone)
        this.syncLock.wait();
    }
  }

  /**
   * Maps the engine's keyboard names to Android input types. For example, NumbersAndPunctuation
   * gives a decimal number pad and Password gives hidden text.
   */
  private void applyInputType(String keyboardType)
  {
    // Null, empty, ASCIICapable, NamePhonePad and unknown names all stay plain text.
    int inputType = InputType.TYPE_CLASS_TEXT;
    if ((keyboardType != null) && (keyboardType.length() >= 1) && (!keyboardType.equals("ASCIICapable")))
    {
      if (keyboardType.equals("NumbersAndPunctuation"))
        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
      else if (keyboardType.equals("URL"))
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
      else if (keyboardType.equals("NumberPad"))
        inputType = InputType.TYPE_CLASS_NUMBER;
      else if (keyboardType.equals("PhonePad"))
        inputType = InputType.TYPE_CLASS_PHONE;
      else if (!keyboardType.equals("NamePhonePad"))
      {
        if (keyboardType.equals("EmailAddress"))
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        else if (keyboardType.equals("Password"))
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
      }
    }
    // Text views accept multiple lines
    editText.setInputType(this.isTextView ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
  }

  /**
   * Clears canTextChange first, so the afterTextChanged call that follows rolls the edit back
   * unless canTextChange has become true by the time this wait ends.
   */
  private void notifyNativeTextChanged(String text, int start, int count)
    throws InterruptedException
  {
    AppLog.logInfo("TextInput", String.format("nativeOnTextChanged start, str: %s, length: %d, position: %d, range: %d", new Object[] { text, Integer.valueOf(text.length()), Integer.valueOf(start), Integer.valueOf(count) }));
    this.canTextChange = false;
    this.textChangeDone = false;
    CommonUtils.postToGameThread(new ChangeCharacterRunnable(this, text, start, count));
    synchronized (this.syncLock)
    {
      while (!this.textChangeDone)
        this.syncLock.wait();
    }
    AppLog.logInfo("TextInput", "finish nativeOnTextChanged, canTextChange? " + this.canTextChange);
  }

  /**
   * Runs on the UI thread. It builds the shared views once and, on every call, resets the box for
   * this input.
   */
  final void setup(String inputName, String viewType, String keyboardType, String text, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean editable, int paramInt5, int paramInt6, int textColor, boolean chat)
  {
    this.inputName = inputName;
    this.editable = editable;
    isChat = chat;
    if (viewType.equals("TextView"))
      this.isTextView = true;
    float screenHeight = DeviceInfo.getScreenHeight();
    // On a 1080-pixel-high screen this gives 270 for a TextView and 154 otherwise (0.14285715 ×
    // 1080 = 154.28, truncated).
    int boxHeight = (int)((this.isTextView ? 0.25F : 0.14285715F) * screenHeight);
    // Only the first input creates the box: full screen width, at the top left, hidden until
    // shown.
    if (editText == null)
    {
      editText = new EditText(GameActivity.instance);
      editText.setVisibility(View.INVISIBLE);
      editText.setPadding(2, 0, 2, 0);
      editText.setGravity(Gravity.TOP | Gravity.LEFT);
      RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidth(), boxHeight);
      editParams.leftMargin = 0;
      editParams.topMargin = 0;
      GameActivity.instance.getGameLayout().addView(editText, editParams);
      // IME_ACTION_DONE is the action onEditorAction waits for. IME_FLAG_NO_EXTRACT_UI stops the
      // keyboard from opening its full-screen editor.
      editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
      editText.setBackgroundResource(R.drawable.edit_text_shape);
      editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
    }
    else
    {
      // Later inputs reuse the box and change only its height.
      RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams)editText.getLayoutParams();
      editParams.height = boxHeight;
      editText.setLayoutParams(editParams);
    }
    if (chat)
    {
      EmojiHistory.load();
      // The emoji panel is built only once; later chat inputs just reload the history.
      if (emojiLayout == null)
      {
        View chatLayout = LayoutInflater.from(GameActivity.instance).inflate(R.layout.chat_layout, null);
        emojiLayout = (RelativeLayout)chatLayout.findViewById(R.id.emojiLayout);
        ((RelativeLayout)chatLayout.findViewById(R.id.mainLayout)).removeView(emojiLayout);
        RelativeLayout.LayoutParams emojiParams = (RelativeLayout.LayoutParams)emojiLayout.getLayoutParams();
        emojiParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        emojiLayout.setLayoutParams(emojiParams);
        GameActivity.instance.getGameLayout().addView(emojiLayout, emojiParams);
        // These activity lookups find the panel's children only because emojiLayout was added to
        // the game layout above, so this order must stay.
        dotContainer = (ViewGroup)GameActivity.instance.findViewById(R.id.viewGroup);
        emojiLayout.setVisibility(View.INVISIBLE);
        emojiScroll1 = (ScrollLayout)GameActivity.instance.findViewById(R.id.scroll_layout1);
        emojiScroll2 = (ScrollLayout)GameActivity.instance.findViewById(R.id.scroll_layout2);
        emojiScroll3 = (ScrollLayout)GameActivity.instance.findViewById(R.id.scroll_layout3);
        emojiScroll4 = (ScrollLayout)GameActivity.instance.findViewById(R.id.scroll_layout4);
        emojiScroll5 = (ScrollLayout)GameActivity.instance.findViewById(R.id.scroll_layout5);
        emojiScroll6 = (ScrollLayout)GameActivity.instance.findViewById(R.id.scroll_layout6);
        emojiScroll1.setScrollListener(this);
        emojiScroll2.setScrollListener(this);
        emojiScroll3.setScrollListener(this);
        emojiScroll4.setScrollListener(this);
        emojiScroll5.setScrollListener(this);
        emojiScroll6.setScrollListener(this);
        deleteButton = (Button)GameActivity.instance.findViewById(R.id.emoji_delete_btn);
        deleteButton.setOnClickListener(new BackspaceClickListener(this));
        setupEmojiTabs();
        emojiButton = new Button(GameActivity.instance);
        emojiButton.setVisibility(View.INVISIBLE);
        emojiButton.setBackgroundResource(R.drawable.emoji_face_bg);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(48.0D * DeviceInfo.getWidthScale()), (int)(48.0D * DeviceInfo.getWidthScale()));
        buttonParams.rightMargin = 0;
        // Placing the top margin at the box height puts the emoji button just below the text box.
        buttonParams.topMargin = boxHeight;
        emojiButton.setOnClickListener(new EmojiToggleClickListener(this));
        emojiButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GameActivity.instance.getGameLayout().addView(emojiButton, buttonParams);
      }
    }
    // The box stays disabled and without listeners until show. That is why setting the text here
    // reports nothing to native code.
    editText.setEnabled(false);
    // The displayed text has emoji codes turned into images, while currentText keeps the raw
    // string.
    editText.setText(EmojiParser.toSpannable(text, GameActivity.instance));
    this.currentText = text;
    applyInputType(keyboardType);
    applyTextColor(textColor);
  }

  /**
   * Builds one 7-column GridView page per 21 emojis, with one dot for each page, and hands the
   * page index to each adapter. It clears the dots even when the list is empty, unlike the array
   * overload.
   */
  void fillEmojiPages(ArrayList emojis, ScrollLayout scrollLayout)
  {
    dotContainer.removeAllViews();
    if ((emojis == null) || (emojis.size() == 0))
      return;
    // 21 emojis per page (3 rows of 7)
    int pageCount;
    // Integer division already truncates, so for example 42 emojis give 2 pages and 45 give 45/21
    // + 1 = 3.
    if (emojis.size() % 21 == 0)
      pageCount = (int)Math.ceil(emojis.size() / 21);
    else
      pageCount = (int)Math.ceil(1 + emojis.size() / 21);
    dotImages = new ImageView[pageCount];
    for (int j = 0; j < pageCount; j++)
    {
      ImageView localImageView = new ImageView(GameActivity.instance);
      localImageView.setLayoutParams(new RelativeLayout.LayoutParams(DpUtils.dpToPx(22.0F), DpUtils.dpToPx(7.0F)));
      dotImages[j] = localImageView;
      GridView localGridView = new GridView(GameActivity.instance);
      localGridView.setAdapter(new DpUtils(GameActivity.instance, emojis, j));
      localGridView.setNumColumns(7);
      // The transparent selector hides the press highlight.
      localGridView.setSelector(android.R.color.transparent);
      scrollLayout.addView(localGridView);
      localGridView.setVerticalSpacing(DpUtils.dpToPx(3.0F));
      localGridView.setHorizontalSpacing(DpUtils.dpToPx(23.0F));
      localGridView.setOnItemClickListener(this.itemClickListener);
      if (j == 0)
        dotImages[j].setImageResource(R.drawable.emoji_dot_orange);
      else
        dotImages[j].setImageResource(R.drawable.emoji_dot_blue);
      dotContainer.addView(dotImages[j]);
    }
  }

  /**
   * Does the same as the list version for fixed emoji tabs, but returns before clearing the dots,
   * so a null or empty array leaves the previous dots in place.
   */
  void fillEmojiPages(String[] emojis, ScrollLayout scrollLayout)
  {
    if ((emojis == null) || (emojis.length == 0))
      return;
    dotContainer.removeAllViews();
    int pageCount;
    if (emojis.length % 21 == 0)
      pageCount = (int)Math.ceil(emojis.length / 21);
    else
      pageCount = (int)Math.ceil(1 + emojis.length / 21);
    dotImages = new ImageView[pageCount];
    for (int j = 0; j < pageCount; j++)
    {
      ImageView localImageView = new ImageView(GameActivity.instance);
      localImageView.setLayoutParams(new RelativeLayout.LayoutParams(DpUtils.dpToPx(22.0F), DpUtils.dpToPx(7.0F)));
      dotImages[j] = localImageView;
      GridView localGridView = new GridView(GameActivity.instance);
      localGridView.setVerticalSpacing(DpUtils.dpToPx(3.0F));
      localGridView.setHorizontalSpacing(DpUtils.dpToPx(23.0F));
      localGridView.setAdapter(new DpUtils(GameActivity.instance, emojis, j));
      localGridView.setNumColumns(7);
      localGridView.setSelector(android.R.color.transparent);
      scrollLayout.addView(localGridView);
      localGridView.setOnItemClickListener(this.itemClickListener);
      if (j == 0)
        dotImages[j].setImageResource(R.drawable.emoji_dot_orange);
      else
        dotImages[j].setImageResource(R.drawable.emoji_dot_blue);
      dotContainer.addView(dotImages[j]);
    }
  }

  /**
   * Encodes to UTF-8, decodes back and returns the char count, not the byte count. "ab" gives 2,
   * and the exception path gives 0.
   */
  private int utf8Length(String text)
  {
    int length = 0;
    try
    {
      Charset localCharset = Charset.forName("UTF-8");
      length = localCharset.decode(ByteBuffer.wrap(text.getBytes("UTF-8"))).length();
    }
    catch (UnsupportedEncodingException e)
    {
      AppLog.logException("TextInput", e);
    }
    return length;
  }

  /**
   * A negative color leaves the box's default text color; any value of zero or more sets black.
   */
  private void applyTextColor(int color)
  {
    if (color >= 0)
      editText.setTextColor(Color.BLACK);
  }

  // Puts the last accepted text back without reporting it as a user change
  private void restoreText(Editable content)
  {
    // The clear and append below fire the watcher callbacks again, and fromSelf makes them return
    // without reporting anything.
    this.fromSelf = true;
    content.clear();
    content.append(this.currentText);
    this.fromSelf = false;
  }

  /**
   * Static teardown. The native release is posted to the game thread, and the box is removed, so
   * the next setup builds a new one and init must run again first.
   */
  public static void destroy()
  {
    CommonUtils.postToGameThread(new ReleaseJniRunnable());
    if (timerTask != null)
    {
      timerTask.cancel();
      timerTask = null;
    }
    if (timer != null)
    {
      timer.cancel();
      timer.purge();
      timer = null;
    }
    if (editText != null)
    {
      GameActivity.instance.getGameLayout().removeView(editText);
      editText = null;
    }
    inputMethodManager = null;
    clipboard = null;
  }

  /**
   * Rebuilds only the dots for a tab whose pages already exist, using raw 30×10 pixel sizes. A
   * count of 0 makes no dots and leaves currentPage unchanged.
   */
  final void updateDots(int count)
  {
    int pageCount;
    if (count % 21 == 0)
      pageCount = (int)Math.ceil(count / 21);
    else
      pageCount = (int)Math.ceil(1 + count / 21);
    dotContainer.removeAllViews();
    dotImages = new ImageView[pageCount];
    for (int j = 0; j < pageCount; j++)
    {
      ImageView localImageView = new ImageView(GameActivity.instance);
      localImageView.setLayoutParams(new RelativeLayout.LayoutParams(30, 10));
      dotImages[j] = localImageView;
      if (j == 0)
      {
        dotImages[j].setImageResource(R.drawable.emoji_dot_orange);
        currentPage = 0;
      }
      else
      {
        dotImages[j].setImageResource(R.drawable.emoji_dot_blue);
      }
      dotContainer.addView(dotImages[j]);
    }
  }

  /**
   * Needs init to have set clipboard.
   */
  public static void copyStr(String text)
  {
    clipboard.setText(text);
  }

  private static native void initJNI();

  /**
   * Called on the UI thread when Done or back is pressed. It posts the native end-of-editing to
   * the game thread, hides the box and waits for textChangeDone. An interrupt is logged and the
   * waiting continues.
   */
  private void hideAndWait()
  {
    clearImeBackListener();
    this.releasing = true;
    this.textChangeDone = false;
    CommonUtils.postToGameThread(new EndEditingRunnable(this));
    synchronized (this.releaseLock)
    {
      releaseSelf();
      while (!this.textChangeDone)
      {
        try
        {
          this.releaseLock.wait();
        }
        catch (InterruptedException e)
        {
          AppLog.logException("TextInput", e);
        }
      }
    }
  }

  /**
   * show calls this last, after isShowing is set, so edits made before then are not reported.
   */
  private void attachListeners()
  {
    editText.setOnFocusChangeListener(this);
    editText.setOnKeyListener(this);
    editText.setOnEditorActionListener(this);
    editText.addTextChangedListener(this);
  }

  private void clearImeBackListener()
  {
    GameActivity.instance.getGameLayout().setImeBackKeyListener(null);
  }

  /**
   * Removing the listeners stops later programmatic text changes from reaching native code. Making
   * the box INVISIBLE marks it free for the next constructor.
   */
  final void releaseSelf()
  {
    AppLog.logWarning("TextInput", String.format("%s releaseSelf", new Object[] { this.inputName }));
    isShowing = false;
    editText.clearFocus();
    editText.setEnabled(false);
    editText.setOnFocusChangeListener(null);
    editText.setOnKeyListener(null);
    editText.setOnEditorActionListener(null);
    editText.removeTextChangedListener(this);
    editText.setVisibility(View.INVISIBLE);
    if (emojiButton != null)
      emojiButton.setVisibility(View.INVISIBLE);
    AppLog.logVerbose("TextInput", String.format("releaseSelf ? emojiBg1 %s", new Object[] { Boolean.valueOf(emojiLayout == null) }));
    // Falls back to a lookup by id when the panel field was never set. If that also finds nothing,
    // the panel is left alone.
    if (emojiLayout == null)
      emojiLayout = (RelativeLayout)GameActivity.instance.findViewById(R.id.emojiLayout);
    AppLog.logVerbose("TextInput", String.format("releaseSelf ? emojiBg2 %s", new Object[] { Boolean.valueOf(emojiLayout == null) }));
    if (emojiLayout != null)
      emojiLayout.setVisibility(View.INVISIBLE);
  }

  /**
   * Registers the six emoji tabs. It opens tab 1 (recent emojis) if there are any, and otherwise
   * tab 2.
   */
  private void setupEmojiTabs()
  {
    emojiTabHost = (TabHost)GameActivity.instance.findViewById(R.id.tabhost);
    emojiTabHost.setup();
    emojiTabHost.addTab(emojiTabHost.newTabSpec("emoji_bt01").setIndicator("").setContent(emojiScroll1.getId()));
    emojiTabHost.addTab(emojiTabHost.newTabSpec("emoji_bt02").setIndicator("").setContent(R.id.scroll_layout2));
    emojiTabHost.addTab(emojiTabHost.newTabSpec("emoji_bt03").setIndicator("").setContent(R.id.scroll_layout3));
    emojiTabHost.addTab(emojiTabHost.newTabSpec("emoji_bt04").setIndicator("").setContent(R.id.scroll_layout4));
    emojiTabHost.addTab(emojiTabHost.newTabSpec("emoji_bt05").setIndicator("").setContent(R.id.scroll_layout5));
    emojiTabHost.addTab(emojiTabHost.newTabSpec("emoji_bt06").setIndicator("").setContent(R.id.scroll_layout6));
    loadEmojiList();
    if (emojiList.size() > 0)
    {
      emojiTabHost.setCurrentTabByTag("emoji_bt01");
      ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).check(R.id.emoji_bt01);
      ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).setOnCheckedChangeListener(this);
      // Pages are built lazily; a tab that already has children only gets its dots rebuilt.
      if (emojiScroll1.getChildCount() <= 0)
      {
        fillEmojiPages(emojiList, emojiScroll1);
        return;
      }
      updateDots(emojiList.size());
      return;
    }
    emojiTabHost.setCurrentTabByTag("emoji_bt02");
    ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).check(R.id.emoji_bt02);
    ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).setOnCheckedChangeListener(this);
    if (emojiScroll2.getChildCount() <= 0)
    {
      fillEmojiPages(EmojiResources.tab2Emojis, emojiScroll2);
      return;
    }
    updateDots(EmojiResources.tab2Emojis.length);
  }

  /**
   * emojiList ends up as exactly what EmojiHistory.getRecentEmojis returns.
   */
  final void loadEmojiList()
  {
    emojiList = null;
    emojiList = new ArrayList();
    emojiList = EmojiHistory.getRecentEmojis();
  }

  static native void releaseJNI();

  @Override
  public void accept(int page)
  {
    // Moves the orange dot from currentPage to page. Does nothing when there are no dots or
    // either index is past the end.
    if ((dotImages.length != 0) && (page < dotImages.length) && (currentPage < dotImages.length))
    {
      dotImages[currentPage].setImageResource(R.drawable.emoji_dot_blue);
      dotImages[page].setImageResource(R.drawable.emoji_dot_orange);
      currentPage = page;
    }
  }

  /**
   * currentText is updated at once on the caller's thread, so getText sees the appended text
   * before the UI thread shows it.
   */
  public void addText(String text)
  {
    this.currentText += text;
    AppLog.logVerbose("TextInput", String.format("addText: %s", new Object[] { text }));
    CommonUtils.runOnUiThread(new AppendTextRunnable(this, text));
  }

  /**
   * If the wait is interrupted, the exception is logged and the edit stays as typed.
   */
  public void afterTextChanged(Editable content)
  {
    AppLog.logWarning("TextInput", String.format("%s afterTextChanged, content: %s, isShowing? %s, isFromSelfReverse? %s", new Object[] { this.inputName, content, Boolean.valueOf(isShowing), Boolean.valueOf(this.fromSelf) }));
    if ((!isShowing) || (this.fromSelf))
      return;
    try
    {
      handleAfterTextChanged(content);
      return;
    }
    catch (InterruptedException e)
    {
      AppLog.logException("TextInput", e);
    }
  }

  /**
   * Closes the keyboard, then runs the same teardown as the Done action.
   */
  @Override
  public void onImeBackKey()
  {
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    hideAndWait();
  }

  /**
   * Saves the pre-edit content as the rollback point that restoreText uses if native code rejects
   * the edit.
   */
  public void beforeTextChanged(CharSequence content, int start, int count, int after)
  {
    AppLog.logWarning("TextInput", String.format("%s beforeTextChanged, content: %s, isShowing? %s, isFromSelfReverse? %s", new Object[] { this.inputName, content, Boolean.valueOf(isShowing), Boolean.valueOf(this.fromSelf) }));
    if ((!isShowing) || (this.fromSelf))
      return;
    this.currentText = content.toString();
  }

  /**
   * Reads the live selection from the box. getMCursorPosition instead returns the position
   * recorded by onTextChanged or setMCursorPosition.
   */
  public int getCursorPosition()
  {
    return editText.getSelectionStart();
  }

  public String getInputName()
  {
    return this.inputName;
  }

  public int getMCursorPosition()
  {
    AppLog.logInfo("TextInput", "getMCursorPosition: " + this.cursorPos);
    return this.cursorPos;
  }

  public String getText()
  {
    AppLog.logVerbose("TextInput", String.format("getText: %s", new Object[] { this.currentText }));
    return this.currentText;
  }

  /**
   * Called from the game thread. It waits for the UI-thread hide task to set postDone, then tells
   * native code that editing ended and the keyboard is hidden.
   */
  public void hide()
    throws InterruptedException
  {
    AppLog.logVerbose("TextInput", String.format("hide, mEditText == null? %s", new Object[] { Boolean.valueOf(editText == null) }));
    clearImeBackListener();
    this.releasing = true;
    this.postDone = false;
    GameActivity.uiHandler.post(new HideKeyboardRunnable(this));
    synchronized (this.releaseLock)
    {
      while (!this.postDone)
        this.releaseLock.wait();
      jniEndEditing();
      jniNotifyKeyboardHidden();
    }
  }

  public native void jniBeginEditing();

  public native boolean jniChangeCharacter(String paramString, int paramInt1, int paramInt2);

  public native void jniDidChange();

  public native void jniEndEditing();

  public native void jniNotifyKeyboardHidden();

  /**
   * Shows the tab that matches the checked radio button. The last case falls out of the switch
   * into the tab-6 code, and unknown ids return.
   */
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    switch (checkedId)
    {
    default:
      return;
    case R.id.emoji_bt01:
      emojiTabHost.setCurrentTabByTag("emoji_bt01");
      // As in setupEmojiTabs, each tab fills its pages the first time and only redraws its dots
      // after that.
      if (emojiScroll1.getChildCount() <= 0)
      {
        fillEmojiPages(emojiList, emojiScroll1);
        return;
      }
      updateDots(emojiList.size());
      return;
    case R.id.emoji_bt02:
      emojiTabHost.setCurrentTabByTag("emoji_bt02");
      if (emojiScroll2.getChildCount() <= 0)
      {
        fillEmojiPages(EmojiResources.tab2Emojis, emojiScroll2);
        return;
      }
      updateDots(EmojiResources.tab2Emojis.length);
      return;
    case R.id.emoji_bt03:
      emojiTabHost.setCurrentTabByTag("emoji_bt03");
      if (emojiScroll3.getChildCount() <= 0)
      {
        fillEmojiPages(EmojiResources.tab3Emojis, emojiScroll3);
        return;
      }
      updateDots(EmojiResources.tab3Emojis.length);
      return;
    case R.id.emoji_bt04:
      emojiTabHost.setCurrentTabByTag("emoji_bt04");
      if (emojiScroll4.getChildCount() <= 0)
      {
        fillEmojiPages(EmojiResources.tab4Emojis, emojiScroll4);
        return;
      }
      updateDots(EmojiResources.tab4Emojis.length);
      return;
    case R.id.emoji_bt05:
      emojiTabHost.setCurrentTabByTag("emoji_bt05");
      if (emojiScroll5.getChildCount() <= 0)
      {
        fillEmojiPages(EmojiResources.tab5Emojis, emojiScroll5);
        return;
      }
      updateDots(EmojiResources.tab5Emojis.length);
      return;
    case R.id.emoji_bt06:
    }
    emojiTabHost.setCurrentTabByTag("emoji_bt06");
    if (emojiScroll6.getChildCount() <= 0)
    {
      fillEmojiPages(EmojiResources.tab6Emojis, emojiScroll6);
      return;
    }
    updateDots(EmojiResources.tab6Emojis.length);
  }

  public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    if (isShowing)
    {
      AppLog.logWarning("TextInput", String.format("%s onEditorAction, actionId: %d", new Object[] { this.inputName, Integer.valueOf(actionId) }));
      // Returning false below lets the EditText run its default handling as well.
      if (actionId == EditorInfo.IME_ACTION_DONE)
      {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        hideAndWait();
      }
    }
    return false;
  }

  public void onFocusChange(View view, boolean hasFocus)
  {
    AppLog.logWarning("TextInput", String.format("%s onFocusChange, hasFocus: %s", new Object[] { this.inputName, Boolean.valueOf(hasFocus) }));
  }

  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    if (isShowing)
      AppLog.logWarning("TextInput", String.format("%s onKey, keyCode: %d", new Object[] { this.inputName, Integer.valueOf(keyCode) }));
    return false;
  }

  /**
   * Runs between beforeTextChanged and afterTextChanged, so the native decision made here is ready
   * when afterTextChanged checks canTextChange.
   */
  public void onTextChanged(CharSequence content, int start, int before, int count)
  {
    AppLog.logWarning("TextInput", String.format("%s onTextChanged, content: %s, start: %d, before: %d, count: %d, isShowing? %s, isFromSelfReverse? %s", new Object[] { this.inputName, content, Integer.valueOf(start), Integer.valueOf(before), Integer.valueOf(count), Boolean.valueOf(isShowing), Boolean.valueOf(this.fromSelf) }));
    if ((!isShowing) || (this.fromSelf))
      return;
    // Records the start of the change as the cursor position the game reads back.
    this.cursorPos = start;
    // A deletion is reported to native code as a backspace
    String text = "\b";
    // For an insert, text runs from the change start to the end, not just the new chars. Typing X
    // at index 1 in "abc" sends "Xbc" with count 1.
    if (count != 0)
      text = content.toString().substring(start);
    try
    {
      notifyNativeTextChanged(text, start, count);
      return;
    }
    catch (InterruptedException e)
    {
      AppLog.logException("TextInput", e);
    }
  }

  /**
   * Only logs; the real teardown happens in hide, hideAndWait and releaseSelf.
   */
  public void release()
  {
    AppLog.logWarning("TextInput", String.format("%s release", new Object[] { this.inputName }));
  }

  public void setAlign(String align)
  {
    AppLog.logVerbose("TextInput", String.format("setAlign: %s", new Object[] { align }));
    CommonUtils.runOnUiThread(new NoOpRunnable(this));
  }

  public void setCursorPosition(int position)
  {
    AppLog.logVerbose("TextInput", String.format("setCursorPosition: %d", new Object[] { Integer.valueOf(position) }));
    // Does nothing if destroy has removed the box.
    if (editText != null)
      CommonUtils.runOnUiThread(new SetSelectionRunnable(this, position));
  }

  public void setMCursorPosition(int position)
  {
    this.cursorPos = position;
  }

  public void setMaxLength(int maxLength)
  {
    this.maxLength = maxLength;
  }

  /**
   * Scales design coordinates to the screen, e.g. x 100 with a width scale of 1.5 gives 150.
   * Unlike setSize, it waits until the UI thread sets postDone.
   */
  public void setPos(int x, int y)
  {
    int left = (int)(x * DeviceInfo.getWidthScale());
    int top = (int)(y * DeviceInfo.getHeightScale());
    this.postDone = false;
    CommonUtils.runOnUiThread(new MoveInputRunnable(this, left, top));
    synchronized (this.posLock)
    {
      while (!this.postDone)
      {
        try
        {
          this.posLock.wait();
        }
        catch (InterruptedException e)
        {
          AppLog.logException("TextInput", e);
        }
      }
    }
  }

  /**
   * Posts the resize without waiting, and does nothing if there is no box.
   */
  public void setSize(int width, int height)
  {
    if (editText == null)
      return;
    int newWidth = (int)(width * DeviceInfo.getWidthScale());
    int newHeight = (int)(height * DeviceInfo.getHeightScale());
    AppLog.logVerbose("TextInput", String.format("setSize, w %d, h %d, newW %d, newH %d", new Object[] { Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(newWidth), Integer.valueOf(newHeight) }));
    CommonUtils.runOnUiThread(new ResizeInputRunnable(this, newWidth, newHeight));
  }

  public void setText(String text)
  {
    AppLog.logVerbose("TextInput", String.format("setText: %s", new Object[] { text }));
    // The field is set at once on the caller's thread, and the box follows on the UI thread.
    this.currentText = text;
    CommonUtils.runOnUiThread(new SetTextRunnable(this, text));
  }

  /**
   * Called from the game thread; it waits first for setup, then for the UI-thread focus task.
   * After that it marks the box showing, takes the back key, opens the keyboard and starts native
   * editing. Listeners come last, so text set during focusing is not reported.
   */
  public void show()
    throws InterruptedException
  {
    AppLog.logVerbose("TextInput", String.format("show, mEditText == null? %s", new Object[] { Boolean.valueOf(editText == null) }));
    // Wait until the UI thread has finished setting up this input
    synchronized (this)
    {
      while (!this.ready)
        wait();
    }
    // Clearing releasing and postDone before the post makes sure the wait below ends only on this
    // show's own task.
    this.releasing = false;
    this.postDone = false;
    GameActivity.uiHandler.post(new FocusInputRunnable(this));
    synchronized (this.showLock)
    {
      while (!this.postDone)
        this.showLock.wait();
    }
    isShowing = true;
    GameActivity.instance.getGameLayout().setImeBackKeyListener(this);
    inputMethodManager.showSoftInput(editText, 0);
    jniBeginEditing();
    attachListeners();
  }
}
