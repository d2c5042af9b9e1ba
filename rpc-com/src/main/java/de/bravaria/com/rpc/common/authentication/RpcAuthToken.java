package de.bravaria.com.rpc.common.authentication;

/**
 * Proof that a caller is authenticated, obtained from its transport token.
 */
public interface RpcAuthToken {

}
