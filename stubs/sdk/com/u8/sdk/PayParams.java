// Stands in for the U8 SDK's PayParams: what one payment is for; the
// stand-in's payments need none of it.
package com.u8.sdk;

public class PayParams {

    public void setProductId(String productId) {
    }

    public void setChannelProductId(boolean channelProductId) {
    }

    public void setBuyNum(int buyNum) {
    }

    public void setProductName(String productName) {
    }

    public void setProductDesc(String productDesc) {
    }

    public void setPrice(int price) {
    }

    public void setServerId(String serverId) {
    }

    public void setServerName(String serverName) {
    }

    public void setRoleId(String roleId) {
    }

    public void setRoleName(String roleName) {
    }

    public void setRoleLevel(int roleLevel) {
    }

    public void setOrderID(String orderID) {
    }

    public void setExtension(String extension) {
    }
}
