// Stands in for the U8 SDK's U8UserAdapter, the base of a channel's user plugin (UcUser).
package com.u8.sdk;

public class U8UserAdapter {

    public void submitExtraData(UserExtraData data) {
    }
}
