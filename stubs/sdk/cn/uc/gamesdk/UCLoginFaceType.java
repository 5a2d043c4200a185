// Stands in for the UC game SDK's UCLoginFaceType: how its login screen shows.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
    USE_WIDGET
}
