/*
 * Declares named int values for the style names used by a photo-editing UI: camera screens, editor
 * panels, popups, widgets, themes and notification text. The class has no methods and no instance
 * state, and no call order applies. Callers only read the values. Names follow underscore-joined
 * prefixes such as Imgly_PESDK_Editor_Panel_Sticker, and the values that share a prefix mostly sit
 * in a run of consecutive numbers.
 */
package com.renratro.android.obfuscated;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would hold nothing because every member is static. Each
 * field is a constant variable, so the compiler copies its number into any class that reads it. If
 * a value is changed here and the reading classes are not recompiled, they keep using the old
 * number.
 */
public final class StyleResources {

	/**
	 * Fields are not declared in value order. This TextDesign entry is 2131886528, yet ColorItem
	 * (2131886526) and ColorItem_Icon (2131886527) are declared further down. No code here relies
	 * on declaration order, so fields can be moved or regrouped without changing any value.
	 */
	public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorList = 2131886528;

	public static final int Imgly_PESDK_Editor_Panel_Transform = 2131886546;

	public static final int Imgly_PESDK_Editor_Popup = 2131886560;

	/**
	 * The notification text values are not consecutive. This base entry is 2131886785, and the
	 * Info, Line2, Time and Title variants further down are 2131886786, 2131886788, 2131886791 and
	 * 2131886793. No constant in this class holds 2131886787, 2131886789, 2131886790 or
	 * 2131886792.
	 */
	public static final int TextAppearance_Compat_Notification = 2131886785;

	/**
	 * PESDKBaseTheme, declared just below, is 2131886665, one less than this value. The value
	 * order is the reverse of the declaration order for these two themes.
	 */
	public static final int PESDKMobileUIDefaultTheme = 2131886666;

	/**
	 * Writing final before static means the same as the usual static final order. The field is
	 * still a public compile-time constant like the others.
	 */
	public final static int Imgly_PESDK_Camera_UI = 2131886402;

	public static final int PESDKBaseTheme = 2131886665;

	/**
	 * The camera preview group runs CameraPreview 2131886399, Focus 2131886400, Surface
	 * 2131886401. It sits right after Imgly_PESDK_Camera at 2131886398.
	 */
	public static final int Imgly_PESDK_Camera_CameraPreview = 2131886399;

	public static final int Imgly_PESDK_Widget_ActionBar = 2131886589;

	/**
	 * This value, 2131886396, falls between Imgly (2131886395) and Imgly_PESDK_Button
	 * (2131886397). So the shortest prefixes take the lowest numbers of the Imgly range.
	 */
	public static final int Imgly_PESDK = 2131886396;

	/**
	 * Imgly_PESDK_default starts a run of seven consecutive values: default 2131886604, Item 605,
	 * Item_Icon 606, Item_Label 607, Item_SelectOverlay 608, Item_Value 609 and OptionList 610.
	 * Imgly_Theme continues at 2131886611.
	 */
	public static final int Imgly_PESDK_default = 2131886604;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorPicker = 2131886444;

	/**
	 * The camera footer buttons take consecutive values. Button is 2131886404, FilterButton 405,
	 * GalleryButton 406 and ShutterButton 407. The Footer container itself is 2131886403.
	 */
	public static final int Imgly_PESDK_Camera_UI_Footer_Button_FilterButton = 2131886405;

	public static final int Imgly_PESDK_Editor_Panel_Text = 2131886520;

	public static final int Imgly_PESDK_Editor_Panel_Adjust_SeekSlider = 2131886434;

	public static final int Imgly_PESDK_Editor_Panel_Focus_SeekSlider = 2131886456;

	public static final int Imgly_PESDK_Camera_CameraPreview_Focus = 2131886400;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorItem_Icon = 2131886527;

	public static final int Imgly_PESDK_Editor_Panel_Transform_Button_Rotate = 2131886549;

	public static final int Imgly_PESDK_Widget_default_ColorPicker = 2131886603;

	public static final int Imgly_PESDK_Editor_Panel_Tool = 2131886538;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_OptionList = 2131886507;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem = 2131886513;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_ModeList = 2131886491;

	/**
	 * The error popup values form one block from 2131886576 to 2131886582 in the order Error,
	 * Background, Button, Button_Agree, ButtonContainer, Text, Title. Only ButtonContainer is
	 * declared here, away from the rest of the block.
	 */
	public static final int Imgly_PESDK_Editor_Popup_Error_ButtonContainer = 2131886580;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Overlay_Icon = 2131886536;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_ColorItem = 2131886526;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_Thumb = 2131886505;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem = 2131886445;

