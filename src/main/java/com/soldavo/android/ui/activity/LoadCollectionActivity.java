/*
 * Loads a collection by id without showing a layout, then hands it to BrowseCollectionActivity. A
 * background task fetches the collection, then the active library's kinds, and pairs the
 * collection with the name of the kind whose id matches its kindId. The WSAsyncTask callbacks
 * drive the screen: complete data starts browsing and finishes, any gap shows a short toast and
 * finishes, and authentication or app-version errors go to the ActivityUtilKt handlers.
 */
package com.soldavo.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.bean.v4.CollectionData;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.webservices.manager.rest.RestWSManager;

import java.util.List;

public class LoadCollectionActivity extends BaseActivity implements
        WSAsyncTask.CallbackHandler {

    /**
     * The class-name prefix keeps this key from colliding with extras used by other screens.
     */
    public static final String EXTRA_COLLECTION_ID
            = LoadCollectionActivity.class.getName() + ":EXTRA_COLLECTION_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onTrackShow(this);

        // A missing extra yields -1, which is passed to the request unchanged.
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        new FetchCollectionTask(this, getIntent().getLongExtra(EXTRA_COLLECTION_ID, -1))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSuccess(Object object) {
        CollectionData data = (CollectionData) object;
        // Any missing piece is sent down the failure path; onFailure ignores its message, so null
        // is enough here.
        if (data == null || data.getCollection() == null || data.getKindName() == null) {
            onFailure(null);
            return;
        }
        startActivity(
                new Intent(LoadCollectionActivity.this, BrowseCollectionActivity.class)
                        .putExtra(BrowseCollectionActivity.EXTRA_COLLECTION, data.getCollection())
                        .putExtra(BrowseCollectionActivity.EXTRA_KIND_NAME, data.getKindName())
        );
        // Finishing removes this blank loading screen, so back from browsing skips it.
        finish();
    }

    @Override
    public void onFailure(String errorMessage) {
        Toast.makeText(this, 2131820920, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public void onAppVersionError(String currentVersionNumber) {
        ActivityUtilKt.handleAppVersionError(this, currentVersionNumber);
    }

    /**
     * Static, so the task keeps no implicit reference to the activity and reaches it only through
     * the handler passed to super.
     */
    private static final class FetchCollectionTask extends WSAsyncTask<CollectionData> {

        private final Long collectionId;

        public FetchCollectionTask(CallbackHandler<CollectionData> callbackHandler, Long collectionId) {
            super(callbackHandler);
            this.collectionId = collectionId;
        }

        @Override
        protected ServerResponse<CollectionData> execute() {
            RestWSManager restWSManager = FrameworkServiceFactory.getInstance().getRestWsManager();
            ServerResponse<Collection> getCollectionResponse = restWSManager.getCollection(collectionId);
            // Each failed step returns null instead of a response, so the kinds request is only
            // made after the collection arrived with status 200 and data.
            if (getCollectionResponse == null || getCollectionResponse.getStatusCode() != 200 || getCollectionResponse.getData() == null) {
                return null;
            }
            // The kinds come from the library active in the service at the time the task runs.
            ServerResponse<List<Kind>> getKindsForLibraryWithIdResponse = restWSManager.getKindsForLibraryWithId(service.getActiveLibraryId());
            if (getKindsForLibraryWithIdResponse == null || getKindsForLibraryWithIdResponse.getStatusCode() != 200 || getKindsForLibraryWithIdResponse.getData() == null) {
                return null;
            }
            Kind kind = null;
            // Linear search by id. For example, a collection with kindId 5 and kinds with ids 3
            // and 5 matches the second, and only the first match is kept.
            for (Kind k : getKindsForLibraryWithIdResponse.getData()) {
                if (k.getId().equals(getCollectionResponse.getData().kindId)) {
                    kind = k;
                    break;
                }
            }
            // If no kind carries the collection's kindId, the fetch returns null like the other
            // failures.
            if (kind == null) {
                return null;
            }
            CollectionData collectionData = new CollectionData();
            collectionData.setCollection(getCollectionResponse.getData());
            collectionData.setKindName(KindName.fromString(kind.getName()));
            // A synthetic 200 response wraps the combined result, because neither server response
            // holds both the collection and the kind name.
            ServerResponse<CollectionData> result = new ServerResponse<>(200);
            result.setData(collectionData);
            return result;
        }

    }

    @Override
    public String getScreenName() {
        return "Load Collection";
    }
}
