// Stands in for the UC game SDK's PaymentInfo: what one payment is for.
package cn.uc.gamesdk.info;

public class PaymentInfo {

    private float m_amount;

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
        m_amount = amount;
    }

    public float getAmount() {
        return m_amount;
    }
}
