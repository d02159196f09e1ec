/*
 * Collects an error report whose layout and set of options depend on the content kind passed in
 * the intent. Choosing any option records its label as the issue and attaches the submit listener.
 * Submit fills the ErrorReport from the intent with the patron id, that issue and an optional
 * trimmed note. It then sends the report on a background task with no callback and shows a
 * non-cancelable confirmation whose button closes the screen. Because the submit listener is
 * attached only in onClick, issue is always set before handleClick reads it.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.soldavo.android.bean.ErrorReport;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.controller.AnalyticsControllerImplKt;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;

public class ReportErrorActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_REPORT = ReportErrorActivity.class.getName() + ":EXTRA_REPORT";
    public static final String EXTRA_KIND_NAME = ReportErrorActivity.class.getName() + ":EXTRA_KIND_NAME";
    public static final String EXTRA_IS_READ_ALONG = ReportErrorActivity.class.getName() + ":EXTRA_IS_READ_ALONG";

    /**
     * Taken from the intent and filled in place on submit, so the same object is handed to
     * SubmitErrorTask.
     */
    private ErrorReport errorReport;

    private OnSubmitClickedListener listener;

    private EditText comments;
    private View submit;

    /**
     * Label of the most recently chosen option; stays null until onClick runs.
     */
    private String issue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // kindName may be null; every equals below is called on a constant, so a null kind falls
        // through to the last branch instead of throwing.
        KindName kindName = (KindName) getIntent().getSerializableExtra(EXTRA_KIND_NAME);
        errorReport = (ErrorReport) getIntent().getSerializableExtra(EXTRA_REPORT);

        // Each branch inflates its own layout and registers this activity as the click handler for
        // each option in it.
        if (KindName.AUDIOBOOK.equals(kindName)) {
            setContentView(2131558716);
            findViewById(2131361858).setOnClickListener(this);
            findViewById(2131361859).setOnClickListener(this);
            findViewById(2131361860).setOnClickListener(this);
            findViewById(2131361861).setOnClickListener(this);
            findViewById(2131361862).setOnClickListener(this);
            findViewById(2131361863).setOnClickListener(this);
            findViewById(2131361864).setOnClickListener(this);
            findViewById(2131361865).setOnClickListener(this);
            findViewById(2131361866).setOnClickListener(this);
        } else if (KindName.COMIC.equals(kindName)) {
            setContentView(2131558717);
            findViewById(2131362058).setOnClickListener(this);
            findViewById(2131362059).setOnClickListener(this);
            findViewById(2131362060).setOnClickListener(this);
            findViewById(2131362061).setOnClickListener(this);
            findViewById(2131362062).setOnClickListener(this);
            findViewById(2131362063).setOnClickListener(this);
            findViewById(2131362064).setOnClickListener(this);
            findViewById(2131362065).setOnClickListener(this);
            findViewById(2131362066).setOnClickListener(this);
        } else if (KindName.EBOOK.equals(kindName)) {
            setContentView(2131558718);
            findViewById(2131362157).setOnClickListener(this);
            findViewById(2131362160).setOnClickListener(this);
            findViewById(2131362161).setOnClickListener(this);
            findViewById(2131362162).setOnClickListener(this);
            findViewById(2131362163).setOnClickListener(this);
            findViewById(2131362164).setOnClickListener(this);
            findViewById(2131362165).setOnClickListener(this);
            findViewById(2131362166).setOnClickListener(this);
            findViewById(2131362156).setOnClickListener(this);
            // Only the ebook layout reads the read-along flag: three extra options are wired when
            // it is true and hidden with GONE otherwise, so they can't be chosen.
            if (getIntent().getBooleanExtra(EXTRA_IS_READ_ALONG, false)) {
                findViewById(2131362167).setOnClickListener(this);
                findViewById(2131362158).setOnClickListener(this);
                findViewById(2131362159).setOnClickListener(this);
            } else {
                findViewById(2131362167).setVisibility(View.GONE);
                findViewById(2131362158).setVisibility(View.GONE);
                findViewById(2131362159).setVisibility(View.GONE);
            }
        } else if (KindName.MUSIC.equals(kindName)) {
            setContentView(2131558719);
            findViewById(2131362476).setOnClickListener(this);
            findViewById(2131362477).setOnClickListener(this);
            findViewById(2131362478).setOnClickListener(this);
            findViewById(2131362479).setOnClickListener(this);
            findViewById(2131362480).setOnClickListener(this);
            findViewById(2131362481).setOnClickListener(this);
            findViewById(2131362482).setOnClickListener(this);
            findViewById(2131362483).setOnClickListener(this);
        } else {
            setContentView(2131558720);
            findViewById(2131362780).setOnClickListener(this);
            findViewById(2131362783).setOnClickListener(this);
            findViewById(2131362784).setOnClickListener(this);
            findViewById(2131362785).setOnClickListener(this);
            findViewById(2131362786).setOnClickListener(this);
            findViewById(2131362787).setOnClickListener(this);
            findViewById(2131362788).setOnClickListener(this);
            findViewById(2131362789).setOnClickListener(this);
            findViewById(2131362790).setOnClickListener(this);
            findViewById(2131362781).setOnClickListener(this);
            findViewById(2131362782).setOnClickListener(this);
        }

        getSupportActionBar().setTitle(2131821256);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For example, COMIC gives "Report COMIC Error", and a null kind gives "Report Missing
        // Kind Name Error".
        AnalyticsControllerImplKt.trackScreenView(String.format("Report %s Error", (kindName == null ? "Missing Kind Name" : kindName.name())));

        comments = (EditText) findViewById(2131362592);
        submit = findViewById(2131362699);
        // Submit is clickable from the start but has no listener, so tapping it does nothing until
        // an option is chosen.
        submit.setClickable(true);
        // Created once here and only attached in onClick.
        listener = new OnSubmitClickedListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast assumes every view registered above is an AppCompatRadioButton. The visible
        // label, not the view id, goes into the report, and a later choice simply overwrites it.
        issue = ((AppCompatRadioButton) v).getText().toString();
        submit.setBackgroundResource(2131230833);
        // Attaching the listener again on later choices replaces it with the same instance.
        submit.setOnClickListener(listener);
    }

    @Override
    public String getScreenName() {
        return "";
    }

    /**
     * Static with a null callback handler, so the outcome of the submit is never reported back to
     * the screen.
     */
    private static final class SubmitErrorTask extends WSAsyncTask<Void> {

        private final ErrorReport errorReport;

        public SubmitErrorTask(ErrorReport errorReport) {
            super(null);
            this.errorReport = errorReport;
        }

        @Override
        protected ServerResponse<Void> execute() {
            return FrameworkServiceFactory.getInstance().getRestWsManager().submitErrorReport(errorReport);
        }
    }

    private final class OnSubmitClickedListener extends NetworkAwareOnClickListener {

        public OnSubmitClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            // Trimming means a note of only spaces counts as empty and is not set, leaving
            // whatever note the report arrived with.
            String note = comments.getText().toString().trim();

            // The report is filled in before it is handed to the task, since the task sends that
            // same object.
            errorReport.patronId = frameworkService.getActivePatronId();
            errorReport.issues = issue;

            if (!TextUtils.isEmpty(note)) {
                errorReport.note = note;
            }

            // The confirmation below is shown at once, without waiting for the request to finish.
            new SubmitErrorTask(errorReport).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            new AlertDialog.Builder(ReportErrorActivity.this)
                    .setMessage(2131821264)
                    .setCancelable(false)
                    .setPositiveButton(2131821131, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }

    }

}
