/*
 * One form field that a joiner fills in, with a list of choices. It can be passed both as a
 * Parcelable and by Java serialization.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class  JoinOptionEntity implements Parcelable, java.io.Serializable {

    public int id;
    public String name;
    public String type = "";
    public String placeholder = "";
    public String inputType = "text";
    public String isNull = "";
    public String value = "";
    public List<OptionListEntity> optionList = new ArrayList<>();


    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, name, type,
     * placeholder, inputType, isNull, value. optionList is not in the parcel, so it comes back as
     * the empty list from its initializer.
     */
    protected JoinOptionEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        placeholder = in.readString();
        inputType = in.readString();
        isNull = in.readString();
        value = in.readString();
    }

    public static final Creator<JoinOptionEntity> CREATOR = new Creator<JoinOptionEntity>() {
        @Override
        public JoinOptionEntity createFromParcel(Parcel in) {
            return new JoinOptionEntity(in);
        }

        @Override
        public JoinOptionEntity[] newArray(int size) {
            return new JoinOptionEntity[size];
        }
    };

    public JoinOptionEntity() {
    }

    /**
     * Sets only isNull, name and inputType. The other fields keep their defaults, such as id 0,
     * type "" and an empty optionList.
     */
    public JoinOptionEntity(String isNull, String name, String inputType) {
        this.isNull = isNull;
        this.name = name;
        this.inputType = inputType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(placeholder);
        dest.writeString(inputType);
        dest.writeString(isNull);
        dest.writeString(value);
    }
}
