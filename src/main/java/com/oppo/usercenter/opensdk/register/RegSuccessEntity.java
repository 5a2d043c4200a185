/*
 * Moves the fields of a finished registration between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order (isModified, uid,
 * username, password, verifyCode). Changing one without the other shifts every later value.
 * isModified has a setter but no getter, so it is read only through the parcel.
 */
package com.oppo.usercenter.opensdk.register;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a finished registration hands the login screen: the new account and its password.
 */
public class RegSuccessEntity implements Parcelable {
    private int isModified;
    private String uid;
    private String username;
    private String password;
    private String verifyCode;

    public void setIsModified(int isModified) {
        this.isModified = isModified;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first and the four strings follow; createFromParcel reads them back in
        // exactly this order.
        dest.writeInt(isModified);
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(verifyCode);
    }

    public static final Parcelable.Creator<RegSuccessEntity> CREATOR = new Parcelable.Creator<RegSuccessEntity>() {
        @Override
        public RegSuccessEntity createFromParcel(Parcel source) {
            // The fields are assigned directly rather than through the setters, and in the order
            // writeToParcel wrote them.
            RegSuccessEntity entity = new RegSuccessEntity();
            entity.isModified = source.readInt();
            entity.uid = source.readString();
            entity.username = source.readString();
            entity.password = source.readString();
            entity.verifyCode = source.readString();
            return entity;
        }

        @Override
        public RegSuccessEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new RegSuccessEntity[size];
        }
    };
}