	public static final int Imgly_PESDK_Editor_Panel_Color = 2131886439;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_SeekSlider = 2131886498;

	public static final int Imgly_PESDK_Editor_Panel_Menu = 2131886480;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem = 2131886466;

	public static final int Imgly_PESDK_Editor_Panel_Adjust_SmallOptionList = 2131886435;

	public static final int Imgly_PESDK_Editor_Panel_Transform_Button_Flip = 2131886548;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_Icon = 2131886442;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Overlay = 2131886535;

	public static final int Imgly_PESDK_Editor_Panel_Font_Thumb = 2131886470;

	/**
	 * This Transparent variant is 2131886587, one above Imgly_PESDK_SeekSlider (2131886586). The
	 * next value, 2131886588, belongs to Imgly_PESDK_Widget.
	 */
	public static final int Imgly_PESDK_SeekSlider_Transparent = 2131886587;

	public static final int Imgly_PESDK_Editor_Activity = 2131886421;

	public static final int Imgly_PESDK_Camera_UI_Footer_ExpandableContainer = 2131886409;

	public static final int Imgly_PESDK_Camera_UI_Footer_Button = 2131886404;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_OptionList = 2131886530;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Overlay = 2131886496;

	public static final int Imgly_PESDK_Editor_Panel_SmallOptionItem_Icon = 2131886500;

	public static final int Imgly_PESDK_Editor_Popup_Error_Text = 2131886581;

	public static final int Imgly_PESDK_Editor_Panel_Sticker = 2131886501;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem = 2131886440;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem_Icon = 2131886447;

	public static final int Imgly_PESDK_Editor_Panel_Filter_SeekSlider = 2131886453;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_BlendModeItem = 2131886488;

	public static final int Imgly_PESDK_Editor_Panel_Frame_OptionList = 2131886477;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_BottomActionBar = 2131886503;

	public static final int Imgly_PESDK_Editor_Panel_Font_Expandable = 2131886458;

	/**
	 * Header buttons run from Button 2131886414 through FlashButton 415, FlashButton_Icon 416,
	 * FlashButton_Label 417 and HDRButton 418 to this SwitchCameraButton at 419.
	 * Imgly_PESDK_Editor comes next at 2131886420.
	 */
	public static final int Imgly_PESDK_Camera_UI_Header_Button_SwitchCameraButton = 2131886419;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Icon = 2131886494;

	public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem = 2131886472;

	public static final int Imgly_PESDK_Editor_Panel_Overlay = 2131886487;

	public static final int Imgly_PESDK_default_Item_SelectOverlay = 2131886608;

	public static final int Imgly_PESDK_Camera_UI_Footer_ExpandableContainer_FilterList = 2131886410;

	public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem_Icon = 2131886485;

	public static final int Imgly_PESDK_Editor_Panel_Font_Expandable_TopActionBar = 2131886460;

	public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer_BottomActionBar = 2131886430;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Label = 2131886495;

	public static final int Imgly_PESDK_Editor_Panel_Option = 2131886483;

	/**
	 * This pair of Widget_Compat values, 2131886977 here and NotificationActionText at 2131886978,
	 * lies far above the Imgly block. Code that assumes all values in this class fall in one
	 * narrow range would not hold for these two.
	 */
	public static final int Widget_Compat_NotificationActionContainer = 2131886977;

	public static final int Imgly_PESDK_Editor_Activity_ActionBar_BottomActionBar = 2131886423;

	public static final int Imgly_PESDK_default_OptionList = 2131886610;

	public static final int Imgly_PESDK_Editor_Panel_Text_TextOptions = 2131886524;

	public static final int Imgly_PESDK_Widget_ActionBar_Button = 2131886590;

	public static final int Imgly_PESDK_Editor_Panel_Adjust = 2131886433;

	public static final int Imgly_PESDK_default_Item = 2131886605;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_ModeContainer = 2131886490;

	public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Icon = 2131886541;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontItem = 2131886461;

	public static final int Imgly_PESDK_Widget_ActionBar_TitleAnimationContainer_TitleItem = 2131886594;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_SeekSlider = 2131886508;

	public static final int Imgly_PESDK_Camera_UI_Footer_Button_GalleryButton = 2131886406;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable = 2131886502;

