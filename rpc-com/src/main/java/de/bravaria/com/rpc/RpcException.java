package de.bravaria.com.rpc;

/**
 * A failed remote procedure call, with the fault code that travels to the caller.
 */
public class RpcException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public RpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RpcException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
