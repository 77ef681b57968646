/*
 * Top-level industry node holding its PlayTwoIndustryEntity children. It is Parcelable, so the
 * whole two-level tree can be passed in one Parcel.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlayOneIndustryEntity implements Parcelable {

    public String id;
    public int level;
    public String name;
    public List<PlayTwoIndustryEntity> children = new ArrayList<>();


    protected PlayOneIndustryEntity(Parcel in) {
        id = in.readString();
        level = in.readInt();
        name = in.readString();
        // createTypedArrayList replaces the initialized empty list. If writeTypedList was given
        // null, children comes back null.
        children = in.createTypedArrayList(PlayTwoIndustryEntity.CREATOR);
    }

    public static final Creator<PlayOneIndustryEntity> CREATOR = new Creator<PlayOneIndustryEntity>() {
        @Override
        public PlayOneIndustryEntity createFromParcel(Parcel in) {
            return new PlayOneIndustryEntity(in);
        }

        @Override
        public PlayOneIndustryEntity[] newArray(int size) {
            return new PlayOneIndustryEntity[size];
        }
    };

    public PlayOneIndustryEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeTypedList(children);
    }
}
