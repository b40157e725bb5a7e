package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;

public final class PanelAccessorRegistry {

  /**
   * This is the same HashMap object as $EventAccessorMap.a, not a copy. Entries put here are
   * visible through both names.
   */
  public static final HashMap<Class<?>, Class<?>> accessorMap = $EventAccessorMap.a;

  static {
    // Touching each map makes sure its class is initialized before the registry is used.
    CoreEventAccessorMap.map.size();
    $EventAccessorMap.a.size();
    ExtraEventAccessorMap.map.size();
    ToolEventAccessorMap.map.size();
    // Runs once, when the class is initialized.
    accessorMap.put(TextDesignOptionToolPanel.class, TextDesignOptionPanelAccessor.class);
  }
}
