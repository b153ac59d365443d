/*
 * Keeps at most one registered compound button checked. When a button becomes checked, the
 * previously tracked one is unchecked with the updating flag set, then the new button is tracked.
 * Every change not made under that flag is passed on to the optional user listener.
 */
package app.anim;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class SingleChoiceGroup {
	private CompoundButton checked;
	private OnCheckedChangeListener userListener;
	private boolean updating;
	private final OnCheckedChangeListener internalListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			// Skips the callback fired by setCheckedSilently, so neither tracking nor the user
			// listener sees it.
			if (updating)
				return;

			if (checked) {
				if (SingleChoiceGroup.this.checked != button && SingleChoiceGroup.this.checked != null)
					setCheckedSilently(SingleChoiceGroup.this.checked, false);
				SingleChoiceGroup.this.checked = button;
			}

			if (userListener != null)
				userListener.onCheckedChanged(button, checked);
		}
	};

	public SingleChoiceGroup() {
		checked = null;
		updating = false;
	}

	private void setCheckedSilently(CompoundButton button, boolean checked) {
		// The flag wraps setChecked so that the listener callback fired during it is ignored.
		updating = true;
		button.setChecked(checked);
		updating = false;
	}

	public void register(CompoundButton button) {
		button.setOnCheckedChangeListener(internalListener);
		// An already-checked button is unchecked if another is tracked; otherwise it becomes the
		// tracked one.
		if (checked != button && checked != null && button.isChecked())
			setCheckedSilently(button, false);
		else if (checked == null && button.isChecked())
			checked = button;
	}

	public CompoundButton getChecked() {
		return checked;
	}

	public void setChangeListener(OnCheckedChangeListener listener) {
		userListener = listener;
	}
}
