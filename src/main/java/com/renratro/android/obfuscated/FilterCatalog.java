/*
 * Builds the editor's fixed filter menu as a DataSourceIdItemList: one no-filter option followed
 * by seven named categories. Each category gets a string id, a label constant, a category image
 * from FilterDrawables and a list of FilterOption entries. A single scratch list, filterAssets, is
 * filled for a category and passed to that category's constructor, then cleared and refilled for
 * the next. The list is built anew on every call, and the order of the add calls is the order of
 * the returned entries.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public abstract class FilterCatalog {
    /**
     * Returns eight top-level entries in fixed order. The none option is at index 0, then the
     * duotone, bw, vintage, smooth, cold, warm and legacy categories at indices 1 to 7.
     */
    public static DataSourceIdItemList<FilterListEntry> buildFilterList() {
        DataSourceIdItemList filterList = new DataSourceIdItemList<>();
        // Scratch list reused for each category. It is filled with that category's options just
        // before the FilterCategory call that receives it, and cleared right after.
        DataSourceIdItemList filterAssets = new DataSourceIdItemList<>();
        // The no-filter option sits alone at the top level, outside any category, so it stays at
        // index 0 ahead of every folder.
        filterList.add(new FilterOption("imgly_filter_none", FilterStrings.pesdk_filter_asset_none));

        // Duotone block: eight options. Their ids are prefixed imgly_duotone_, while every later
        // block uses imgly_lut_.
        filterAssets.add(new FilterOption("imgly_duotone_desert", FilterStrings.pesdk_filter_asset_duotoneDesert));
        filterAssets.add(new FilterOption("imgly_duotone_peach", FilterStrings.pesdk_filter_asset_duotonePeach));
        filterAssets.add(new FilterOption("imgly_duotone_clash", FilterStrings.pesdk_filter_asset_duotoneClash));
        filterAssets.add(new FilterOption("imgly_duotone_plum", FilterStrings.pesdk_filter_asset_duotonePlum));
        filterAssets.add(new FilterOption("imgly_duotone_breezy", FilterStrings.pesdk_filter_asset_duotoneBreezy));
        filterAssets.add(new FilterOption("imgly_duotone_deepblue", FilterStrings.pesdk_filter_asset_duotoneDeepBlue));
        filterAssets.add(new FilterOption("imgly_duotone_frog", FilterStrings.pesdk_filter_asset_duotoneFrog));
        filterAssets.add(new FilterOption("imgly_duotone_sunset", FilterStrings.pesdk_filter_asset_duotoneSunset));
        // Each category takes its id, its label, an ImageSource made from a FilterDrawables
        // constant, and the scratch list as filled at this point.
        filterList.add(new FilterCategory("imgly_filter_category_duotone", FilterStrings.pesdk_filter_folder_duotone, ImageSource.create(FilterDrawables.pesdk_filter_category_duotone), filterAssets));

        // Cleared before refilling, so the entries of the previous block are not in the list when
        // the next category is built.
        filterAssets.clear();
        // Black-and-white block: seven options. The category id is imgly_filter_category_bw, while
        // its label constant is pesdk_filter_folder_b_and_w.
        filterAssets.add(new FilterOption("imgly_lut_ad1920", FilterStrings.pesdk_filter_asset_ad1920));
        filterAssets.add(new FilterOption("imgly_lut_bw", FilterStrings.pesdk_filter_asset_bw));
        filterAssets.add(new FilterOption("imgly_lut_x400", FilterStrings.pesdk_filter_asset_x400));
        filterAssets.add(new FilterOption("imgly_lut_litho", FilterStrings.pesdk_filter_asset_litho));
        filterAssets.add(new FilterOption("imgly_lut_sepiahigh", FilterStrings.pesdk_filter_asset_sepiaHigh));
        filterAssets.add(new FilterOption("imgly_lut_plate", FilterStrings.pesdk_filter_asset_plate));
        filterAssets.add(new FilterOption("imgly_lut_sin", FilterStrings.pesdk_filter_asset_sin));
        filterList.add(new FilterCategory("imgly_filter_category_bw", FilterStrings.pesdk_filter_folder_b_and_w, ImageSource.create(FilterDrawables.pesdk_filter_category_b_w), filterAssets));


        filterAssets.clear();
        // Vintage block: five options.
        filterAssets.add(new FilterOption("imgly_lut_blues", FilterStrings.pesdk_filter_asset_blues));
        filterAssets.add(new FilterOption("imgly_lut_front", FilterStrings.pesdk_filter_asset_front));
        filterAssets.add(new FilterOption("imgly_lut_texas", FilterStrings.pesdk_filter_asset_texas));
        filterAssets.add(new FilterOption("imgly_lut_celsius", FilterStrings.pesdk_filter_asset_celsius));
        filterAssets.add(new FilterOption("imgly_lut_cool", FilterStrings.pesdk_filter_asset_cool));
        filterList.add(new FilterCategory("imgly_filter_category_vintage", FilterStrings.pesdk_filter_folder_vintage, ImageSource.create(FilterDrawables.pesdk_filter_category_vintage), filterAssets));



        filterAssets.clear();
        // Smooth block: six options. Ids and label constants are paired as written, such as
        // imgly_lut_kdynamic with pesdk_filter_asset_dynamic and imgly_lut_pola669 with
        // pesdk_filter_asset_669, so an id cannot be derived from its label name.
        filterAssets.add(new FilterOption("imgly_lut_chest", FilterStrings.pesdk_filter_asset_chest));
        filterAssets.add(new FilterOption("imgly_lut_winter", FilterStrings.pesdk_filter_asset_winter));
        filterAssets.add(new FilterOption("imgly_lut_kdynamic", FilterStrings.pesdk_filter_asset_dynamic));
        filterAssets.add(new FilterOption("imgly_lut_fall", FilterStrings.pesdk_filter_asset_fall));
        filterAssets.add(new FilterOption("imgly_lut_lenin", FilterStrings.pesdk_filter_asset_lenin));
        filterAssets.add(new FilterOption("imgly_lut_pola669", FilterStrings.pesdk_filter_asset_669));
        filterList.add(new FilterCategory("imgly_filter_category_smooth", FilterStrings.pesdk_filter_folder_smooth, ImageSource.create(FilterDrawables.pesdk_filter_category_smooth), filterAssets));


        filterAssets.clear();
        // Cold block: six options, with imgly_lut_bleached and imgly_lut_bleachedblue as separate
        // entries.
        filterAssets.add(new FilterOption("imgly_lut_elder", FilterStrings.pesdk_filter_asset_elder));
        filterAssets.add(new FilterOption("imgly_lut_orchid", FilterStrings.pesdk_filter_asset_orchid));
        filterAssets.add(new FilterOption("imgly_lut_bleached", FilterStrings.pesdk_filter_asset_bleached));
        filterAssets.add(new FilterOption("imgly_lut_bleachedblue", FilterStrings.pesdk_filter_asset_bBlue));
        filterAssets.add(new FilterOption("imgly_lut_breeze", FilterStrings.pesdk_filter_asset_breeze));
        filterAssets.add(new FilterOption("imgly_lut_blueshadows", FilterStrings.pesdk_filter_asset_blueShade));
        filterList.add(new FilterCategory("imgly_filter_category_cold", FilterStrings.pesdk_filter_folder_cold, ImageSource.create(FilterDrawables.pesdk_filter_category_cold), filterAssets));


        filterAssets.clear();
        // Warm block: five options. imgly_lut_sunset here is a different id from
        // imgly_duotone_sunset in the duotone block, since the prefixes differ.
        filterAssets.add(new FilterOption("imgly_lut_sunset", FilterStrings.pesdk_filter_asset_sunset));
        filterAssets.add(new FilterOption("imgly_lut_eighties", FilterStrings.pesdk_filter_asset_80s));
        filterAssets.add(new FilterOption("imgly_lut_evening", FilterStrings.pesdk_filter_asset_evening));
        filterAssets.add(new FilterOption("imgly_lut_k2", FilterStrings.pesdk_filter_asset_k2));
        filterAssets.add(new FilterOption("imgly_lut_nogreen", FilterStrings.pesdk_filter_asset_noGreen));
        filterList.add(new FilterCategory("imgly_filter_category_warm", FilterStrings.pesdk_filter_folder_warm, ImageSource.create(FilterDrawables.pesdk_filter_category_warm), filterAssets));


        filterAssets.clear();
        // Legacy block: thirty-two options, the largest category. A new option here needs one more
        // add call before the FilterCategory line below.
        filterAssets.add(new FilterOption("imgly_lut_ancient", FilterStrings.pesdk_filter_asset_ancient));
        filterAssets.add(new FilterOption("imgly_lut_cottoncandy", FilterStrings.pesdk_filter_asset_candy));
        filterAssets.add(new FilterOption("imgly_lut_classic", FilterStrings.pesdk_filter_asset_classic));
        filterAssets.add(new FilterOption("imgly_lut_colorful", FilterStrings.pesdk_filter_asset_colorful));
        filterAssets.add(new FilterOption("imgly_lut_creamy", FilterStrings.pesdk_filter_asset_creamy));
        filterAssets.add(new FilterOption("imgly_lut_fixie", FilterStrings.pesdk_filter_asset_fixie));
        filterAssets.add(new FilterOption("imgly_lut_food", FilterStrings.pesdk_filter_asset_food));
        filterAssets.add(new FilterOption("imgly_lut_fridge", FilterStrings.pesdk_filter_asset_fridge));
        filterAssets.add(new FilterOption("imgly_lut_clam", FilterStrings.pesdk_filter_asset_glam));
        filterAssets.add(new FilterOption("imgly_lut_gobblin", FilterStrings.pesdk_filter_asset_goblin));
        filterAssets.add(new FilterOption("imgly_lut_highcontrast", FilterStrings.pesdk_filter_asset_hicon));
        filterAssets.add(new FilterOption("imgly_lut_highcarb", FilterStrings.pesdk_filter_asset_carb));
        filterAssets.add(new FilterOption("imgly_lut_k1", FilterStrings.pesdk_filter_asset_k1));
        filterAssets.add(new FilterOption("imgly_lut_k6", FilterStrings.pesdk_filter_asset_k6));
        filterAssets.add(new FilterOption("imgly_lut_keen", FilterStrings.pesdk_filter_asset_keen));
        filterAssets.add(new FilterOption("imgly_lut_lomo", FilterStrings.pesdk_filter_asset_lomo));
        filterAssets.add(new FilterOption("imgly_lut_lomo100", FilterStrings.pesdk_filter_asset_lomo100));
        filterAssets.add(new FilterOption("imgly_lut_lucid", FilterStrings.pesdk_filter_asset_lucid));
        filterAssets.add(new FilterOption("imgly_lut_mellow", FilterStrings.pesdk_filter_asset_mellow));
        filterAssets.add(new FilterOption("imgly_lut_neat", FilterStrings.pesdk_filter_asset_neat));
        filterAssets.add(new FilterOption("imgly_lut_pale", FilterStrings.pesdk_filter_asset_pale));
        filterAssets.add(new FilterOption("imgly_lut_pitched", FilterStrings.pesdk_filter_asset_pitched));
        filterAssets.add(new FilterOption("imgly_lut_polasx", FilterStrings.pesdk_filter_asset_sx));
        filterAssets.add(new FilterOption("imgly_lut_pro400", FilterStrings.pesdk_filter_asset_pro400));
        filterAssets.add(new FilterOption("imgly_lut_quozi", FilterStrings.pesdk_filter_asset_quozi));
        filterAssets.add(new FilterOption("imgly_lut_settled", FilterStrings.pesdk_filter_asset_settled));
        filterAssets.add(new FilterOption("imgly_lut_seventies", FilterStrings.pesdk_filter_asset_70s));
        filterAssets.add(new FilterOption("imgly_lut_soft", FilterStrings.pesdk_filter_asset_soft));
        filterAssets.add(new FilterOption("imgly_lut_steel", FilterStrings.pesdk_filter_asset_steel));
        filterAssets.add(new FilterOption("imgly_lut_summer", FilterStrings.pesdk_filter_asset_summer));
        filterAssets.add(new FilterOption("imgly_lut_tender", FilterStrings.pesdk_filter_asset_tender));
        filterAssets.add(new FilterOption("imgly_lut_twilight", FilterStrings.pesdk_filter_asset_twilight));
        // Last category; it follows the same id, label and icon pattern as the others.
        filterList.add(new FilterCategory("imgly_filter_category_legacy", FilterStrings.pesdk_filter_folder_legacy, ImageSource.create(FilterDrawables.pesdk_filter_category_legacy), filterAssets));

        // The final clear leaves the scratch list empty; only filterList is returned.
        filterAssets.clear();
        // The blocks add 8+7+5+6+6+5+32 = 69 options in all, and the returned list holds 1 + 7 = 8
        // top-level entries.
        return filterList;
    }
}
