package com.renratro.android.obfuscated;

/**
 * Something an {@link ItemMatcher} can match.
 */
public interface Candidate {
}
