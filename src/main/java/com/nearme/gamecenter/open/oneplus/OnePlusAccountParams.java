/*
 * Holds one login result (code, message, account name and token) and carries it across a Parcel.
 * writeToParcel writes the four fields in the same order that createFromParcel reads them, so the
 * two must change together. The no-argument constructor builds the failure value: code -1 and
 * three empty strings.
 */
package com.nearme.gamecenter.open.oneplus;

import android.os.Parcel;
import android.os.Parcelable;

public class OnePlusAccountParams implements Parcelable{
	public static final Parcelable.Creator<OnePlusAccountParams> CREATOR = new Parcelable.Creator<OnePlusAccountParams>() {

		@Override
		public OnePlusAccountParams createFromParcel(Parcel source) {
			// Reads an int followed by three strings, mirroring writeToParcel exactly. Reordering
			// either side would mix up the fields.
			int code = source.readInt();
			String msg = source.readString();
			String account = source.readString();
			String token = source.readString();
			OnePlusAccountParams params = new OnePlusAccountParams(code, msg, account, token);
			return params;
		}

		@Override
		public OnePlusAccountParams[] newArray(int size) {
			return new OnePlusAccountParams[size];
		}
	};

	/**
	 * Package-private, so OnePlusAccountHelper can test resultCode directly.
	 */
	int resultCode;
    String resultMsg;
    String accountName;
    String opToken;

    public OnePlusAccountParams(int resultCode, String resultMsg, String accountName, String opToken) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.accountName = accountName;
        this.opToken = opToken;
    }

    public OnePlusAccountParams() {
        // -1 is the failure code that the helper and the receiver both check for.
        resultCode = -1;
        resultMsg = "";
        accountName = "";
        opToken = "";
    }
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resultCode);
		dest.writeString(resultMsg);
		dest.writeString(accountName);
		dest.writeString(opToken);
	}
}
