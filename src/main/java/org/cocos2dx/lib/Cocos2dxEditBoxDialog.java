/*
 * Shows a title and an EditText whose input type, keyboard action key and length limit come from
 * the numeric codes passed in. The codes index the three static tables. onCreate combines a mode
 * with an optional flag. When the keyboard action fires, the text goes to the native callback and
 * the dialog closes.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入框对话框: 输入完成后把文字交给游戏
 */
public class Cocos2dxEditBoxDialog extends Dialog {

	// 按cocos2d-x的编号: 输入模式 any, email, numeric, phone, url, decimal, single line
	private static final int[] INPUT_MODES = {
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
		InputType.TYPE_CLASS_PHONE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
		InputType.TYPE_CLASS_TEXT };
	// 输入标志 password, sensitive, initial caps word, initial caps sentence, all caps
	private static final int[] INPUT_FLAGS = {
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
		InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
		InputType.TYPE_TEXT_FLAG_CAP_WORDS,
		InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
		InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
	// 返回键 default, done, send, search, go
	private static final int[] RETURN_TYPES = {
		EditorInfo.IME_NULL, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
		EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };

	private final String mTitle;
	private final String mContent;
	private final int mInputMode;
	private final int mInputFlag;
	private final int mReturnType;
	/**
	 * Zero or less means no length limit is applied.
	 */
	private final int mMaxLength;

	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		super(context);
		mTitle = title;
		mContent = content;
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(getContext());
		title.setText(mTitle);
		layout.addView(title);

		final EditText input = new EditText(getContext());
		input.setText(mContent);
		if (mMaxLength > 0) {
			// The filter also applies to text set later, so input longer than the limit is cut to
			// mMaxLength characters.
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}
		// A mode code outside 0–6 falls back to entry 0, multi-line text; e.g. mode 6 with flag 2
		// gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS.
		int int_type = pick(INPUT_MODES, mInputMode);
		// The flag is ORed in only when in range; unlike mode and return type there is no
		// fallback, so an out-of-range flag adds nothing.
		if (mInputFlag >= 0 && mInputFlag < INPUT_FLAGS.length) {
			int_type |= INPUT_FLAGS[mInputFlag];
		}
		input.setInputType(int_type);
		// Return type 1 gives IME_ACTION_DONE; an out-of-range code gives IME_NULL through pick.
		input.setImeOptions(pick(RETURN_TYPES, mReturnType));
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
				// Any editor action sends the text, not only the configured key; e.g. "player1234"
				// with a limit of 8 arrives as "player12".
				Cocos2dxHelper.nativeeditboxcallback(input.getText().toString());
				dismiss();
				// Returning true marks the action as handled.
				return true;
			}
		});
		layout.addView(input);
		setContentView(layout);
	}

	private static int pick(int[] values, int index) {
		// Bounds-checked lookup that returns the table's first entry for any index outside it.
		return index >= 0 && index < values.length ? values[index] : values[0];
	}
}
