// Stands in for the UC game SDK's PaymentInfo: what one payment is for; the stand-in's payments
// need none of it.
package cn.uc.gamesdk.info;

public class PaymentInfo {

    public void setCustomInfo(String customInfo) {
    }

    public void setServerId(int serverId) {
    }

    public void setRoleId(String roleId) {
    }

    public void setRoleName(String roleName) {
    }

    public void setGrade(String grade) {
    }

    public void setNotifyUrl(String notifyUrl) {
    }

    public void setAmount(float amount) {
    }
}
