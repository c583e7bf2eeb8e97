/*
 * Turns key presses from a ZMKeyboardView into edits on that view's targetEditText or into
 * keyboard mode changes. Codes from -1012 to -1000 trigger actions. Any other code is cast to one
 * character and inserted at the cursor, upper-cased for a–z while shift is on. Enter reaches the
 * activity as a down/up key event pair.
 */
package app.keyboard.listener;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dalvelix.pyrus.lib.ime.view.ZMKeyboardView;

public class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener{

	private Activity activity;
	private ZMKeyboardView keyboardView;

	public KeyboardActionHandler(Activity activity, ZMKeyboardView keyboardView) {
		this.activity = activity;
		this.keyboardView = keyboardView;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		switch (primaryCode) {
			// 回车
			case -1012: {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
				activity.dispatchKeyEvent(keyEvent);
				// The up event is a copy of the down event with only its action changed, so both
				// carry the same key code.
				activity.dispatchKeyEvent(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP));
				break;
			}
			// 删除光标前一个字符
			case -1011: {
				EditText targetEditText = keyboardView.targetEditText;
				Editable editable = targetEditText.getText();
				int selectionStart = targetEditText.getSelectionStart();
				// With the cursor at 5 this deletes 4..5. At 0, start stays 0 and delete(0, 0)
				// removes nothing. With a range selected, only the character before its start is
				// removed.
				int start = selectionStart > 0 ? selectionStart - 1 : 0;
				editable.delete(start, selectionStart);
				break;
			}
			case -1010: {
				keyboardView.toggleShift();
				break;
			}
			case -1002: {
				keyboardView.showNormalKeyboard();
				break;
			}
			case -1001: {
				keyboardView.showNumKeyboard();
				break;
			}
			case -1000: {
				keyboardView.showMoreKeyboard();
				break;
			}
			default: {
				int code = primaryCode;
				// Shift changes only codes 97..122 ('a'..'z'): 97 becomes 65 'A', while digits and
				// symbols pass through unchanged.
				if (keyboardView.isKeyboardShifted() && isLowercaseLetter(code))
					code = Character.toUpperCase(code);

				EditText targetEditText = keyboardView.targetEditText;
				targetEditText.getText().insert(targetEditText.getSelectionStart(), Character.toString((char) code));
			}
		}
	}

	@Override
	public void onText(CharSequence text) {
		EditText targetEditText = keyboardView.targetEditText;
		targetEditText.getText().insert(targetEditText.getSelectionStart(), text);
	}

	@Override
	public void swipeLeft() {}

	@Override
	public void swipeRight() {}

	@Override
	public void swipeUp() {}

	@Override
	public void swipeDown() {}

	@Override
	public void onPress(int primaryCode) {}

	@Override
	public void onRelease(int primaryCode) {}

	private boolean isLowercaseLetter(int code) {
		return code >= 97 && code <= 122;
	}
}
