/*
 * Looks up the list and the progress overlay that PersonalActivity needs and assigns them to its
 * fields. unbind clears both fields and throws if the bindings were already cleared. No listeners
 * are attached here.
 */
package cz.pelvoro.pillow.activities.user;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PersonalActivity_ViewBinding implements Unbinder {
	private PersonalActivity target;

	public PersonalActivity_ViewBinding(PersonalActivity target) {
		// Uses the window's decor view as the root, so setContentView must have run before
		// binding.
		this(target, target.getWindow().getDecorView());
	}

	public PersonalActivity_ViewBinding(PersonalActivity target, View source) {
		this.target = target;

		// Each lookup fails if the id is missing or the view has the wrong type.
		target.recycler = Utils.findRequiredViewAsType(source, R.id.personal_recycler, "field 'recycler'", RecyclerView.class);
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		PersonalActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recycler = null;
		target.progress = null;
	}
}
