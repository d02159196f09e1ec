// Stand-in for LaunchDarkly's Android client (com.launchdarkly:launchdarkly-android-client-sdk),
// which no registry serves: the interface that the app's merged DefaultJDOMFactory implements,
// with the one member it overrides.
package com.launchdarkly.sdk.android;

import com.launchdarkly.sdk.LDContext;

public interface IContextModifier {
    LDContext modifyContext(LDContext context);
}
