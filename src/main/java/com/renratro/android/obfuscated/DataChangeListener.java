package com.renratro.android.obfuscated;

/**
 * What a selectable media adapter tells its host about selection and data changes. The methods a
 * host may ignore have empty defaults.
 */
public interface DataChangeListener
{
    void updateSelectionCount(int count);

    void onSelectionCleared();

    void updateRightTitleVisibility(int count);

    void onSelectModeToggled(boolean on);

    void refreshMultiSelectView(int menuId, int selectedCount);

    default void onItemCountChanged(int count)
    {
    }

    default void onSelectionModeStarted(boolean longPressed)
    {
    }

    default void onSelectionModeEnded()
    {
    }

    default void onSelectionChanged(int count, int position)
    {
    }

    default void onLoadFinished(int count)
    {
    }
}