	public static final int Imgly_PESDK_Editor_Panel_Brush_SmallOptionList = 2131886438;

	public static final int Imgly_PESDK_Editor_Popup_Progress_ProgressBar = 2131886584;

	public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Overlay = 2131886554;

	public static final int Imgly_PESDK_Widget_ColorPicker_HueSlider = 2131886600;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_Grid = 2131886504;

	public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem = 2131886484;

	/**
	 * The widget-level SeekSlider (2131886601) and SeekSliderContainer (2131886602) are declared
	 * elsewhere. This editor-wide entry is a separate field with its own number.
	 */
	public static final int Imgly_PESDK_SeekSlider = 2131886586;

	public static final int Imgly_PESDK_Widget_ActionBar_default_Button = 2131886595;

	public static final int Imgly_PESDK_Editor_Panel_Brush_SeekSlider = 2131886437;

	public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer = 2131886429;

	public static final int Imgly_PESDK_Editor_Popup_Progress = 2131886583;

	public static final int Imgly_PESDK_Widget_ColorPicker_AlphaSlider = 2131886597;

	public static final int Imgly_PESDK_Editor_Panel_Option_OptionItem_Label = 2131886486;

	public static final int Imgly_PESDK_Editor_Panel_Focus_OptionContainer = 2131886455;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Overlay_Icon = 2131886497;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_Expandable_TopActionBar = 2131886506;

	public static final int Imgly_PESDK_Editor_Panel_Frame_SmallOptionList = 2131886479;

	public static final int Imgly_PESDK_Editor_Activity_Preview = 2131886425;

	public static final int Imgly_PESDK_Editor_Panel_default = 2131886558;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontItem_Label = 2131886462;

	public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem = 2131886550;

	public static final int Imgly_PESDK_Editor_Popup_Brush = 2131886561;

	public static final int Imgly_PESDK_Editor_Popup_Error = 2131886576;

	public static final int Imgly_PESDK_Editor_Popup_Error_Button = 2131886578;

	public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_Icon = 2131886473;

	public static final int Imgly_PESDK_Widget_ColorPicker_Background = 2131886598;

	public static final int Imgly_PESDK_Editor_Panel_Focus = 2131886454;

	public static final int Imgly_PESDK_Editor_Activity_ActionBar_TopActionBar = 2131886424;

	public static final int Imgly_PESDK_Editor_Popup_Brush_BrushPreview = 2131886562;

	public static final int Imgly_PESDK_Editor_Panel_Text_SmallOptionList = 2131886523;

	public static final int Imgly_PESDK_Editor_Panel_Filter = 2131886448;

	public static final int Imgly_PESDK_Editor_Popup_ButtonContainer = 2131886567;

	public static final int Imgly_PESDK_Widget_ColorPicker = 2131886596;

	public static final int Imgly_PESDK_Widget_SeekSlider = 2131886601;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem_Label = 2131886515;

	public static final int Imgly_PESDK_Editor_Popup_Progress_Value = 2131886585;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Icon = 2131886534;

	public static final int Imgly_PESDK_Widget = 2131886588;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem_Icon = 2131886511;

	public static final int Imgly_PESDK_Editor_Panel_Menu_OptionList = 2131886481;

	public static final int Imgly_PESDK_Camera_UI_Header_Button = 2131886414;

	public static final int Imgly_PESDK_Editor_Activity_Progress = 2131886428;

	public static final int Imgly_PESDK_Editor_Activity_ActionBar = 2131886422;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem = 2131886532;

	public static final int Imgly_PESDK_default_Item_Label = 2131886607;

	public static final int Imgly_PESDK_default_Item_Value = 2131886609;

	public static final int Imgly_PESDK_Editor_Popup_Brush_BrushToolPreview = 2131886563;

	/**
	 * This is the lowest value in the class, 2131886395. The other Imgly-prefixed fields lie above
	 * it, up to Imgly_Theme_TopActionBar_NoFullscreen at 2131886614.
	 */
	public static final int Imgly = 2131886395;

	public static final int Imgly_PESDK_Button = 2131886397;

	public static final int Imgly_PESDK_Camera = 2131886398;

	public static final int Imgly_PESDK_Camera_CameraPreview_Surface = 2131886401;

	public static final int Imgly_PESDK_Camera_UI_Footer = 2131886403;

	public static final int Imgly_PESDK_Camera_UI_Footer_Button_ShutterButton = 2131886407;

