package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * A matcher that decides whether a candidate matches.
 */
public interface ItemMatcher
{
    /**
     * Match the candidate.
     * @param candidate The candidate to match against.
     * @return True if the candidate is a valid match; false otherwise.
     */
    boolean matches(@NonNull Candidate candidate);
}
