// Stands in for the UC game SDK's UCCallbackListenerNullException: a call was given no listener.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
