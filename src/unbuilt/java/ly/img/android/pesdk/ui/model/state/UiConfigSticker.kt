package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.ReflectionHelper
import com.renratro.android.obfuscated.DelegatedProperty
import com.renratro.android.obfuscated.OptionBase
import com.renratro.android.obfuscated.FilterItem
import com.renratro.android.obfuscated.Lists
import com.renratro.android.obfuscated.ImageStickerItem
import com.renratro.android.obfuscated.StickerCategory
import com.renratro.android.obfuscated.StickerOption
import com.renratro.android.obfuscated.StickerTypeOption
import com.renratro.android.obfuscated.StickerButtonOption
import com.renratro.android.obfuscated.SpacerItem
import com.renratro.android.obfuscated.IconOption
import com.renratro.android.obfuscated.ColorItem
import com.renratro.android.obfuscated.PipetteItem
import com.renratro.android.obfuscated.ColorValue
import com.renratro.android.obfuscated.StickerDrawables
import com.renratro.android.obfuscated.StickerStrings

import kotlin.jvm.internal.MutablePropertyReference1Impl

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This state contains the sticker settings: the sticker categories, the options, the quick-options and the sticker colors.
 */
class UiConfigSticker : ImglySettings {

    enum class Event

    /**
     * This is the currently available list of categories with all stickers.
     *
     * It is recommended that you do not change this list directly. But call [.setStickerLists] to replace the categories of stickers.
     */
    @JvmField
    val stickerListsValueState: ImglySettings.b = ImglySettings.c(DataSourceIdItemList<FilterItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * The list that contains all options that are supported by the sticker panel.
     *
     * @see .optionList
     */
    @JvmField
    val optionListState: ImglySettings.b = ImglySettings.c(DataSourceArrayList<OptionBase>().apply {
            // The list holds these options in this order. The integer arguments are kept exactly
            // as written.
            add(StickerOption(14))
            add(StickerOption(13))
            add(StickerTypeOption(2, 0))
            add(StickerTypeOption(1, 0))
            add(StickerOption(12))
            add(StickerOption(10))
            add(StickerOption(11))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())
    /**
     * The list that contains all quick-options that are supported by the sticker panel.
     *
     * @see .quickOptionList
     */
    @JvmField
    val quickOptionListState: ImglySettings.b = ImglySettings.c(DataSourceArrayList<OptionBase>().apply {
            // List position and id differ here. For example, undo sits at index 6 with id 9, and
            // redo at index 7 with id 8, so lookups by position and by id give different answers.
            add(StickerButtonOption(0, StickerStrings.pesdk_sticker_button_add, ImageSource.create(StickerDrawables.imgly_icon_add)))
            add(StickerButtonOption(7, StickerStrings.pesdk_sticker_button_delete, ImageSource.create(StickerDrawables.imgly_icon_delete)))
            // SpacerItem(1) separates the add/delete pair from flip/bring-to-front, and that pair
            // from undo/redo.
            add(SpacerItem(1))
            add(StickerButtonOption(3, StickerStrings.pesdk_sticker_button_flipH, ImageSource.create(StickerDrawables.imgly_icon_horizontal_flip)))
            add(ToggleOption(6, StickerStrings.pesdk_sticker_button_bringToFront, ImageSource.create(StickerDrawables.imgly_icon_to_front)))
            add(SpacerItem(1))
            add(IconOption(9, StickerDrawables.imgly_icon_undo, false))
            add(IconOption(8, StickerDrawables.imgly_icon_redo, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())

    /**
     * This is the list that contains all colors which can be selected for a sticker.
     *
     * @see .stickerColorList
     */
    @JvmField
    val stickerColorListState: ImglySettings.b = ImglySettings.c(DataSourceArrayList<ColorItem>().apply {
            // The pipette entry is at index 0, so the first fixed color sits at index 1. Color
            // values are given as signed Int literals.
            add(PipetteItem(StickerStrings.pesdk_common_title_pipettableColor))
            add(ColorItem(StickerStrings.pesdk_common_title_transparentColor, ColorValue(0x0)))
            add(ColorItem(StickerStrings.pesdk_common_title_whiteColor, ColorValue(-0x1)))
            add(ColorItem(StickerStrings.pesdk_common_title_grayColor, ColorValue(-0x828283)))
            add(ColorItem(StickerStrings.pesdk_common_title_blackColor, ColorValue(-0x1000000)))
            add(ColorItem(StickerStrings.pesdk_common_title_lightBlueColor, ColorValue(-0x993301)))
            add(ColorItem(StickerStrings.pesdk_common_title_blueColor, ColorValue(-0x997901)))
            add(ColorItem(StickerStrings.pesdk_common_title_purpleColor, ColorValue(-0x799901)))
            add(ColorItem(StickerStrings.pesdk_common_title_orchidColor, ColorValue(-0x42981d)))
            add(ColorItem(StickerStrings.pesdk_common_title_pinkColor, ColorValue(-0x9a35)))
            add(ColorItem(StickerStrings.pesdk_common_title_redColor, ColorValue(-0x18afb0)))
            add(ColorItem(StickerStrings.pesdk_common_title_orangeColor, ColorValue(-0xd77ab)))
            add(ColorItem(StickerStrings.pesdk_common_title_goldColor, ColorValue(-0x1339a)))
            add(ColorItem(StickerStrings.pesdk_common_title_yellowColor, ColorValue(-0x89d)))
            add(ColorItem(StickerStrings.pesdk_common_title_oliveColor, ColorValue(-0x34009b)))
            add(ColorItem(StickerStrings.pesdk_common_title_greenColor, ColorValue(-0x63106a)))
            add(ColorItem(StickerStrings.pesdk_common_title_aquamarinColor, ColorValue(-0xab0016)))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>())


    /**
     * This is the list of all sticker categories.
     */
    val stickerLists : DataSourceIdItemList<FilterItem>
        get() = this.stickerListsValue

    /**
     * Replaces the sticker categories with the given ones.
     *
     * @param stickerLists the new sticker categories
     */
    fun setStickerLists(vararg stickerLists: FilterItem) {
        // The existing list's content is replaced through set() without reassigning the reference.
        // Anyone holding stickerLists keeps the same instance and sees the new categories.
        this.stickerLists.set(Lists.b(*stickerLists))
    }

    /**
     * @see .optionListState
     */
    val optionList : DataSourceArrayList<OptionBase>
        get() = optionListState.a(this, properties[1]) as DataSourceArrayList<OptionBase>
    /**
     * @see .quickOptionListState
     */
    val quickOptionList : DataSourceArrayList<OptionBase>
        get() = quickOptionListState.a(this, properties[2]) as DataSourceArrayList<OptionBase>
    /**
     * @see .stickerColorListState
     */
    val stickerColorList : DataSourceArrayList<ColorItem>
        get() = stickerColorListState.a(this, properties[3]) as DataSourceArrayList<ColorItem>
    /**
     * This is the currently available list of categories with all stickers.
     *
     * It is recommended that you do not change this list directly. But call [.setStickerLists] to replace the categories of stickers.
     */
    val stickerListsValue : DataSourceIdItemList<FilterItem>
        get() = stickerListsValueState.a(this, properties[0]) as DataSourceIdItemList<FilterItem>
    /**
     * Find method to get a [FilterItem] by its [String] id
     *
     * @param identifier of the required [FilterItem]
     * @return [FilterItem] if it exists with the given [String] id
     */
    fun findStickerList(identifier: String?): FilterItem? {
        // Returns null when no category in stickerLists has this id.
        return stickerLists.findById(identifier)
    }

    /**
     * Add a personal sticker to the category  "imgly_sticker_category_personal".
     * Note:
     * If the list "imgly_sticker_category_personal" not exist, it will be created.
     *
     * @param imageStickerItem sticker that is added to the personal category
     */
    fun addPersonalSticker(imageStickerItem: ImageStickerItem) {
        // The cast to StickerCategory? throws ClassCastException if an item with this id exists
        // but is a different FilterItem type.
        var category = findStickerList("imgly_sticker_category_personal") as StickerCategory?

        if (category == null) {
            // The personal category is inserted at index 1, not appended. Its thumbnail comes from
            // the first sticker that triggers its creation.
            stickerLists.add(1, StickerCategory(
                    "imgly_sticker_category_personal",
                    StickerStrings.pesdk_sticker_category_name_custom,
                    imageStickerItem.getThumbnailSource()))
            // The category is found again by id instead of keeping the created object, so category
            // refers to whatever stickerLists holds under that id.
            category = findStickerList("imgly_sticker_category_personal") as StickerCategory?
        }

        // The !! throws NullPointerException if the second lookup still finds nothing. Each call
        // appends imageStickerItem to the category's assets.
        category!!.assets.add(imageStickerItem)
    }

    /**
     * A fresh instance passes a null Parcel to the superclass. CREATOR restores through the Parcel
     * constructor.
     */
    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * The getters index this array directly: stickerListsValue uses 0, optionList 1,
     * quickOptionList 2 and stickerColorList 3. Reordering the references without updating those
     * indices pairs a getter with another property's reference.
     */
    companion object {
        /**
         * Property references passed to the settings values on access.
         */
        @JvmField
        val properties = arrayOf<DelegatedProperty>(
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigSticker::class.java),
                        "stickerListsValue",
                        "getStickerListsValue()Lly/img/android/pesdk/ui/utils/DataSourceIdItemList;").also { ReflectionHelper.a(it) },
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigSticker::class.java),
                        "optionList",
                        "getOptionList()Lly/img/android/pesdk/utils/DataSourceArrayList;").also { ReflectionHelper.a(it) },
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigSticker::class.java),
                        "quickOptionList",
                        "getQuickOptionList()Lly/img/android/pesdk/utils/DataSourceArrayList;").also { ReflectionHelper.a(it) },
                MutablePropertyReference1Impl(ReflectionHelper.a(UiConfigSticker::class.java),
                        "stickerColorList",
                        "getStickerColorList()Lly/img/android/pesdk/utils/DataSourceArrayList;").also { ReflectionHelper.a(it) }
        )
        // createFromParcel delegates to the Parcel constructor. newArray returns an array filled
        // with nulls of the requested size.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }
}
