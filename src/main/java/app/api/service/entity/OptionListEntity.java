/*
 * One selectable id and name choice inside JoinOptionEntity.optionList, both Parcelable and
 * Serializable. Parceling writes id then name, and the Parcel constructor reads them back in that
 * same order.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionListEntity implements Parcelable, java.io.Serializable {
    public String id;
    public String name;

    public OptionListEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected OptionListEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public OptionListEntity() {

    }

    /**
     * Creator that rebuilds instances from a Parcel through the protected constructor. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<OptionListEntity> CREATOR = new Creator<OptionListEntity>() {
        @Override
        public OptionListEntity createFromParcel(Parcel in) {
            return new OptionListEntity(in);
        }

        @Override
        public OptionListEntity[] newArray(int size) {
            return new OptionListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