	public static final int Imgly_PESDK_Camera_UI_Footer_Container = 2131886408;

	public static final int Imgly_PESDK_Camera_UI_Footer_SeekSlider = 2131886411;

	public static final int Imgly_PESDK_Camera_UI_Footer_SeekSlider_Transparent = 2131886412;

	public static final int Imgly_PESDK_Camera_UI_Header = 2131886413;

	public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton = 2131886415;

	public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton_Icon = 2131886416;

	public static final int Imgly_PESDK_Camera_UI_Header_Button_FlashButton_Label = 2131886417;

	public static final int Imgly_PESDK_Camera_UI_Header_Button_HDRButton = 2131886418;

	public static final int Imgly_PESDK_Editor = 2131886420;

	public static final int Imgly_PESDK_Editor_Activity_Preview_BottomActionBar = 2131886426;

	public static final int Imgly_PESDK_Editor_Activity_Preview_TopActionBar = 2131886427;

	public static final int Imgly_PESDK_Editor_Activity_ToolPanelContainer_TopActionBar = 2131886431;

	public static final int Imgly_PESDK_Editor_Panel = 2131886432;

	public static final int Imgly_PESDK_Editor_Panel_Brush = 2131886436;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_Background = 2131886441;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorItem_SelectOverlay = 2131886443;

	public static final int Imgly_PESDK_Editor_Panel_Color_ColorPipetteItem_Border = 2131886446;

	public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem = 2131886449;

	public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Border = 2131886450;

	public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Icon = 2131886451;

	public static final int Imgly_PESDK_Editor_Panel_Filter_FilterItem_Label = 2131886452;

	public static final int Imgly_PESDK_Editor_Panel_Font = 2131886457;

	public static final int Imgly_PESDK_Editor_Panel_Font_Expandable_BottomActionBar = 2131886459;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontItem_Text = 2131886463;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontVertical = 2131886464;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem_Label = 2131886467;

	public static final int Imgly_PESDK_Editor_Panel_Font_FontVerticalItem_Text = 2131886468;

	/**
	 * Although declared after the FontVerticalItem fields, this Container value (2131886465) sits
	 * between FontVertical (2131886464) and FontVerticalItem (2131886466). The numbers follow the
	 * full names, not where each field is written.
	 */
	public static final int Imgly_PESDK_Editor_Panel_Font_FontVertical_Container = 2131886465;

	public static final int Imgly_PESDK_Editor_Panel_Font_OptionList = 2131886469;

	public static final int Imgly_PESDK_Editor_Panel_Frame = 2131886471;

	public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_Label = 2131886474;

	public static final int Imgly_PESDK_Editor_Panel_Frame_FrameItem_NoneIcon = 2131886475;

	public static final int Imgly_PESDK_Editor_Panel_Frame_FrameOption = 2131886476;

	public static final int Imgly_PESDK_Editor_Panel_Frame_SeekSlider = 2131886478;

	public static final int Imgly_PESDK_Editor_Panel_Menu_SmallOptionList = 2131886482;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_BlendModeItem_Label = 2131886489;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem = 2131886492;

	public static final int Imgly_PESDK_Editor_Panel_Overlay_OverlayItem_Border = 2131886493;

	public static final int Imgly_PESDK_Editor_Panel_SmallOptionItem = 2131886499;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_SmallOptionList = 2131886509;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem = 2131886510;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerCategoryItem_Label = 2131886512;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerItem_Icon = 2131886514;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerOption = 2131886516;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem = 2131886517;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem_Icon = 2131886518;

	public static final int Imgly_PESDK_Editor_Panel_Sticker_StickerUploadItem_Label = 2131886519;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign = 2131886525;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_InputField = 2131886529;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_SmallOptionList = 2131886531;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextDesignItem_Border = 2131886533;

	public static final int Imgly_PESDK_Editor_Panel_TextDesign_TextOptions = 2131886537;

	public static final int Imgly_PESDK_Editor_Panel_Text_InputField = 2131886521;

	public static final int Imgly_PESDK_Editor_Panel_Text_OptionList = 2131886522;

	public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem = 2131886539;

	public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Border = 2131886540;

	public static final int Imgly_PESDK_Editor_Panel_Tool_FolderItem_Label = 2131886542;

	public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem = 2131886543;

	public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem_Icon = 2131886544;

	public static final int Imgly_PESDK_Editor_Panel_Tool_ToolItem_Label = 2131886545;

