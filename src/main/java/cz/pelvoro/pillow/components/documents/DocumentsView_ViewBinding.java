/*
 * Connects the six buttons of the document chooser layout to the matching DocumentsView handlers
 * and can later disconnect them. The constructor finds each button in the source view, keeps it in
 * a field and sets a debouncing click listener that calls the target method; unbind clears those
 * listeners and fields and may run only once.
 */
package cz.pelvoro.pillow.components.documents;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class DocumentsView_ViewBinding implements Unbinder {
    private DocumentsView target;

    private View view7f0901e7;
    private View view7f0901e4;
    private View view7f0901e8;
    private View view7f0901e9;
    private View view7f0901e5;
    private View view7f0901e6;

    public DocumentsView_ViewBinding(DocumentsView target) {
        this(target, target);
    }

    /**
     * findRequiredView throws when an id is missing from source, so the source must contain the
     * chooser layout, as the view passed to setDocumentsChooser does.
     */
    public DocumentsView_ViewBinding(final DocumentsView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.documents_close, "method 'close'");
        view7f0901e7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.documents_choose_other, "method 'chooseOther'");
        view7f0901e4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseOther();
            }
        });
        view = Utils.findRequiredView(source, R.id.documents_take_photo, "method 'takePhoto'");
        view7f0901e8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takePhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.documents_take_video, "method 'takeVideo'");
        view7f0901e9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takeVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.documents_choose_photo, "method 'choosePhoto'");
        view7f0901e5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choosePhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.documents_choose_video, "method 'chooseVideo'");
        view7f0901e6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseVideo();
            }
        });
    }

    @Override
    public void unbind() {
        // A second call finds target already null and throws instead of dereferencing the cleared
        // view fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // The listeners hold the final target parameter, so clearing them stops the buttons from
        // keeping the DocumentsView reachable.
        view7f0901e7.setOnClickListener(null);
        view7f0901e7 = null;
        view7f0901e4.setOnClickListener(null);
        view7f0901e4 = null;
        view7f0901e8.setOnClickListener(null);
        view7f0901e8 = null;
        view7f0901e9.setOnClickListener(null);
        view7f0901e9 = null;
        view7f0901e5.setOnClickListener(null);
        view7f0901e5 = null;
        view7f0901e6.setOnClickListener(null);
        view7f0901e6 = null;
    }
}
