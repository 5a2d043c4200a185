// Stands in for the UC game SDK's GameParamInfo: the game's ids given at init.
package cn.uc.gamesdk.info;

public class GameParamInfo {

    private int m_gameId;

    public void setCpId(int cpId) {
    }

    public void setGameId(int gameId) {
        m_gameId = gameId;
    }

    public int getGameId() {
        return m_gameId;
    }

    public void setServerId(int serverId) {
    }

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
    }
}
