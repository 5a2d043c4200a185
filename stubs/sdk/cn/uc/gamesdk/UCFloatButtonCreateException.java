// Stands in for the UC game SDK's UCFloatButtonCreateException: the float button can't be made.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
}
