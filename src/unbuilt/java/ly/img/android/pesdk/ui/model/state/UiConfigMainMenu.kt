package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.ReflectionHelper
import com.renratro.android.obfuscated.DelegatedProperty
import com.renratro.android.obfuscated.OptionBase
import com.renratro.android.obfuscated.IconOption
import com.renratro.android.obfuscated.SpacerItem
import com.renratro.android.obfuscated.ToolItem
import com.renratro.android.obfuscated.MainMenuDrawables
import com.renratro.android.obfuscated.MainMenuStrings

import kotlin.jvm.internal.MutablePropertyReference1Impl

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This settings class provide all options for the main-menu.
 */
class UiConfigMainMenu : ImglySettings, Parcelable {
    /**
     * This is the initial tool, that is loaded on the MainMenu.
     */
    @JvmField
    val initialToolValueState: ImglySettings.b = ImglySettings.c(null, String::class.java, RevertStrategy.NONE, true, arrayOf<String>())
    /**
     * This is the list of all available tools that are shown in the main-menu
     */
    @JvmField
    val toolListState: ImglySettings.b = ImglySettings.c(DataSourceIdItemList<ToolItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf<String>())
    /**
     * This is the list of all quick-options that are shown in the main-menu
     */
    @JvmField
    val quickOptionsListState: ImglySettings.b = ImglySettings.c(DataSourceArrayList<OptionBase>().apply {
            add(SpacerItem(1))
            add(IconOption(0, MainMenuDrawables.imgly_icon_undo, false))
            add(IconOption(1, MainMenuDrawables.imgly_icon_redo, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())


    /**
     * Each getter passes its own entry of properties. Index 0, 1 and 2 must match the order of the
     * references in the companion array, where each reference carries the same property name as
     * its getter.
     */
    val initialToolValue : String?
        get() = initialToolValueState.a(this, properties[0]) as String?
    val toolList : DataSourceIdItemList<ToolItem>
        get() = toolListState.a(this, properties[1]) as DataSourceIdItemList<ToolItem>
    val quickOptionsList : DataSourceArrayList<OptionBase>
        get() = quickOptionsListState.a(this, properties[2]) as DataSourceArrayList<OptionBase>

    /**
     * A fresh instance hands a null Parcel to the superclass. Restoring from a Parcel goes through
     * the other constructor instead.
     */
    constructor() : this(null)

    /**
     * CREATOR uses this constructor to rebuild the settings from a Parcel.
     */
    constructor(parcel: Parcel?) : super(parcel)

    override fun n(): Boolean {
        return false
    }

    /**
     * super.h() runs before the defaults are added, and defaults are added only while toolList is
     * empty. Tools already in the list are never merged with or replaced by these entries.
     */
    override fun h() {
        super.h()

        // If there are no tools added before, add tool as default behaviour
        if (toolList.size == 0) {
            // Trim is added only when the TRIM check passes and a() returns VESDK. Because it is
            // checked first, it heads the list whenever it is present.
            if (a(Feature.TRIM) && a() == IMGLYProduct.VESDK) {
                toolList.add(ToolItem(
                        "imgly_tool_trim",
                        MainMenuStrings.vesdk_video_trim_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_trim)))
            }
            // The transform entry's id is INITIAL_TOOL, the same value resolveInitialTool returns.
            // Reassigning INITIAL_TOOL before this runs changes both.
            if (a(Feature.TRANSFORM)) {
                toolList.add(ToolItem(
                        INITIAL_TOOL,
                        MainMenuStrings.pesdk_transform_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_transform)))
            }
            // The order of these checks is the order of toolList, and each feature adds at most
            // one entry. For example, with only TRANSFORM, FILTER and TEXT enabled, the list is
            // transform, filter, text.
            if (a(Feature.FILTER)) {
                toolList.add(ToolItem(
                        "imgly_tool_filter",
                        MainMenuStrings.pesdk_filter_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_filters)))
            }
            if (a(Feature.ADJUSTMENTS)) {
                toolList.add(ToolItem(
                        "imgly_tool_adjustment",
                        MainMenuStrings.pesdk_adjustments_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_adjust)))
            }
            if (a(Feature.FOCUS)) {
                toolList.add(ToolItem(
                        "imgly_tool_focus",
                        MainMenuStrings.pesdk_focus_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_focus)))
            }
            if (a(Feature.STICKER)) {
                toolList.add(ToolItem(
                        "imgly_tool_sticker_selection",
                        MainMenuStrings.pesdk_sticker_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_sticker)))
            }
            if (a(Feature.TEXT)) {
                toolList.add(ToolItem(
                        "imgly_tool_text",
                        MainMenuStrings.pesdk_text_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_text)))
            }
            if (a(Feature.TEXT_DESIGN)) {
                toolList.add(ToolItem(
                        "imgly_tool_text_design",
                        MainMenuStrings.pesdk_textDesign_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_text_design)))
            }
            if (a(Feature.OVERLAY)) {
                toolList.add(ToolItem(
                        "imgly_tool_overlay",
                        MainMenuStrings.pesdk_overlay_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_overlay)))
            }
            if (a(Feature.FRAME)) {
                toolList.add(ToolItem(
                        "imgly_tool_frame",
                        MainMenuStrings.pesdk_frame_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_frame)))
            }
            if (a(Feature.BRUSH)) {
                toolList.add(ToolItem(
                        "imgly_tool_brush",
                        MainMenuStrings.pesdk_brush_title_name,
                        ImageSource.create(MainMenuDrawables.imgly_icon_tool_brush)))
            }
        }
    }

    /**
     * This method tries to resolve the main tool that should be shown initially in the main menu.
     *
     * If the initial tool is set in the [.getInitialToolValue], this tool will
     * be returned. If there are no tool set in the initialToolValue, the method will check if the [Feature.TRANSFORM] is configured in the PESDK.
     * If the feature is not enabled the default tool is  returned, that is set in [.getInitialToolValue].
     * If the [Feature.TRANSFORM] is enabled, the method evaluate the behaviour to show TransformTool based on the [UiConfigAspect.ForceCrop] setting and [TransformSettings.c0].
     *
     * @return the logical tool to show
     */
    fun resolveInitialTool(): String? {
        // A NoClassDefFoundError thrown anywhere in this block is caught, and the method then
        // falls back to initialToolValue.
        try {
            // An explicitly set initialToolValue always wins. The ForceCrop rules are consulted
            // only when it is null and the TRANSFORM check passes.
            if (initialToolValue == null && a(Feature.TRANSFORM)) {
                when (getStateModel(UiConfigAspect::class.java).r()) {
                    UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS -> return INITIAL_TOOL
                    // Under SHOW_TOOL_WHEN_CROP_UNMATCHED, the transform tool is returned only if
                    // c0() is true. Otherwise this case falls through, like every ForceCrop value
                    // other than SHOW_TOOL_ALWAYS.
                    UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED -> if (getStateModel(TransformSettings::class.java).c0()) {
                        return INITIAL_TOOL
                    }
                    else -> {
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // If no aspect state is available we can not resolve a possible restriction
        }

        // Every fall-through path ends here. Since this line is reached either with a value that
        // skipped the aspect rules or with null, it returns null when no initial tool was
        // configured and no rule chose transform.
        return initialToolValue
    }

    companion object {
        /**
         * Property references passed to the settings values on access.
         */
        @JvmField
        val properties = arrayOf<DelegatedProperty>(
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigMainMenu::class.java),
                        "initialToolValue",
                        "getInitialToolValue()Ljava/lang/String;").also { ReflectionHelper.a(it) },
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigMainMenu::class.java),
                        "toolList",
                        "getToolList()Lly/img/android/pesdk/ui/utils/DataSourceIdItemList;").also { ReflectionHelper.a(it) },
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigMainMenu::class.java),
                        "quickOptionsList",
                        "getQuickOptionsList()Lly/img/android/pesdk/utils/DataSourceArrayList;").also { ReflectionHelper.a(it) }

                )
        /**
         * Parcelable requires this field. createFromParcel delegates to the Parcel constructor, so
         * restored instances go through the same superclass path.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)
            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }

        /**
         * The id of the transform tool.
         */
        @JvmField
        var INITIAL_TOOL = "imgly_tool_transform"
    }
}
