/*
 * Holds one form element's settings as strings plus its option list, and travels between
 * components as a Parcelable.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单元素
 */
public class CommonElementListEntity implements Parcelable {
    /**
     * 元素类型 1:富文本 2:图片 12:提交 13:文本 15:单选...
     */
    public String type;
    public String name;
    public String placeholder;
    public String isEdit;
    public String isShow;
    public String isNull;
    public String maxChoice;
    public String color;
    public String width;
    public String height;
    /**
     * Starts as an empty list rather than null; a null list is still written and read back as null
     * by the typed-list parcel calls.
     */
    public List<OptionEntity> optionList = new ArrayList<>();

    public CommonElementListEntity() {
    }

    /**
     * Leaves isNull, maxChoice, color, width and height null.
     */
    public CommonElementListEntity(String type, String name, String placeholder, String isEdit, String isShow) {
        this.type = type;
        this.name = name;
        this.placeholder = placeholder;
        this.isEdit = isEdit;
        this.isShow = isShow;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both methods the same way.
     */
    protected CommonElementListEntity(Parcel in) {
        type = in.readString();
        name = in.readString();
        placeholder = in.readString();
        isEdit = in.readString();
        isShow = in.readString();
        isNull = in.readString();
        maxChoice = in.readString();
        color = in.readString();
        width = in.readString();
        height = in.readString();
        // Rebuilds options with OptionEntity.CREATOR, so OptionEntity must stay Parcelable.
        optionList = in.createTypedArrayList(OptionEntity.CREATOR);
    }

    public static final Creator<CommonElementListEntity> CREATOR = new Creator<CommonElementListEntity>() {
        @Override
        public CommonElementListEntity createFromParcel(Parcel in) {
            return new CommonElementListEntity(in);
        }

        @Override
        public CommonElementListEntity[] newArray(int size) {
            return new CommonElementListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(placeholder);
        dest.writeString(isEdit);
        dest.writeString(isShow);
        dest.writeString(isNull);
        dest.writeString(maxChoice);
        dest.writeString(color);
        dest.writeString(width);
        dest.writeString(height);
        // Written last, matching the final read in the parcel constructor.
        dest.writeTypedList(optionList);
    }
}
