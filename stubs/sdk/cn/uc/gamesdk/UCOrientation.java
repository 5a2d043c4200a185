// Stands in for the UC game SDK's UCOrientation: the orientation of its screens.
package cn.uc.gamesdk;

public enum UCOrientation {
    LANDSCAPE
}
