/*
 * Binds QrFragment's view fields to the views in its layout and routes taps on the save button to
 * qrSave. The constructor looks up each view by id and throws if one is missing or of the wrong
 * type. unbind nulls the fragment's fields and detaches the click listener, and may be called only
 * once.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class QrFragment_ViewBinding implements Unbinder {

    private QrFragment target;

    /**
     * Kept apart from target.buttonSave so that unbind can still remove the click listener after
     * clearing the fragment's field.
     */
    private View buttonSave;

    public QrFragment_ViewBinding(final QrFragment target, View source) {
        this.target = target;

        target.imageQr = Utils.findRequiredViewAsType(source, R.id.qr_image, "field 'imageQr'", ImageView.class);
        // Looked up as a plain View because it serves both the field and the click method. The
        // cast to Button follows.
        View saveView = Utils.findRequiredView(source, R.id.qr_save, "field 'buttonSave' and method 'qrSave'");
        target.buttonSave = Utils.castView(saveView, R.id.qr_save, "field 'buttonSave'", Button.class);
        this.buttonSave = saveView;
        // The debouncing listener ignores further taps until the main thread has run again, so a
        // quick double tap calls qrSave once.
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.qrSave();
            }
        });
        target.textAccount = Utils.findRequiredViewAsType(source, R.id.qr_account, "field 'textAccount'", TextView.class);
        target.textVS = Utils.findRequiredViewAsType(source, R.id.qr_vs, "field 'textVS'", TextView.class);
        target.textAmount = Utils.findRequiredViewAsType(source, R.id.qr_amount, "field 'textAmount'", TextView.class);
        target.layoutAmount = Utils.findRequiredViewAsType(source, R.id.qr_amount_layout, "field 'layoutAmount'", LinearLayout.class);

        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        QrFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageQr = null;
        target.buttonSave = null;
        target.textAccount = null;
        target.textVS = null;
        target.textAmount = null;
        target.layoutAmount = null;

        target.progress = null;

        // Detaching the listener drops its reference to the fragment.
        buttonSave.setOnClickListener(null);
        this.buttonSave = null;
    }
}
