/*
 * A parcelable editor option whose label and icon resources are chosen from its numeric id. The
 * constructor looks both up, parceling is left to OptionBase, and CREATOR rebuilds instances from
 * a Parcel.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ToolOption extends OptionBase {

  /**
   * Required by Parcelable so instances can be restored through the parcel constructor.
   */
  public static final Parcelable.Creator<ToolOption> CREATOR = new Parcelable.Creator<ToolOption>() {
    @Override
    public ToolOption createFromParcel(Parcel source) {
      return new ToolOption(source);
    }

    @Override
    public ToolOption[] newArray(int size) {
      return new ToolOption[size];
    }
  };

  public ToolOption(int optionId) {
    // getLabelRes is evaluated first, so ids outside 0 to 5 throw a RuntimeException before any
    // icon is looked up.
    super(optionId, getLabelRes(optionId), ImageSource.create(getIconRes(optionId)));
  }

  // Option ids: 0 invert, 1 bring to front, 2 delete, 3 undo, 4 redo, 5 add.
  public static int getIconRes(int optionId) {
    // Unlike getLabelRes, unknown ids do not throw here: ids 3, 4 and any other fall through to
    // the same icon as id 1.
    switch (optionId) {
      case 5:
        return EditorDrawableIds.imgly_icon_add;
      case 0:
        return EditorDrawableIds.imgly_icon_option_text_design_inverted_disabled;
      case 2:
        return EditorDrawableIds.imgly_icon_delete;
      case 1:
        return EditorDrawableIds.imgly_icon_to_front;
      case 4:
      case 3:
      default:
        return EditorDrawableIds.imgly_icon_to_front;
    }
  }

  @Override
  public int getListItemLayout() {
    return EditorLayoutIds.imgly_list_item_quick_option;
  }

  public static int getLabelRes(int optionId) {
    switch (optionId) {
      case 5:
        return EditorStringIds.pesdk_textDesign_button_add;
      case 2:
        return EditorStringIds.pesdk_textDesign_button_delete;
      case 1:
        return EditorStringIds.pesdk_textDesign_button_bringToFront;
      case 0:
        return EditorStringIds.pesdk_textDesign_button_invert;
      case 3:
        return EditorStringIds.pesdk_common_button_undo;
      case 4:
        return EditorStringIds.pesdk_common_button_redo;
      default:
        throw new RuntimeException();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the base fields are written, matching the parcel constructor, which reads only through
    // super.
    super.writeToParcel(dest, flags);
  }

  public ToolOption(Parcel in) {
    super(in);
  }
}
