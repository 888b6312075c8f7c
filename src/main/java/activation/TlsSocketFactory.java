/*
 * Wraps another SSLSocketFactory so that every socket it creates enables only TLS 1.2 and 1.3.
 * Each of the five createSocket overrides lets the delegate create the socket and then restricts
 * its protocols before returning it. Cipher suite queries pass straight through.
 * ActivationRequester installs it on each connection, wrapped around that connection's default
 * factory.
 */
package activation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Supplies the sockets and cipher suites; this class changes only the enabled protocols.
     */
    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory sSLSocketFactory) {
        this.delegate = sSLSocketFactory;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
        // This is the layered form, which wraps an already connected socket; z tells whether
        // closing the SSL socket also closes it.
        SSLSocket sSLSocket = (SSLSocket) this.delegate.createSocket(socket, str, i, z);
        // setEnabledProtocols throws IllegalArgumentException if the runtime does not support a
        // named protocol, and in ActivationRequester that ends as a 500 result.
        sSLSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
        return sSLSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final String[] getDefaultCipherSuites() {
        // Cipher suites are left entirely to the delegate.
        return this.delegate.getDefaultCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(String str, int i) throws IOException {
        // The delegate connects to host str on port i; the handshake has not run yet, so the
        // protocol limit still governs it.
        SSLSocket sSLSocket = (SSLSocket) this.delegate.createSocket(str, i);
        sSLSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
        return sSLSocket;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        SSLSocket sSLSocket = (SSLSocket) this.delegate.createSocket(inetAddress, i);
        sSLSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
        return sSLSocket;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(String str, int i, InetAddress inetAddress, int i2) throws IOException {
        // Like the two-argument form, but the local side is also bound to inetAddress and port i2.
        SSLSocket sSLSocket = (SSLSocket) this.delegate.createSocket(str, i, inetAddress, i2);
        sSLSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
        return sSLSocket;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        SSLSocket sSLSocket = (SSLSocket) this.delegate.createSocket(inetAddress, i, inetAddress2, i2);
        sSLSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
        return sSLSocket;
    }
}
