// Stands in for the UC game SDK's OrderInfo: the order a paid payment made. The stand-in's
// payments are never paid, so it makes none.
package cn.uc.gamesdk.info;

public class OrderInfo {

    private OrderInfo() {
    }

    public String getOrderId() {
        return null;
    }

    public float getOrderAmount() {
        return 0;
    }

    public int getPayWay() {
        return 0;
    }

    public String getPayWayName() {
        return null;
    }
}
