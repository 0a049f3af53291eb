/*
 * An edit-text preference that stores its value as an int rather than a string.
 */
package zhan.android.aircable;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context) {
		super(context);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The default argument is ignored: with nothing saved this yields "-1", and a saved 2121
		// is shown as "2121".
		return String.valueOf(getPersistedInt(-1));
	}

	@Override
	protected boolean persistString(String value) {
		// Text that is not a decimal int, including empty text, is not persisted.
		try {
			// For example, "2121" is stored with persistInt(2121), and persistInt's result is
			// returned.
			return persistInt(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
