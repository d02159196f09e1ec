/*
 * Shows the rows of titles for one kind, whose id comes from the fragment arguments. onCreate
 * reads the id and starts a BlurImageTask on the controller's fetchKindFromKindIdTaskCallback; the
 * controller reports back through this fragment, which is set as its callback in onAttach and
 * cleared in onDetach. Each onRowLoaded appends one headed row of titles, optionally ending with a
 * see-more item, while onNoRows clears the list and shows the empty text. A missing id opens the
 * error screen, and version or authentication errors hide the spinner and route to their screens.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.soldavo.android.R;
import com.soldavo.android.controller.leanback.LeanbackBrowseController;
import com.soldavo.android.controller.leanback.LeanbackBrowseControllerImpl;
import com.soldavo.android.util.LeanbackActivityRouterUtil;

import java.util.List;

import com.soldavo.android.bean.leanback.SeeMoreTitle;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.BlurImageTask;
import com.soldavo.android.ui.leanback.presenter.selector.TitlePresenterSelector;
import com.soldavo.android.ui.listener.leanback.BrowseItemAction;
import com.soldavo.android.ui.listener.leanback.BrowseItemViewClickedListener;
import com.soldavo.android.ui.listener.leanback.ItemAction;
import com.soldavo.android.ui.listener.leanback.MoreItemAction;
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory;

public class LeanbackBrowseTitlesFragment extends LeanbackBasePageRowFragment implements LeanbackBrowseController.Callback {
    /**
     * Default for getLong, meaning no id was given; a null id stored by newInstance also reads
     * back as -1.
     */
    private static final Long EMPTY_KIND_ID = -1L;
    /**
     * Bundle key made of the class name plus ":KIND_ID".
     */
    public static final String KIND_ID = (LeanbackBrowseTitlesFragment.class.getName() + ":KIND_ID");
    private LeanbackBrowseController controller;
    /**
     * Built at field initialization, so it already exists when the constructor hands it to the
     * main fragment adapter.
     */
    private ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

    public static LeanbackBrowseTitlesFragment newInstance(Long kindId) {
        LeanbackBrowseTitlesFragment frag = new LeanbackBrowseTitlesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KIND_ID, kindId);
        frag.setArguments(bundle);
        return frag;
    }

    public LeanbackBrowseTitlesFragment() {
        getMainFragmentRowsAdapter().setAdapter(this.rowsAdapter);
        LeanbackApplicationControllerFactory.getInstance();
        this.controller = new LeanbackBrowseControllerImpl();
        setOnItemViewClickedListener(new BrowseItemViewClickedListener(new ItemAction[]{new BrowseItemAction(), new MoreItemAction(0)}));
    }

    @Override
    public String getNoTitlesText() {
        // Needs an attached activity; setNoTitleTextVisibility catches the exception if there is
        // none.
        return getActivity().getString(R.string.leanback_browse_empty_text);
    }

    @Override
    public void onAppVersionError() {
        if (!isDetached() && getActivity() != null) {
            hideSpinner();
            LeanbackActivityRouterUtil.startAppVersionErrorActivity(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((LeanbackBrowseControllerImpl) this.controller).callback = this;
    }

    @Override
    public void onAuthenticationError() {
        if (!isDetached() && getActivity() != null) {
            hideSpinner();
            LeanbackActivityRouterUtil.startAuthenticationActivity(getActivity(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Long kindId = null;
        if (bundle != null) {
            // The Long stored with putSerializable reads back through getLong: an id of 42 gives
            // 42, while no argument or a null id gives -1, which becomes null.
            kindId = Long.valueOf(bundle.getLong(KIND_ID, EMPTY_KIND_ID.longValue()));
            if (kindId.equals(EMPTY_KIND_ID)) {
                kindId = null;
            }
        }
        if (kindId != null) {
            // Rows from an earlier load are removed before the new fetch starts.
            this.rowsAdapter.clear();
            LeanbackBrowseControllerImpl controllerImpl = (LeanbackBrowseControllerImpl) this.controller;
            new BlurImageTask(controllerImpl.fetchKindFromKindIdTaskCallback, kindId).execute();
            return;
        }
        // No kind id means nothing can be loaded, so the error screen is opened with null
        // arguments.
        LeanbackActivityRouterUtil.startErrorFragment(getActivity(), null, null, null);
    }

    @Override
    public void onDetach() {
        ((LeanbackBrowseControllerImpl) this.controller).callback = null;
        super.onDetach();
    }

    @Override
    public void onNoRows() {
        // Rows already added are removed before the empty text is shown.
        this.rowsAdapter.clear();
        hideSpinner();
        setNoTitleTextVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRowLoaded(int rowTitleResourceId, List<? extends TitleListItem> titles) {
        if (!isDetached() && getActivity() != null) {
            hideSpinner();
            setNoTitleTextVisibility(false);
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new TitlePresenterSelector());
            // Inserting at 0 into the new, empty adapter keeps the titles in list order.
            listRowAdapter.addAll(0, titles);
            // Rows are appended in the order their callbacks arrive.
            this.rowsAdapter.add(new ListRow(new HeaderItem(getString(rowTitleResourceId)), listRowAdapter));
        }
    }

    @Override
    public void onRowLoaded(int newRowResourceId, List<? extends TitleListItem> titles, SeeMoreTitle seeMoreTitle) {
        if (!isDetached() && getActivity() != null) {
            hideSpinner();
            setNoTitleTextVisibility(false);
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new TitlePresenterSelector());
            listRowAdapter.addAll(0, titles);
            // The see-more item goes after the titles: 10 titles give 11 items, with see-more at
            // index 10.
            listRowAdapter.add(seeMoreTitle);
            this.rowsAdapter.add(new ListRow(new HeaderItem(getString(newRowResourceId)), listRowAdapter));
        }
    }
}
