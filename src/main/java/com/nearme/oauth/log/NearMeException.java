package com.nearme.oauth.log;

/**
 * A failed call to the game-center server: statusCode and errorMsg are the server's errorCode and
 * errorMsg, or -1 and null when the cause is the network.
 */
public class NearMeException extends Exception {

    private static final long serialVersionUID = 1L;

    public int statusCode = -1;

    public String errorMsg;

    /** The raw reply, when there was one. */
    public String result;

    public NearMeException(String msg, int code) {
        super(msg);
        errorMsg = msg;
        statusCode = code;
    }

    public NearMeException(Throwable cause) {
        super(cause);
    }
}
