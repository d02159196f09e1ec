/*
 * Describes one web-service call, changed only through its nested Builder and then read through
 * the getters by whatever code sends it. The builder writes straight into the single HttpRequest
 * it creates with default values, and build returns that same object. The form and JSON bodies are
 * never both set, because each of those setters clears the other. The response parser fixes the
 * type T the caller gets back.
 */
package com.soldavo.android.webservices;

import android.text.TextUtils;

import java.util.Map;

public final class HttpRequest<T> {

  private String               appNameHeader;
  private String               userAgent;
  private Method               method;
  private String               relativeUrl;
  private Map<String, String>  formBody;
  private Map<String, String>  headerParameters;
  private String               authToken;
  private boolean              httpCachedRequest;

  private String               jsonBody;
  private long                 timeout;
  private ResponseParser<T>    responseParser;

  private byte[]               contentBody;

  /**
   * Private, so instances come only from Builder; jsonBody is not assigned here and keeps its
   * field default of null.
   */
  private HttpRequest() {
    // Using builder instead
    appNameHeader     = "ANDROID";
    userAgent         = WSConstants.USER_AGENT;
    method            = Method.GET;
    relativeUrl       = null;
    formBody          = null;
    headerParameters  = null;
    authToken         = null;
    httpCachedRequest = false;
    timeout           = 0;
    responseParser    = null;
    contentBody       = null;
  }

  public final String getAppNameHeader() {
    return appNameHeader;
  }

  public final String getUserAgent() {
    return userAgent;
  }

  public final Method getMethod() {
    return method;
  }

  public final String getRelativeUrl() {
    return relativeUrl;
  }

  public final byte[] getContentBody() {
    return contentBody;
  }

  public final Map<String, String> getFormBody() {
    return formBody;
  }

  public final String getJsonBody() {
    return jsonBody;
  }

  public final Map<String, String> getHeaderParameters() {
    return headerParameters;
  }

  public final String getAuthToken() {
    return authToken;
  }

  public final boolean isHttpCachedRequest() {
    return httpCachedRequest;
  }

  public final long getTimeout() {
    return timeout;
  }

  public final ResponseParser<T> getResponseParser() {
    return responseParser;
  }

  public final static class Builder<T> {
    /**
     * Every setter changes this one instance, and build hands it out without copying it, so using
     * the builder after build also changes the request already returned.
     */
    private HttpRequest<T> httpRequest;

    public Builder() {
      httpRequest = new HttpRequest<T>();
    }

    public final Builder<T> setUserAgentPostfix(String userAgentPostfix) {
      // A null or empty postfix leaves the user agent as it is. Otherwise the postfix is appended
      // with no separator, so " TV" gives USER_AGENT + " TV", and calling it twice appends twice.
      if (!TextUtils.isEmpty(userAgentPostfix)) 
        httpRequest.userAgent = httpRequest.userAgent + userAgentPostfix;
      return this;
    }

    public final Builder<T> setMethod(Method method) {
      httpRequest.method = method; 
      return this;
    }

    public final Builder<T> setRelativeUrl(String relativeUrl) {
      httpRequest.relativeUrl  = relativeUrl;
      return this;
    }

    public final Builder<T> setFormBody(Map<String, String> formBody) {
      // Setting a form body clears the JSON and raw bodies, so only one kind of body is held at a
      // time; setJsonBody does the reverse, and the last of the two calls wins.
      httpRequest.formBody = formBody;
      httpRequest.jsonBody = null;
      httpRequest.contentBody = null;
      return this;
    }

    public final Builder<T> setJsonBody(String jsonBody) {
      httpRequest.jsonBody = jsonBody;
      httpRequest.formBody = null;
      httpRequest.contentBody = null;
      return this;
    }

    public final Builder<T> setAuthToken(String authToken) {
      httpRequest.authToken = authToken;
      return this;
    }

    public final Builder<T> setHttpCachedRequest(boolean httpCachedRequest) {
      httpRequest.httpCachedRequest = httpCachedRequest;
      return this;
    }

    public final Builder<T> setTimeout(long timeout) {
      httpRequest.timeout = timeout;
      return this;
    }

    public final Builder<T> setResponseParser(ResponseParser<T> responseParser) {
      httpRequest.responseParser = responseParser;
      return this;
    }

    public final Builder<T> setHeaderParameters(Map<String, String> headerParameters) {
      // The map is stored by reference, so later changes the caller makes to it show up in the
      // request.
      httpRequest.headerParameters = headerParameters;
      return this;
    }

    public final HttpRequest<T> build() {
      return httpRequest;
    }
  }

  @Override
  public final String toString() {
    // Prints only the method, URL, form body and header map, for example "GET items header params:
    // {...}"; the JSON body and auth token are left out, and an unset URL prints as null.
    String formBodyString = formBody == null ? "" : " formBody: " + formBody.toString();
    String headerParametersString = headerParameters == null ? "" : " header params: " + headerParameters.toString();
    return method.toString() + " " + relativeUrl + formBodyString + headerParametersString;
  }

}
