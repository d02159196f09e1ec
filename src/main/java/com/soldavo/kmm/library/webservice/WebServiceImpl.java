package com.soldavo.kmm.library.webservice;

import com.soldavo.android.webservices.kmm.AndroidKmmPlatform;
import com.soldavo.kmm.library.KMMUrlFactory;
import com.soldavo.kmm.library.log.KMMLogger;
import com.soldavo.kmm.library.model.KMMEnvironment;

public final class WebServiceImpl {
  public final GraphQLWebServiceImpl graphQLWebService;
  public final RestWebServiceImpl restWebService;
  public final NetworkManager networkManager;

  public WebServiceImpl(AndroidKmmPlatform platform) {
    KMMEnvironment environment = AndroidKmmPlatform.getEnvironment();
    // Assigned before the services are built, because their constructors receive this field.
    this.networkManager = new NetworkManager(platform);
    // Each endpoint is the patron API gateway URL with its own path appended, and the services
    // share this object's NetworkManager.
    this.restWebService = new RestWebServiceImpl(KMMUrlFactory.getPatronApiGatewayUrl(environment) + "/core", this.networkManager, new KMMLogger(platform.loggerDelegate));
    this.graphQLWebService = new GraphQLWebServiceImpl(KMMUrlFactory.getPatronApiGatewayUrl(environment) + "/graphql", this.networkManager, platform);
  }
}
