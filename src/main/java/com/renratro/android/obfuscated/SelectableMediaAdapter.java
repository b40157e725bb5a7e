package com.renratro.android.obfuscated;

import java.util.List;

/** A media list whose items can be selected; its host follows it through a DataChangeListener. */
public interface SelectableMediaAdapter
{
    int getItemCount();

    /** Whether there is anything to select. */
    boolean isSelectionAvailable();

    boolean isSelectMode();

    void enterSelectMode();

    void exitSelectMode();

    void setDataChangeListener(DataChangeListener listener);

    List<?> getSelectedItems();
}
