package com.soldavo.android.compose.tv.termsofuse

import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.TermsStatusResult
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository

/**
 * Polling manager for terms of use status checks.
 *
 * Implements:
 * - Immediate check on start (before first delay)
 * - Repeating attempts (up to 12)
 * - Interval of 8 seconds, randomized ±2s
 * - Timeout (2 minutes total)
 * - Exponential backoff on errors (2+ consecutive errors double interval up to 20s max)
 */
class TermsOfUsePollingManager(
    private val termsOfUseRepository: TermsOfUseRepository,
    private val scope: CoroutineScope
) {
    private val _pollingState = MutableStateFlow<PollingState>(PollingState(PollingResult.Idle, false))
    val pollingState: StateFlow<PollingState> = _pollingState.asStateFlow()

    var pollingJob: Job? = null
    private var attemptCount = 0
    private var startTimeMs = 0L
    private var consecutiveErrors = 0
    private var currentInterval = 8000L

    /**
     * Start polling for terms of use status.
     * Begins polling immediately (without initial delay).
     * Subsequent iterations wait for the interval before checking.
     */
    fun startPolling() {
        // Launches only when no loop is live, so repeated calls never run two loops over the same
        // counters.
        if (pollingJob == null || pollingJob?.isCompleted == true) {
            resetState()
            pollingJob = scope.launch { runPolling() }
        }
    }

    /**
     * Stop polling and cancel active job.
     * Called when terms are accepted, or max attempts or timeout reached.
     */
    fun stopPolling() {
        try {
            pollingJob?.cancel()
        } catch (ignore: Throwable) {
            // Swallow CancellationException and other exceptions during cancellation
            // Defensive: should not throw, but catch anything that might
        }
        finally {
            pollingJob = null
            resetState()
        }
    }

    /**
     * Perform a single terms status check without polling.
     *
     * @return PollingState with current result
     */
    suspend fun checkTermsStatus(): PollingState {
        val result = termsOfUseRepository.isTermsOfUsePromptRequired()
        // Reported as already at max attempts because a one-off check is never followed by more
        // attempts.
        return mapResult(result, maxAttemptsReached = true)
    }

    /**
     * Reset internal state to initial values.
     */
    private fun resetState() {
        attemptCount = 0
        consecutiveErrors = 0
        currentInterval = 8000L
        startTimeMs = 0L
    }

    /**
     * Internal polling loop.
     * Checks immediately on start, then waits for the interval before each further check.
     */
    private suspend fun runPolling() {
        // Perform initial check immediately
        val initialState = try {
            val initialResult = termsOfUseRepository.isTermsOfUsePromptRequired()
            mapResult(initialResult)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PollingState(PollingResult.Error, false)
        }
        _pollingState.update { initialState }

        // If already terminal, stop immediately
        if (initialState.result in listOf(PollingResult.TermsAccepted)) {
            // Only acceptance ends polling here; TermsRequired, AccountLocked and Error results
            // all go on to the loop. startTimeMs stays 0 on this path.
            return
        }
        // The clock starts after the immediate check, and that check does not count as an attempt,
        // so up to 13 checks run in total.
        startTimeMs = System.currentTimeMillis()

        // Enter repeat loop with delay between attempts
        while (attemptCount < 12) {
            try {
                // Wait for the configured interval (with jitter) before next check
                val jitterMs = Random.nextLong(
                    -2000L,
                    2000L + 1
                )
                // The jitter bound is exclusive, hence the +1. An 8000 ms interval waits anywhere
                // from 6000 to 10000 ms.
                val delayMs = (currentInterval + jitterMs)
                    .coerceAtLeast(1000L)
                delay(delayMs)

                // Increment attempt count
                attemptCount++

                // Perform next check
                val result = termsOfUseRepository.isTermsOfUsePromptRequired()
                val state = mapResult(result, maxAttemptsReached = attemptCount >= 12)
                _pollingState.update { state }

                // Track consecutive errors for exponential backoff
                if (state.result == PollingResult.Error) {
                    consecutiveErrors++
                    if (consecutiveErrors >= 2) {
                        // The first error keeps the interval. The second doubles 8000 to 16000,
                        // and the third caps it at 20000.
                        currentInterval = minOf(
                            currentInterval * 2,
                            20000L
                        )
                    }
                } else {
                    // Reset on success
                    consecutiveErrors = 0
                    // Any non-error result restores the base interval at once.
                    currentInterval = 8000L
                }

                // If success or max attempts/timeout reached, stop
                if (state.result in listOf(PollingResult.TermsAccepted) ||
                    attemptCount >= 12 ||
                    System.currentTimeMillis() - startTimeMs >= 120000L) {
                        // This cancels the coroutine's own job, clears pollingJob and resets the
                        // counters, so a later startPolling begins fresh. _pollingState keeps the
                        // last emitted value.
                        stopPolling()
                        break
                }
            } catch (ignore: CancellationException) {
                // Polling was cancelled - exit gracefully
                resetState()
                // This must come before the Exception branch. Otherwise cancellation would be
                // counted as an error and the loop would keep running.
                break
            } catch (e: Exception) {
                // A thrown exception counts toward backoff exactly like an Error result.
                consecutiveErrors++
                if (consecutiveErrors >= 2) {
                    currentInterval = minOf(
                        currentInterval * 2,
                        20000L
                    )
                }
                val maxReached = attemptCount >= 12
                _pollingState.update {
                    PollingState(
                        result = PollingResult.Error,
                        maxAttemptsReached = maxReached
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Map TermsStatusResult to PollingState
         */
        fun mapResult(
            result: TermsStatusResult,
            maxAttemptsReached: Boolean = false
        ): PollingState {
            // Branch order matters. A locked Success that still needs a prompt skips TermsRequired
            // and falls through to the lock check.
            return when {
                // Still waiting for acceptance
                result is TermsStatusResult.Success && result.promptRequired &&
                    result.termsOfUseStatus != TermsOfUseStatus.LOCKED -> {
                    PollingState(PollingResult.TermsRequired, maxAttemptsReached)
                }
                // Terms have been accepted
                result is TermsStatusResult.Success && !result.promptRequired -> {
                    PollingState(PollingResult.TermsAccepted, maxAttemptsReached)
                }
                // Account is locked
                result.isAccountLocked() -> {
                    PollingState(PollingResult.AccountLocked, maxAttemptsReached)
                }
                // Error states
                else -> PollingState(PollingResult.Error, maxAttemptsReached)
            }
        }
    }
}
