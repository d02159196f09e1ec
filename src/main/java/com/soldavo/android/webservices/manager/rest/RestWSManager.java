/*
 * Combines nineteen service interfaces into one type that a single implementation can serve.
 */
package com.soldavo.android.webservices.manager.rest;

public interface RestWSManager extends ArtistWS, CollectionWS, ConsentWS, DownloadWS, ErrorWS, GenreWS, HistoryWS, KindsWS, LibraryWS, PatronWS, ProspectWS, PublisherWS, SearchWS, SeriesWS, SetTopBoxWS, SystemWS, TitleWS, TokenWS, UserWS
{
}
