// Stand-in for the UC game SDK (not served): the game's settings for the SDK.
package cn.gundam.sdk.shell.param;

import cn.gundam.sdk.shell.open.ParamInfo;

public final class GameParams {

    public static final GameParams INSTANCE = new GameParams();

    private boolean debug;
    private ParamInfo gameParams;

    private GameParams() {
    }

    public GameParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public GameParams setGameParams(ParamInfo gameParams) {
        this.gameParams = gameParams;
        return this;
    }
}
