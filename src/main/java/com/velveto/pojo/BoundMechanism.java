/*
 * Carries an organisation record made of an int id and the strings name, head_mobile, head_name
 * and image. It can be passed between components as a Parcelable. writeToParcel writes the int
 * first and then the four strings, and CREATOR reads them back in that same sequence into a fresh
 * instance.
 */
package com.velveto.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A training organisation. writeToParcel and createFromParcel keep the same field order.
 */
public class BoundMechanism implements Parcelable {
    private int id;
    private String name;
    private String head_mobile;
    private String head_name;
    private String image;

    /**
     * Android finds the creator through a public static field named CREATOR, so this name and its
     * modifiers must stay as they are.
     */
    public static final Creator<BoundMechanism> CREATOR = new Creator<BoundMechanism>() {
        @Override
        public BoundMechanism[] newArray(int size) {
            return new BoundMechanism[size];
        }

        @Override
        public BoundMechanism createFromParcel(Parcel source) {
            // Private fields are assigned directly because this code is inside the class. A new
            // field must be read here at the same position where writeToParcel writes it, or every
            // later string shifts into the wrong field.
            BoundMechanism mechanism = new BoundMechanism();
            mechanism.id = source.readInt();
            mechanism.name = source.readString();
            mechanism.head_mobile = source.readString();
            mechanism.head_name = source.readString();
            mechanism.image = source.readString();
            return mechanism;
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHead_mobile() {
        return head_mobile;
    }

    public String getHead_name() {
        return head_name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(head_mobile);
        dest.writeString(head_name);
        dest.writeString(image);
    }
}
