/*
 * Connects HelpActivity to its layout: the constructor looks up each required view by id, stores
 * the needed ones in the activity's fields, and attaches click listeners that forward to the
 * activity's handler methods. Each view that gets a listener is also kept in one of the viewXXX
 * fields so that unbind can detach it later. unbind clears the activity's fields and listeners and
 * can succeed only once.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class HelpActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null while bound; unbind sets it to null, and that null is how a second unbind is
	 * detected.
	 */
	private HelpActivity target;

	/**
	 * Each of these fields holds one clickable view so that unbind can remove its listener; the
	 * activity never reads them.
	 */
	private View view7f090256;
	private View view7f090259;
	private View view7f090255;
	private View view7f090254;
	private View view7f090250;
	private View view7f09024f;
	private View view7f090252;

	public HelpActivity_ViewBinding(HelpActivity target) {
		// Uses the window's decor view as the root, so the whole activity layout is searched.
		this(target, target.getWindow().getDecorView());
	}

	public HelpActivity_ViewBinding(final HelpActivity target, View source) {
		this.target = target;

		// A missing view or a view of the wrong type fails here; the quoted text only names the
		// field in that failure message.
		target.image = Utils.findRequiredViewAsType(source, R.id.help_image, "field 'image'", ImageView.class);
		target.textDesc = Utils.findRequiredViewAsType(source, R.id.help_desc, "field 'textDesc'", TextView.class);
		View view;
		// A view that is both a field and a click target is looked up once and then cast, so the
		// field and the listener share one instance.
		view = Utils.findRequiredView(source, R.id.help_czechia, "field 'buttonCzechia' and method 'czechia'");
		target.buttonCzechia = Utils.castView(view, R.id.help_czechia, "field 'buttonCzechia'", TextView.class);
		view7f090256 = view;
		// The listener captures the final target, which is why unbind must remove it.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.czechia();
			}
		});
		view = Utils.findRequiredView(source, R.id.help_slovakia, "field 'buttonSlovakia' and method 'slovakia'");
		target.buttonSlovakia = Utils.castView(view, R.id.help_slovakia, "field 'buttonSlovakia'", TextView.class);
		view7f090259 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.slovakia();
			}
		});
		view = Utils.findRequiredView(source, R.id.help_assistance_call, "field 'callLayout' and method 'assistanceCall'");
		target.callLayout = Utils.castView(view, R.id.help_assistance_call, "field 'callLayout'", LinearLayout.class);
		view7f090250 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.assistanceCall();
			}
		});
		// callLine is bound as a plain View with no listener, so unbind only nulls it.
		target.callLine = Utils.findRequiredView(source, R.id.help_assistance_call_line, "field 'callLine'");
		view = Utils.findRequiredView(source, R.id.help_assistance_send, "field 'sendLayout' and method 'assistanceLocation'");
		target.sendLayout = Utils.castView(view, R.id.help_assistance_send, "field 'sendLayout'", LinearLayout.class);
		view7f090252 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.assistanceLocation();
			}
		});
		target.sendLine = Utils.findRequiredView(source, R.id.help_assistance_send_line, "field 'sendLine'");
		// help_crashinfo, help_call and help_about carry click handlers only, with no matching
		// activity field.
		view = Utils.findRequiredView(source, R.id.help_crashinfo, "method 'crashInfo'");
		view7f090255 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.crashInfo();
			}
		});
		view = Utils.findRequiredView(source, R.id.help_call, "method 'call'");
		view7f090254 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.call();
			}
		});
		view = Utils.findRequiredView(source, R.id.help_about, "method 'about'");
		view7f09024f = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.about();
			}
		});
	}

	@Override
	public void unbind() {
		HelpActivity target = this.target;
		// A second call throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.image = null;
		target.textDesc = null;
		target.buttonCzechia = null;
		target.buttonSlovakia = null;
		target.callLayout = null;
		target.callLine = null;
		target.sendLayout = null;
		target.sendLine = null;

		// Removing the listeners stops the views from keeping the activity reachable through the
		// captured target after unbinding.
		view7f090256.setOnClickListener(null);
		view7f090256 = null;
		view7f090259.setOnClickListener(null);
		view7f090259 = null;
		view7f090250.setOnClickListener(null);
		view7f090250 = null;
		view7f090252.setOnClickListener(null);
		view7f090252 = null;
		view7f090255.setOnClickListener(null);
		view7f090255 = null;
		view7f090254.setOnClickListener(null);
		view7f090254 = null;
		view7f09024f.setOnClickListener(null);
		view7f09024f = null;
	}
}
