/*
 * Declares lookup, listing and reading of named entries, plus the whole content as bytes.
 */
package com.renratro.android.obfuscated;

import java.util.Iterator;

public interface ContentSource {
  boolean hasEntry(String name);

  Iterator<String> entryNames();

  String readEntry(String name);

  byte[] getContent();
}
