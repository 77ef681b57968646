/*
 * Represents one option of a form element as three public strings, and implements Parcelable so it
 * can travel in an Android Parcel.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表单元素的选项
 */
public class OptionEntity implements Parcelable {
    public String content;
    public String id;
    /**
     * 1:其他选项
     */
    public String isExtra;

    public OptionEntity() {
    }

    public OptionEntity(String content, String id, String isExtra) {
        this.content = content;
        this.id = id;
        this.isExtra = isExtra;
    }

    /**
     * Reads content, id and isExtra in the same order that writeToParcel writes them; reordering
     * either side swaps field values when unparceling.
     */
    protected OptionEntity(Parcel in) {
        content = in.readString();
        id = in.readString();
        isExtra = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances, and newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<OptionEntity> CREATOR = new Creator<OptionEntity>() {
        @Override
        public OptionEntity createFromParcel(Parcel in) {
            return new OptionEntity(in);
        }

        @Override
        public OptionEntity[] newArray(int size) {
            return new OptionEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(id);
        dest.writeString(isExtra);
    }
}
