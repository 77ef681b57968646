/*
 * Describes one sign-up form field, with its name, type, required flag and input choices, and
 * travels between components as a Parcelable.
 */
package app.api.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 报名表单项
 */
public class EditFormBean implements Parcelable {
    private String name;
    private String type;
    private int isNull;
    private List<InputDataBean> inputData;

    public EditFormBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: name, type, isNull, then the list.
     */
    protected EditFormBean(Parcel in) {
        name = in.readString();
        type = in.readString();
        isNull = in.readInt();
        // InputDataBean's class loader lets the parcel rebuild the list entries, which writeList
        // stored as Serializable objects because InputDataBean is not Parcelable.
        inputData = in.readArrayList(InputDataBean.class.getClassLoader());
    }

    public static final Creator<EditFormBean> CREATOR = new Creator<EditFormBean>() {
        @Override
        public EditFormBean createFromParcel(Parcel in) {
            return new EditFormBean(in);
        }

        @Override
        public EditFormBean[] newArray(int size) {
            return new EditFormBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(isNull);
        // writeList accepts a null list, and each Serializable InputDataBean entry goes through
        // Java serialization.
        dest.writeList(inputData);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsNull() {
        return isNull;
    }

    public void setIsNull(int isNull) {
        this.isNull = isNull;
    }

    public List<InputDataBean> getInputData() {
        return inputData;
    }

    public void setInputData(List<InputDataBean> inputData) {
        this.inputData = inputData;
    }

    /**
     * One input choice; id has a setter but no getter, so its value can only be read back through
     * serialization.
     */
    public static class InputDataBean implements Serializable {
        private String id;
        private String name;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
