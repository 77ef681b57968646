/*
 * Second-level industry entry with selected and unselected icons, a parent id and a selection
 * flag. It is Parcelable so that PlayOneIndustryEntity can carry a list of them.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayTwoIndustryEntity implements Parcelable{
    public String id;
    public String selectedIcon;
    public String unselectedIcon;
    public int level;
    public String name;
    public int pid;
    /**
     * The selection flag is a String that starts as "0". It is parceled along with the other
     * fields, so the selection state survives passing through a Parcel.
     */
    public String isSelect = "0";

    /**
     * Reads seven values in writeToParcel's order: three strings, an int, a string, an int and a
     * string. A mismatch in type or position would misread every value after it.
     */
    protected PlayTwoIndustryEntity(Parcel in) {
        id = in.readString();
        selectedIcon = in.readString();
        unselectedIcon = in.readString();
        level = in.readInt();
        name = in.readString();
        pid = in.readInt();
        isSelect = in.readString();
    }

    public static final Creator<PlayTwoIndustryEntity> CREATOR = new Creator<PlayTwoIndustryEntity>() {
        @Override
        public PlayTwoIndustryEntity createFromParcel(Parcel in) {
            return new PlayTwoIndustryEntity(in);
        }

        @Override
        public PlayTwoIndustryEntity[] newArray(int size) {
            return new PlayTwoIndustryEntity[size];
        }
    };

    public PlayTwoIndustryEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(selectedIcon);
        dest.writeString(unselectedIcon);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeInt(pid);
        dest.writeString(isSelect);
    }
}
