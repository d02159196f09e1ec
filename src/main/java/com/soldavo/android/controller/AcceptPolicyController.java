/*
 * Adds to Controller a Callback that reports loaded policy content, agreement, or continuing
 * without agreeing.
 */
package com.soldavo.android.controller;

import com.soldavo.android.bean.WebContent;

public interface AcceptPolicyController extends Controller {

    interface Callback {

        void onLoadContent(WebContent webContent);

        void onPolicyAgreedTo();

        void onContinueWithoutAgreedTo();

    }

}
