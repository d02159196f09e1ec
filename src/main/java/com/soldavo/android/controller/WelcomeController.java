/*
 * Adds no members to the raw Controller, whose onActive then accepts any object.
 */
package com.soldavo.android.controller;

public interface WelcomeController extends Controller {

}
