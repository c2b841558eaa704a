/*
 * Builds a message dialog in code. The setters store the title, content, button count, labels,
 * listeners and size ratios. onCreate lays these out vertically with a row of buttons and sizes
 * the window against the screen. The setters must run before the dialog is first created, since
 * onCreate reads the fields only then.
 */
package cn.pelvovex.ui.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 消息对话框: 标题, 内容和btnNum个按钮, 第i个按钮调用第i个回调
 */
public class BPMessageDialog extends Dialog {

	private String mTitle = "";
	private String mContent = "";
	/**
	 * The button count comes from this field alone, not from how many labels or listeners were
	 * given.
	 */
	private int mBtnNum = 1;
	private float mTitleTextSize = 18.0f;
	private float mWidthScale = 1.0f;
	private float mHeightScale = 1.0f;
	private String[] mBtnTexts = {};
	private OnBtnClickListener[] mListeners = {};

	public BPMessageDialog(Context context) {
		super(context);
	}

	public void title(String title) {
		mTitle = title;
	}

	public void content(String content) {
		mContent = content;
	}

	// 样式: 这里只有一种外观
	public void style(int style) {
	}

	public void btnNum(int num) {
		mBtnNum = num;
	}

	public void titleTextSize(float size) {
		mTitleTextSize = size;
	}

	// 窗口宽高占屏幕的比例
	public void widthScale(float scale) {
		mWidthScale = scale;
	}

	public void heightScale(float scale) {
		mHeightScale = scale;
	}

	public void btnText(String... texts) {
		mBtnTexts = texts;
	}

	public void setOnBtnClickListener(OnBtnClickListener... listeners) {
		mListeners = listeners;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView title = new TextView(getContext());
		title.setText(mTitle);
		title.setTextSize(mTitleTextSize);
		layout.addView(title);

		TextView content = new TextView(getContext());
		content.setText(mContent);
		layout.addView(content);

		LinearLayout buttons = new LinearLayout(getContext());
		// Labels and listeners pair with buttons by index: a button past the end of the label
		// array gets an empty label, and one past the listener array does nothing on click. E.g.
		// btnNum(2) with one label shows a blank second button.
		for (int i = 0; i < mBtnNum; i++) {
			final int index = i;
			Button button = new Button(getContext());
			button.setText(i < mBtnTexts.length ? mBtnTexts[i] : "");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (index < mListeners.length) {
						// The click does not dismiss the dialog; a listener must call dismiss
						// itself if needed.
						mListeners[index].onBtnClick();
					}
				}
			});
			buttons.addView(button);
		}
		layout.addView(buttons);
		setContentView(layout);

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Window size in pixels is screen size times scale, truncated; e.g. a width of 1080 at 0.8
		// gives 864.
		getWindow().setLayout((int) (metrics.widthPixels * mWidthScale), (int) (metrics.heightPixels * mHeightScale));
	}
}
