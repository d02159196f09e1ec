/*
 * Shows an error-report form whose list of issue options depends on the kind of title given in the
 * arguments. inflateView picks the layout, registers the fragment as click listener on each
 * option, and keeps the note field and the submit view. Submit starts with no listener; each
 * option tap in onClick records that option's text as the issue, restyles submit and hands it the
 * stored OnLinkClickedListener. onClick relies on submit and listener already being set, so it can
 * only work after inflateView has run.
 */
package com.soldavo.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.soldavo.android.R;
import com.soldavo.android.bean.ErrorReport;
import com.soldavo.android.bean.KindName;

import java.io.Serializable;

import com.soldavo.android.ui.listener.OnLinkClickedListener;
import com.soldavo.android.ui.fragment.BundleUtil;

/**
 * The fragment is the click listener for every issue option, so each view passed to onClick must
 * be an AppCompatRadioButton or the cast throws.
 */
public class ReportErrorFragment extends BaseFragment implements View.OnClickListener {
    public EditText comments;
    public ErrorReport errorReport;
    /**
     * Text of the last tapped option; null until an option is chosen, and each later tap
     * overwrites it.
     */
    public String issue;
    /**
     * Built in inflateView and attached to submit only once an option is picked.
     */
    public OnLinkClickedListener listener;
    public View submit;

    @Override
    public final boolean canShowChatAssistantIcon() {
        return false;
    }

    @Override
    public final void onClick(View view) {
        // The option's visible label, not its id, becomes the recorded issue, so changing an
        // option's text changes what is recorded.
        this.issue = ((AppCompatRadioButton) view).getText().toString();
        this.submit.setBackgroundResource(R.drawable.bubble_bg_primary);
        // Setting the same listener again on later taps just replaces it, so picking a second
        // option keeps submit working.
        this.submit.setOnClickListener(this.listener);
    }

