// Stands in for the UC game SDK's OrderInfo: the order a paid payment made.
package cn.uc.gamesdk.info;

public class OrderInfo {

    private final String m_orderId;
    private final float m_orderAmount;

    public OrderInfo(String orderId, float orderAmount) {
        m_orderId = orderId;
        m_orderAmount = orderAmount;
    }

    public String getOrderId() {
        return m_orderId;
    }

    public float getOrderAmount() {
        return m_orderAmount;
    }

    /** The stand-in has one way to pay. */
    public int getPayWay() {
        return 0;
    }

    public String getPayWayName() {
        return "stand-in";
    }
}
