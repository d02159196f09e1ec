package com.soldavo.android.util.io

import android.database.Cursor
import com.google.android.datatransport.runtime.AutoValue_TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.output.ThresholdingOutputStream
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream

// Members moved verbatim out of SharedCallbackListener (src/pending/java/com/soldavo/android/util/io/).
// They are library internals the shrinker merged into that class: datatransport's WorkInitializer critical section
// (execute, which reschedules through IOUtils$$ExternalSyntheticLambda0's classId 14), datatransport's SQLiteEventStore
// dropped-event reader (apply(Any)) and commons-io's byte-array output supplier (apply(ThresholdingOutputStream)).
// No classId the app constructs reaches them (the app builds classId 7, the favorite listener); with them the class
// also implemented SynchronizationGuard.CriticalSection, SQLiteEventStore.Function and IOFunction.

class `IOUtils$$ExternalSyntheticLambda1LibraryRoles` {

    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        val workInitializer: WorkInitializer = this.`f$0` as WorkInitializer
        // Reads inside one store transaction. Every context that still has events is rescheduled,
        // with attempt 1 and false as the flag.
        val contexts = (workInitializer.store as SQLiteEventStore).inTransaction(`IOUtils$$ExternalSyntheticLambda0`(14)) as Iterable<AutoValue_TransportContext>
        for (context in contexts) {
            workInitializer.scheduler.schedule(context, 1, false)
        }
        return null
    }
    override fun apply(t: ThresholdingOutputStream): Any {
        // Returns the captured buffer, so the threshold stream's output accumulates there.
        return this.`f$0` as UnsynchronizedByteArrayOutputStream
    }
    override fun apply(input: Any): Any? {
        val cursor: Cursor = input as Cursor
        val store: SQLiteEventStore = this.`f$0` as SQLiteEventStore
        while (cursor.moveToNext()) {
            // Each row gives a count (column 0) and a log source (column 1). They are recorded as
            // dropped for MESSAGE_TOO_OLD.
            val droppedCount: Int = cursor.getInt(0)
            val logSource: String? = cursor.getString(1)
            store.recordLogEventDropped(droppedCount, LogEventDropped.Reason.MESSAGE_TOO_OLD, logSource)
        }
        return null
    }
}
