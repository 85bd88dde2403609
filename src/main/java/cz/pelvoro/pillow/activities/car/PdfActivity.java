/*
 * Shows an accident-form PDF from the app's assets in a PDFView. A boolean extra set by newIntent
 * picks the SK or the CZ file.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;

import cz.pelvoro.pillow.R;

public class PdfActivity extends BaseActivity {

    private static final String SK_VERSION = "sk_version";

    public static Intent newIntent(Context context, boolean sk) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra(SK_VERSION, sk);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf);
        ButterKnife.bind(this);
        setTitle(R.string.protocol);

        PDFView pdfView = findViewById(R.id.pdfv);
        // A missing extra defaults to false and loads the CZ form.
        if (getIntent().getBooleanExtra(SK_VERSION, false)) {
            pdfView.fromAsset("accident_form_sk.pdf").load();
        } else {
            pdfView.fromAsset("accident_form_cz.pdf").load();
        }
    }

}
