// Stands in for the UC game SDK's UCCallbackListener: how every answer of the SDK comes back.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {

    void callback(int code, T data);
}
