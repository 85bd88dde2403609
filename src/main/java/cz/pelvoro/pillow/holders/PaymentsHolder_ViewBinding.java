/*
 * Binds the three year labels and the three TableRows of a PaymentsHolder, and clears them on
 * unbind. PaymentsHolder.bind and setRow rely on all six being set.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PaymentsHolder_ViewBinding implements Unbinder {
	private PaymentsHolder target;

	public PaymentsHolder_ViewBinding(PaymentsHolder target, View source) {
		this.target = target;

		// Each lookup fails when an id is missing or the view is of another class, so the holder
		// never receives null here.
		target.yearA = Utils.findRequiredViewAsType(source, R.id.year_a, "field 'yearA'", TextView.class);
		target.yearB = Utils.findRequiredViewAsType(source, R.id.year_b, "field 'yearB'", TextView.class);
		target.yearC = Utils.findRequiredViewAsType(source, R.id.year_c, "field 'yearC'", TextView.class);
		target.rowA = Utils.findRequiredViewAsType(source, R.id.row_a, "field 'rowA'", TableRow.class);
		target.rowB = Utils.findRequiredViewAsType(source, R.id.row_b, "field 'rowB'", TableRow.class);
		target.rowC = Utils.findRequiredViewAsType(source, R.id.row_c, "field 'rowC'", TableRow.class);
	}

	@Override
	public void unbind() {
		// Only one unbind is allowed per binding, because target is nulled first and a repeat call
		// throws. The holder's view field is left alone.
		PaymentsHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.yearA = null;
		target.yearB = null;
		target.yearC = null;
		target.rowA = null;
		target.rowB = null;
		target.rowC = null;
	}
}
