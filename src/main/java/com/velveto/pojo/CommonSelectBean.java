/*
 * Parcelable name/id pair with an int selection state, for passing through Android Parcels.
 * writeToParcel and createFromParcel must keep the same order of name, id and then selected,
 * because a Parcel is read back strictly in sequence. All setters return this for chaining.
 */
package com.velveto.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonSelectBean implements Parcelable {
    private String name;
    private String id;
    private int selected;//0未选中，1已选中

    /**
     * Rebuilds beans by reading the fields in the same order writeToParcel wrote them; swapping
     * two reads would put the id into name.
     */
    public static final Creator<CommonSelectBean> CREATOR = new Creator<CommonSelectBean>() {
        @Override
        public CommonSelectBean[] newArray(int size) {
            return new CommonSelectBean[size];
        }

        @Override
        public CommonSelectBean createFromParcel(Parcel source) {
            CommonSelectBean bean = new CommonSelectBean();
            bean.name = source.readString();
            bean.id = source.readString();
            bean.selected = source.readInt();
            return bean;
        }
    };

    public CommonSelectBean() {

    }

    /**
     * Arguments come in the order id, name, selected, which differs from the field and parcel
     * order of name, id, selected.
     */
    public CommonSelectBean(String id, String name, int selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public CommonSelectBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CommonSelectBean setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Returns the stored int, not a boolean, so callers compare it with 0 or 1.
     */
    public int isSelected() {
        return selected;
    }

    public CommonSelectBean setSelected(int selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeInt(selected);
    }
}
