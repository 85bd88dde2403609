/*
 * Wires the views of a KmActivity layout into the activity's fields, routes their events to its
 * methods, and undoes all of it on unbind. The constructor looks up each required view under the
 * given root and casts it into the matching target field. The picture, photo label, send, save and
 * remove views each get a debouncing click listener that calls camera, camera2, send, save or
 * remove. The kilometre field gets a focus listener and a text watcher. The private view fields
 * keep the views that carry listeners so that unbind can detach exactly those listeners, and
 * unbind may run only once.
 */
package cz.pelvoro.pillow.activities.car;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class KmActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value afterwards marks the bindings as already cleared.
     */
    private KmActivity target;

    /**
     * The six View fields are kept only so unbind can reach the views that got listeners and
     * detach them.
     */
    private View view7f09008a;

    private View view7f09025f;
    /**
     * Kept because removeTextChangedListener needs the same watcher instance that was added.
     */
    private TextWatcher view7f09025fTextWatcher;

    private View view7f0901ef;

    private View view7f0901a5;

    private View view7f09019f;

    private View view7f09019c;

    public KmActivity_ViewBinding(KmActivity target) {
        // Binds against the window's decor view, so every id is resolved anywhere in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequiredView or findRequiredViewAsType call throws if the id is absent under source
     * or the view has the wrong type, and the description string names the field for that error.
     * The layout must therefore contain every id used here.
     */
    public KmActivity_ViewBinding(final KmActivity target, View source) {
        this.target = target;

        View view;
        // One view serves as both a field and a click target, so it is looked up once, cast into
        // the field, and then given the listener.
        view = Utils.findRequiredView(source, R.id.km_picture, "field 'imagePicture' and method 'camera'");
        target.imagePicture = Utils.castView(view, R.id.km_picture, "field 'imagePicture'", ImageView.class);
        view7f09008a = view;
        // The debouncing listener suppresses rapid repeated clicks, so a quick double tap does not
        // call camera twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.camera();
            }
        });
        target.switchTrue = Utils.findRequiredViewAsType(source, R.id.km_true, "field 'switchTrue'", SwitchCompat.class);
        target.switchSpz = Utils.findRequiredViewAsType(source, R.id.holder_spz_have_spz, "field 'switchSpz'", SwitchCompat.class);
        target.layoutSwitchSpz = Utils.findRequiredViewAsType(source, R.id.holder_spz_have_spz_layout, "field 'layoutSwitchSpz'", LinearLayout.class);
        target.layoutAll = Utils.findRequiredViewAsType(source, R.id.km_all, "field 'layoutAll'", LinearLayout.class);
        target.layoutHead = Utils.findRequiredViewAsType(source, R.id.km_head, "field 'layoutHead'", LinearLayout.class);
        target.textInfo = Utils.findRequiredViewAsType(source, R.id.km_info, "field 'textInfo'", TextView.class);
        target.textLocation = Utils.findRequiredViewAsType(source, R.id.holder_send_location, "field 'textLocation'", TextView.class);
        target.textDatetime = Utils.findRequiredViewAsType(source, R.id.holder_send_datetime, "field 'textDatetime'", TextView.class);
        target.editRc = Utils.findRequiredViewAsType(source, R.id.holder_spz_rc, "field 'editRc'", EditText.class);
        target.editNumber = Utils.findRequiredViewAsType(source, R.id.holder_spz_number, "field 'editNumber'", EditText.class);
        target.textNumber = Utils.findRequiredViewAsType(source, R.id.holder_spz_number_label, "field 'textNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.km_km, "field 'editKm', method 'kmFocus', and method 'kmChanged'");
        target.editKm = Utils.castView(view, R.id.km_km, "field 'editKm'", EditText.class);
        view7f09025f = view;
        // Only the hasFocus flag is forwarded; the view argument is dropped.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.kmFocus(p1);
            }
        });
        // Only onTextChanged forwards to kmChanged, with all four arguments unchanged; the before
        // and after callbacks do nothing.
        view7f09025fTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.kmChanged(p0, p1, p2, p3);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        };
        ((TextView) view).addTextChangedListener(view7f09025fTextWatcher);
        target.textKmError = Utils.findRequiredViewAsType(source, R.id.km_km_error, "field 'textKmError'", TextView.class);
        // Stays a plain View with no cast, so any view type under this id is accepted.
        target.lineKm = Utils.findRequiredView(source, R.id.km_km_line, "field 'lineKm'");
        target.constraint = Utils.findRequiredViewAsType(source, R.id.km_constraint, "field 'constraint'", ConstraintLayout.class);
        // This view is both the textPhoto field and the trigger for camera2, a separate method
        // from the picture's camera.
        view = Utils.findRequiredView(source, R.id.km_photo, "field 'textPhoto' and method 'camera2'");
        target.textPhoto = Utils.castView(view, R.id.km_photo, "field 'textPhoto'", TextView.class);
        view7f0901ef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.camera2();
            }
        });
        view = Utils.findRequiredView(source, R.id.holder_send_send, "field 'buttonSend' and method 'send'");
        target.buttonSend = Utils.castView(view, R.id.holder_send_send, "field 'buttonSend'", Button.class);
        view7f0901a5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.send();
            }
        });
        view = Utils.findRequiredView(source, R.id.holder_send_save, "field 'textSave' and method 'save'");
        target.textSave = Utils.castView(view, R.id.holder_send_save, "field 'textSave'", TextView.class);
        view7f09019f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.holder_send_remove, "field 'textRemove' and method 'remove'");
        target.textRemove = Utils.castView(view, R.id.holder_send_remove, "field 'textRemove'", TextView.class);
        view7f09019c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.remove();
            }
        });
        target.textRcInfo = Utils.findRequiredViewAsType(source, R.id.holder_spz_rc_info, "field 'textRcInfo'", TextView.class);
        target.layoutTextRcInfo = Utils.findRequiredViewAsType(source, R.id.holder_spz_rc_info_layout, "field 'layoutTextRcInfo'", LinearLayout.class);
        target.layoutHaveSpzInfo = Utils.findRequiredViewAsType(source, R.id.holder_spz_have_spz_info_layout, "field 'layoutHaveSpzInfo'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The target is read and then nulled first, so a second unbind call hits the check below
        // and throws instead of clearing things twice.
        KmActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field stops the activity from holding views after unbind.
        target.imagePicture = null;
        target.switchTrue = null;
        target.switchSpz = null;
        target.layoutSwitchSpz = null;
        target.layoutAll = null;
        target.layoutHead = null;
        target.textInfo = null;
        target.textLocation = null;
        target.textDatetime = null;
        target.editRc = null;
        target.editNumber = null;
        target.textNumber = null;
        target.editKm = null;
        target.textKmError = null;
        target.lineKm = null;
        target.constraint = null;
        target.textPhoto = null;
        target.buttonSend = null;
        target.textSave = null;
        target.textRemove = null;
        target.textRcInfo = null;
        target.layoutTextRcInfo = null;
        target.layoutHaveSpzInfo = null;

        // Listeners are removed from the kept views so they no longer call into the released
        // activity.
        view7f09008a.setOnClickListener(null);
        view7f09008a = null;
        // The stored field is typed View, so it must be cast to remove the watcher that was added
        // to it as a TextView.
        view7f09025f.setOnFocusChangeListener(null);
        ((TextView) view7f09025f).removeTextChangedListener(view7f09025fTextWatcher);
        view7f09025fTextWatcher = null;
        view7f09025f = null;
        view7f0901ef.setOnClickListener(null);
        view7f0901ef = null;
        view7f0901a5.setOnClickListener(null);
        view7f0901a5 = null;
        view7f09019f.setOnClickListener(null);
        view7f09019f = null;
        view7f09019c.setOnClickListener(null);
        view7f09019c = null;
    }
}
