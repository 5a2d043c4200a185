// Stands in for the UC game SDK's FeatureSwitch: whether its pay and forum features are on.
package cn.uc.gamesdk.info;

public class FeatureSwitch {

    public FeatureSwitch(boolean payEnabled, boolean forumEnabled) {
    }
}
