package com.a;

/**
 * Stand-in for the speech-evaluation SDK's result body (see README, "Stand-ins"): a code, a
 * message and the token id of the evaluation it ends.
 */
public class f {

    private int code;

    private String message;

    private String tokenId;

    /** Sets the code. */
    public void a(int code) {
        this.code = code;
    }

    /** The code; 0 is success. */
    public int a() {
        return code;
    }

    /** Sets the message. */
    public void a(String message) {
        this.message = message;
    }

    /** The message. */
    public String b() {
        return message;
    }

    /** Sets the token id. */
    public void c(String tokenId) {
        this.tokenId = tokenId;
    }

    /** The token id. */
    public String c() {
        return tokenId;
    }

    @Override
    public String toString() {
        return "code: " + code + " message: " + message + " tokenId: " + tokenId;
    }
}
