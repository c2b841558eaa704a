// Stand-in for the UC game SDK (not served): the game's id and screen orientation.
package cn.gundam.sdk.shell.open;

public class ParamInfo {

    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