    @Override
    public final View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // If the kind is null or matches none of the checks below, the final else branch uses the
        // video layout.
        KindName extractKindName = BundleUtil.extractKindName(getArguments());
        Bundle arguments = getArguments();
        ErrorReport errorReport = null;
        Serializable reportSerializable = arguments != null ? arguments.getSerializable("EXTRA_REPORT") : null;
        // Only an ErrorReport is kept; missing arguments, a missing key or a value of another type
        // leave the field null.
        this.errorReport = (reportSerializable instanceof ErrorReport) ? (ErrorReport) reportSerializable : errorReport;
        // Each branch inflates one layout and wires its options; every id listed must exist in
        // that layout, or findViewById returns null and setOnClickListener throws.
        if (KindName.AUDIOBOOK.equals(extractKindName)) {
            view = inflater.inflate(R.layout.report_error_audiobook, container, false);
            view.findViewById(R.id.audiobook_error_1).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_2).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_3).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_4).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_5).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_6).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_7).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_8).setOnClickListener(this);
            view.findViewById(R.id.audiobook_error_9).setOnClickListener(this);
        } else if (KindName.COMIC.equals(extractKindName)) {
            view = inflater.inflate(R.layout.report_error_comic, container, false);
            view.findViewById(R.id.comic_error_1).setOnClickListener(this);
            view.findViewById(R.id.comic_error_2).setOnClickListener(this);
            view.findViewById(R.id.comic_error_3).setOnClickListener(this);
            view.findViewById(R.id.comic_error_4).setOnClickListener(this);
            view.findViewById(R.id.comic_error_5).setOnClickListener(this);
            view.findViewById(R.id.comic_error_6).setOnClickListener(this);
            view.findViewById(R.id.comic_error_7).setOnClickListener(this);
            view.findViewById(R.id.comic_error_8).setOnClickListener(this);
            view.findViewById(R.id.comic_error_9).setOnClickListener(this);
        } else if (KindName.EBOOK.equals(extractKindName)) {
            view = inflater.inflate(R.layout.report_error_ebook, container, false);
            view.findViewById(R.id.ebook_error_1).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_2).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_3).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_4).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_5).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_6).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_7).setOnClickListener(this);
            view.findViewById(R.id.ebook_error_8).setOnClickListener(this);
            // Ebook options 0 to 8 are always wired, while 9 to 11 depend on the read-along flag
            // below.
            view.findViewById(R.id.ebook_error_0).setOnClickListener(this);
            Bundle arguments1 = getArguments();
            // Missing arguments count as false, so in that case the last three options are hidden.
            if (arguments1 != null ? arguments1.getBoolean("EXTRA_IS_READ_ALONG") : false) {
                view.findViewById(R.id.ebook_error_9).setOnClickListener(this);
                view.findViewById(R.id.ebook_error_10).setOnClickListener(this);
                view.findViewById(R.id.ebook_error_11).setOnClickListener(this);
            } else {
                // Hidden rather than merely left unwired, so users of other
                // titles never see these options.
                view.findViewById(R.id.ebook_error_9).setVisibility(View.GONE);
                view.findViewById(R.id.ebook_error_10).setVisibility(View.GONE);
                view.findViewById(R.id.ebook_error_11).setVisibility(View.GONE);
            }
        } else if (KindName.MUSIC.equals(extractKindName)) {
            view = inflater.inflate(R.layout.report_error_music, container, false);
            view.findViewById(R.id.music_error_1).setOnClickListener(this);
            view.findViewById(R.id.music_error_2).setOnClickListener(this);
            view.findViewById(R.id.music_error_3).setOnClickListener(this);
            view.findViewById(R.id.music_error_4).setOnClickListener(this);
            view.findViewById(R.id.music_error_5).setOnClickListener(this);
            view.findViewById(R.id.music_error_6).setOnClickListener(this);
            view.findViewById(R.id.music_error_7).setOnClickListener(this);
            view.findViewById(R.id.music_error_8).setOnClickListener(this);
        } else if (KindName.BINGEPASS.equals(extractKindName)) {
            // BINGEPASS uses the external layout, which offers four options.
            view = inflater.inflate(R.layout.report_error_external, container, false);
            view.findViewById(R.id.external_error_1).setOnClickListener(this);
            view.findViewById(R.id.external_error_2).setOnClickListener(this);
            view.findViewById(R.id.external_error_3).setOnClickListener(this);
            view.findViewById(R.id.external_error_4).setOnClickListener(this);
        } else {
            view = inflater.inflate(R.layout.report_error_video, container, false);
            view.findViewById(R.id.video_error_1).setOnClickListener(this);
            view.findViewById(R.id.video_error_2).setOnClickListener(this);
            view.findViewById(R.id.video_error_3).setOnClickListener(this);
            view.findViewById(R.id.video_error_4).setOnClickListener(this);
            view.findViewById(R.id.video_error_5).setOnClickListener(this);
            view.findViewById(R.id.video_error_6).setOnClickListener(this);
            view.findViewById(R.id.video_error_7).setOnClickListener(this);
            view.findViewById(R.id.video_error_8).setOnClickListener(this);
            view.findViewById(R.id.video_error_9).setOnClickListener(this);
            view.findViewById(R.id.video_error_10).setOnClickListener(this);
            view.findViewById(R.id.video_error_11).setOnClickListener(this);
        }
        // These lookups run after every branch, so each layout must contain both report_error_note
        // and submit_error.
        this.comments = (EditText) view.findViewById(R.id.report_error_note);
        this.submit = view.findViewById(R.id.submit_error);
        // Clickable but given no listener here, so a tap before any option is chosen does nothing
        // in this fragment.
        this.submit.setClickable(true);
        // Created up front with this fragment and the activity, so onClick only has to attach it.
        this.listener = new OnLinkClickedListener(this, getActivity(), 1);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, so the report title is set again whenever this screen comes back
        // into view.
        FragmentUtils.setupToolbarForNonNavigationFragment(getFragmentHost());
        FragmentUtils.setToolbarTitle(getFragmentHost(), getString(R.string.report_error_label));
    }
}
