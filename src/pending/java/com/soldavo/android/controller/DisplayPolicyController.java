package com.soldavo.android.controller;

import com.soldavo.android.bean.PolicyType;
import com.soldavo.android.bean.WebContent;

public interface DisplayPolicyController extends Controller {

    void fetchPolicy(PolicyType type);

    interface Callback {

        void onLoadContent(WebContent webContent);

        void onPolicyAgreedTo();

        void onContinueWithoutAgreedTo();

    }
}