	public static final int Imgly_PESDK_Editor_Panel_Transform_Button = 2131886547;

	public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Border = 2131886551;

	public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Icon = 2131886552;

	public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Label = 2131886553;

	public static final int Imgly_PESDK_Editor_Panel_Transform_CropItem_Overlay_Icon = 2131886555;

	public static final int Imgly_PESDK_Editor_Panel_Transform_Slider = 2131886556;

	public static final int Imgly_PESDK_Editor_Panel_VideoTrim = 2131886557;

	public static final int Imgly_PESDK_Editor_Panel_default_OptionContainer = 2131886559;

	public static final int Imgly_PESDK_Editor_Popup_Button = 2131886564;

	public static final int Imgly_PESDK_Editor_Popup_Button_Agree = 2131886565;

	public static final int Imgly_PESDK_Editor_Popup_Button_Disagree = 2131886566;

	public static final int Imgly_PESDK_Editor_Popup_Confirm = 2131886568;

	public static final int Imgly_PESDK_Editor_Popup_Confirm_Background = 2131886569;

	public static final int Imgly_PESDK_Editor_Popup_Confirm_Button = 2131886570;

	/**
	 * ButtonContainer is 2131886572, yet it is declared before Button_Agree, which is 2131886571.
	 * Because all of these are constant variables, they can serve as case labels in a switch. Two
	 * labels with the same value in one switch would fail to compile, so a new or edited value
	 * must not repeat an existing one.
	 */
	public static final int Imgly_PESDK_Editor_Popup_Confirm_ButtonContainer = 2131886572;

	public static final int Imgly_PESDK_Editor_Popup_Confirm_Button_Agree = 2131886571;

	public static final int Imgly_PESDK_Editor_Popup_Confirm_Text = 2131886573;

	public static final int Imgly_PESDK_Editor_Popup_Confirm_Title = 2131886574;

	/**
	 * Confirm_default_Background, at 2131886575, closes the confirm popup block that starts with
	 * Confirm at 2131886568. Error starts one value later, at 2131886576.
	 */
	public static final int Imgly_PESDK_Editor_Popup_Confirm_default_Background = 2131886575;

	public static final int Imgly_PESDK_Editor_Popup_Error_Background = 2131886577;

	public static final int Imgly_PESDK_Editor_Popup_Error_Button_Agree = 2131886579;

	public static final int Imgly_PESDK_Editor_Popup_Error_Title = 2131886582;

	public static final int Imgly_PESDK_Widget_ActionBar_Button_AcceptButton = 2131886591;

	public static final int Imgly_PESDK_Widget_ActionBar_Button_CancelButton = 2131886592;

	public static final int Imgly_PESDK_Widget_ActionBar_TitleAnimationContainer = 2131886593;

	public static final int Imgly_PESDK_Widget_ColorPicker_ColorValueSlider = 2131886599;

	public static final int Imgly_PESDK_Widget_SeekSliderContainer = 2131886602;

	public static final int Imgly_PESDK_default_Item_Icon = 2131886606;

	/**
	 * The four theme variants take 2131886611 to 2131886614 in the order Theme, NoFullscreen,
	 * TopActionBar, TopActionBar_NoFullscreen. Each combines the two modifiers in a different way.
	 */
	public static final int Imgly_Theme = 2131886611;

	public static final int Imgly_Theme_NoFullscreen = 2131886612;

	public static final int Imgly_Theme_TopActionBar = 2131886613;

	public static final int Imgly_Theme_TopActionBar_NoFullscreen = 2131886614;

	/**
	 * The Info, Line2, Time and Title notification values only extend the base
	 * TextAppearance_Compat_Notification name declared near the top of the class. Each one is
	 * still a separate constant that callers read directly.
	 */
	public static final int TextAppearance_Compat_Notification_Info = 2131886786;

	public static final int TextAppearance_Compat_Notification_Line2 = 2131886788;

	public static final int TextAppearance_Compat_Notification_Time = 2131886791;

	public static final int TextAppearance_Compat_Notification_Title = 2131886793;

	public static final int Widget_Compat_NotificationActionText = 2131886978;

	/**
	 * At 2131887025, this is the largest value in the class. It is 47 above
	 * Widget_Compat_NotificationActionText (2131886978) and well apart from the Imgly block. Any
	 * range check built from the lowest and highest values here would have to span from 2131886395
	 * to this number.
	 */
	public static final int Widget_Support_CoordinatorLayout = 2131887025;
}
