/*
 * Carries an account reply across a Binder boundary as a Parcelable. The constructor fills four
 * fields that nothing changes afterwards; writeToParcel writes them as one int and three strings,
 * and CREATOR reads them back in that same order to rebuild the object.
 */
package com.nearme.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account reply handed to callers: result code, message, user name and token.
 */
public class UserEntity implements Parcelable {
    private int result;
    private String resultMsg;
    private String username;
    private String authToken;

    public UserEntity(int result, String resultMsg, String username, String authToken) {
        this.result = result;
        this.resultMsg = resultMsg;
        this.username = username;
        this.authToken = authToken;
    }

    public int getResult() {
        return result;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors, only an int and strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in createFromParcel: result, message, user
        // name, token.
        dest.writeInt(result);
        dest.writeString(resultMsg);
        dest.writeString(username);
        dest.writeString(authToken);
    }

    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three readString calls fill message,
            // user name and token in the order they were written.
            return new UserEntity(source.readInt(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    @Override
    public String toString() {
        return "UserEntity [result=" + result + ", resultMsg=" + resultMsg + ", username=" + username
                + ", authToken=" + authToken + "]";
    }
}
