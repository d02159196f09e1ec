// Stand-in for androidx.tv:tv-material (androidx.tv.material3), which no registry serves here:
// only the members the app calls, written from its calls. Drawing is handed to
// androidx.compose.foundation's BorderStroke.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke

/** A border drawn around a focusable TV component. */
class Border(val border: BorderStroke)
