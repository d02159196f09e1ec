package com.soldavo.android.controller;

import android.content.Intent;

import com.soldavo.android.bean.PolicyType;

public interface DisplayPolicyController extends Controller {

    void fetchPolicy(PolicyType type);

    /**
     * Shows the policy named by the intent's EXTRA_POLICY_TYPE; with EXTRA_FETCH_DOC_ID the
     * patron's agreement is checked first.
     */
    void loadPolicy(Intent intent);

    void acceptNewPolicy();

    /**
     * The same three outcomes as the accept-policy screen.
     */
    interface Callback extends AcceptPolicyController.Callback {
    }
}
