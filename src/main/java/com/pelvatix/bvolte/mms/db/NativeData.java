/*
 * Mutable holder of two maps, two sets, a MemoryCacheMap built with 100, and a latestTime value;
 * all start empty or 0.
 */
package com.pelvatix.bvolte.mms.db;

import com.pelvatix.bvolte.mms.util.MemoryCacheMap;

import java.util.HashMap;
import java.util.HashSet;

class NativeData {
  final HashMap ids = new HashMap();

  final HashSet latestIds = new HashSet();

  final HashSet changed = new HashSet();

  final HashMap pending = new HashMap();

  final MemoryCacheMap recents = new MemoryCacheMap(100);

  long latestTime;
}
