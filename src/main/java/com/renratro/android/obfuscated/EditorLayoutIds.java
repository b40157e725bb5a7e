/*
 * Re-exports layout resource ids from the library's R.layout class as static fields of one holder
 * class, each field named exactly like the layout it mirrors. Nothing here chooses or computes an
 * id: each value is copied from the library field of the same name when the class initialises. The
 * class has no methods and no instance state.
 */
package com.renratro.android.obfuscated;

/**
 * Declared final, so it cannot be subclassed; it holds only static constants.
 */
public final class EditorLayoutIds {
    /**
     * Each assignment names the library field directly, so a layout renamed or removed in the
     * library breaks compilation here rather than failing at lookup time.
     */
    public static final int imgly_activity_photo_editor = ly.img.android.R.layout.imgly_activity_photo_editor;
    public static final int imgly_design_color_item = ly.img.android.R.layout.imgly_design_color_item;
    public static final int imgly_list_item_color = ly.img.android.R.layout.imgly_list_item_color;
    public static final int imgly_list_item_color_pipette = ly.img.android.R.layout.imgly_list_item_color_pipette;
    public static final int imgly_list_item_folder = ly.img.android.R.layout.imgly_list_item_folder;
    public static final int imgly_list_item_font = ly.img.android.R.layout.imgly_list_item_font;
    public static final int imgly_list_item_font_big = ly.img.android.R.layout.imgly_list_item_font_big;
    public static final int imgly_list_item_option = ly.img.android.R.layout.imgly_list_item_option;
    public static final int imgly_list_item_quick_option = ly.img.android.R.layout.imgly_list_item_quick_option;
    public static final int imgly_list_item_space = ly.img.android.R.layout.imgly_list_item_space;
    public static final int imgly_list_item_text_design = ly.img.android.R.layout.imgly_list_item_text_design;
    public static final int imgly_list_item_tool = ly.img.android.R.layout.imgly_list_item_tool;
    public static final int imgly_option_list = ly.img.android.R.layout.imgly_option_list;
    /**
     * The panel ids keep the library's naming; a layout added to the library is reachable through
     * this class only after a matching field is added here by hand.
     */
    public static final int imgly_panel_tool_color = ly.img.android.R.layout.imgly_panel_tool_color;
    public static final int imgly_panel_tool_font = ly.img.android.R.layout.imgly_panel_tool_font;
    public static final int imgly_panel_tool_menu = ly.img.android.R.layout.imgly_panel_tool_menu;
    public static final int imgly_panel_tool_text = ly.img.android.R.layout.imgly_panel_tool_text;
    public static final int imgly_panel_tool_text_design = ly.img.android.R.layout.imgly_panel_tool_text_design;
    public static final int imgly_panel_tool_text_design_option = ly.img.android.R.layout.imgly_panel_tool_text_design_option;
    public static final int imgly_panel_tool_text_option = ly.img.android.R.layout.imgly_panel_tool_text_option;
    public static final int imgly_popup_activity_spinner = ly.img.android.R.layout.imgly_popup_activity_spinner;
    public static final int imgly_popup_confirm_dialog = ly.img.android.R.layout.imgly_popup_confirm_dialog;
    public static final int imgly_popup_error_dialog = ly.img.android.R.layout.imgly_popup_error_dialog;
    public static final int imgly_widget_actionbar = ly.img.android.R.layout.imgly_widget_actionbar;
    public static final int imgly_widget_actionbar_title = ly.img.android.R.layout.imgly_widget_actionbar_title;
    public static final int imgly_widget_color_picker = ly.img.android.R.layout.imgly_widget_color_picker;
    public static final int imgly_widget_slider = ly.img.android.R.layout.imgly_widget_slider;
    /**
     * The notification layouts are read from the same library R class as the editor layouts, not
     * from the platform, so they resolve to whatever ids that class holds.
     */
    public static final int notification_action = ly.img.android.R.layout.notification_action;
    public static final int notification_action_tombstone = ly.img.android.R.layout.notification_action_tombstone;
    public static final int notification_template_custom_big = ly.img.android.R.layout.notification_template_custom_big;
    public static final int notification_template_icon_group = ly.img.android.R.layout.notification_template_icon_group;
    public static final int notification_template_part_chronometer = ly.img.android.R.layout.notification_template_part_chronometer;
    public static final int notification_template_part_time = ly.img.android.R.layout.notification_template_part_time;
}
