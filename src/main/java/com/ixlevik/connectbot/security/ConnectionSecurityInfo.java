/*
 * Serializable holder for the negotiated algorithm names of one SSH connection, split into the
 * connection algorithms and the public key algorithm.
 */
package com.ixlevik.connectbot.security;

import java.io.Serializable;

/**
 * The algorithms of one SSH connection, as SecurityInfoActivity shows them.
 */
public class ConnectionSecurityInfo implements Serializable {
	public ConnectionInfo connectionInfo;
	public PublicKeyInfo publicKey;

	/**
	 * Cipher and MAC are kept per direction, because SSH negotiates each direction separately.
	 */
	public static class ConnectionInfo implements Serializable {
		public String hostKeyAlgorithm;
		public String keyExchangeAlgorithm;
		public String clientToServerCipher;
		public String clientToServerMac;
		public String serverToClientCipher;
		public String serverToClientMac;
	}

	public static class PublicKeyInfo implements Serializable {
		public String algorithm;
	}
}
