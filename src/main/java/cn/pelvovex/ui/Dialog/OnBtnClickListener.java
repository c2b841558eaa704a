/*
 * Single callback that BPMessageDialog runs for the button at this listener's index.
 */
package cn.pelvovex.ui.Dialog;

// 对话框按钮点击回调
public interface OnBtnClickListener {
	void onBtnClick();
}
