/*
 * Lets the user type free-text feedback and send it as an ErrorReport. The submit button's
 * clickable state and background follow whether the text box is empty. A tap on submit starts a
 * background task that posts the report through the REST manager. It then shows a thank-you dialog
 * at once, without waiting for the task, and that dialog's OK button closes the screen.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.soldavo.android.R;
import com.soldavo.android.bean.ErrorReport;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;

public class SubmitFeedbackActivity extends BaseActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_feedback);
        getSupportActionBar().setTitle(R.string.submit_feedback_screen_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new OnSubmitClickedListener(this));

        editText = (EditText) findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box makes the button unclickable and greys it out, and any text
                // restores it. Before the first edit, the button keeps whatever state the layout
                // gives it.
                if (TextUtils.isEmpty(s)) {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundResource(R.drawable.button_background_gray);
                } else {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.button_background_ash);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        onTrackShow(this);
    }

    @Override
    public final String getScreenName() {
        return "Submit Feedback";
    }

    /**
     * Posts one ErrorReport through the service's REST manager on a worker thread. The constructor
     * passes null to the base class, so callbackHandler is not stored.
     */
    private static final class SubmitFeedbackTask extends WSAsyncTask<Void> {

        private final ErrorReport report;

        public SubmitFeedbackTask(CallbackHandler<Void> callbackHandler, ErrorReport report) {
            super(null);
            this.report = report;
        }

        @Override
        protected final ServerResponse<Void> execute() {
            return service.getRestWsManager().submitErrorReport(report);
        }
    }

    private final class OnSubmitClickedListener extends NetworkAwareOnClickListener {

        public OnSubmitClickedListener(Context context) {
            super(context);
        }

        @Override
        protected final void handleClick() {
            final String contents = editText.getText().toString();
            // The contents are checked for emptiness again here, since the button's clickable
            // state is only set once the text changes.
            if (!TextUtils.isEmpty(contents)) {
                final ErrorReport errorReport = new ErrorReport();
                // Every report from this screen is labelled "General Feedback", with the user's
                // text as the note.
                errorReport.issues = "General Feedback";
                errorReport.note = contents;

                new SubmitFeedbackTask(null, errorReport)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The dialog appears straight after the task starts, whatever its outcome.
                // setCancelable(false) means the user must press OK, which both dismisses the
                // dialog and finishes the activity.
                new AlertDialog.Builder(SubmitFeedbackActivity.this)
                        .setMessage(R.string.dialog_message_thank_you_for_your_feedback)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                SubmitFeedbackActivity.this.finish();
                            }
                        })
                        .show();
            }
        }
    }
}
