package com.soldavo.kmm.library.webservice.graphql

// Fragments for the library's named GraphQL operations, with the fields their parsers read:
// bisac id, name and children (id, name, isParent); libraryBranding id, baseColor, logoFileName.

const val BISAC_SUMMARY_FRAGMENT_NAME = "BisacSummaryFragment"

const val BISAC_SUMMARY_FRAGMENT = "fragment $BISAC_SUMMARY_FRAGMENT_NAME on Bisac { id name isParent }"

const val BISAC_FRAGMENT_NAME = "BisacFragment"

const val BISAC_FRAGMENT = "fragment $BISAC_FRAGMENT_NAME on Bisac { id name children { ...$BISAC_SUMMARY_FRAGMENT_NAME } }"

const val LIBRARY_BRANDING_FRAGMENT_NAME = "LibraryBrandingFragment"

const val LIBRARY_BRANDING_FRAGMENT = "fragment $LIBRARY_BRANDING_FRAGMENT_NAME on LibraryBranding { id baseColor logoFileName }"
