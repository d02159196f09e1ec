package com.soldavo.kmm.library.webservice;

import androidx.leanback.widget.TitleHelper;

import com.bumptech.glide.GlideBuilder$1;
import com.soldavo.android.webservices.kmm.AndroidKmmPlatform;
import com.soldavo.kmm.library.model.KMMEnvironment;

import okio.Utf8;
import okio._UtilKt;

public final class WebServiceImpl {
  public final GraphQLWebServiceImpl graphQLWebService;
  public final TitleHelper networkManager;

  public WebServiceImpl(AndroidKmmPlatform platform) {
    KMMEnvironment environment = AndroidKmmPlatform.getEnvironment();
    GlideBuilder$1 dispatcher = new GlideBuilder$1(platform);
    // Assigned before the GraphQL service is built, because that constructor receives this field.
    this.networkManager = new TitleHelper(platform);
    Utf8.checkNotNullParameter("environment", environment);
    Utf8.checkNotNullParameter("baseUrl", _UtilKt.getPatronApiGatewayUrl(environment) + "/core");
    // The endpoint is the patron API gateway URL with "/graphql" appended, and the service shares
    // this object's TitleHelper and dispatcher.
    this.graphQLWebService = new GraphQLWebServiceImpl(_UtilKt.getPatronApiGatewayUrl(environment) + "/graphql", this.networkManager, dispatcher, platform);
    Utf8.checkNotNullParameter("baseUrl", _UtilKt.getPatronApiGatewayUrl(environment) + "/holds");
    Utf8.checkNotNullParameter("baseUrl", _UtilKt.getPatronApiGatewayUrl(environment) + "/license");
  }
}
