/*
 * Wraps HTTPS connections so the TLS handshake uses a fixed hostname for SNI and hostname
 * verification, whatever address the socket actually reaches. Only the layered
 * createSocket(Socket, String, int, boolean) builds a socket: it reads the peer address from the
 * given plain socket, opens a new SSL socket to that address and port through Android's
 * SSLCertificateSocketFactory, sets the hostname, and checks the session with the default
 * HostnameVerifier. The other overrides return null or empty arrays.
 */
package app.net.http;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lib.app.spacex.log.SpaceLog;
import util.text.StringFormatter;

/**
 * 使用域名请求https，为SSL套接字设置主机名
 */

public class HostSslSocketFactory extends SSLSocketFactory {

    /**
     * Hostname for SNI and verification; when it is null, the first host passed to createSocket
     * fills it in and is kept.
     */
    public String host;

    public Method hostnameMethod = null;

    public HostSslSocketFactory(String host) {
        this.host = host;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(Socket socket,
                               String host,
                               int port,
                               boolean autoClose) throws IOException {
        if (this.host == null) {
            this.host = host;
        }
        SpaceLog.debug("Spacex",
                StringFormatter.newBuilder("host=").append(this.host).append(", port=").append(port)
                        .append(", autoClose=").append(autoClose).toString());

        // The address is read before the plain socket may be closed; the SSL socket connects to it
        // afresh, so the plain socket only supplies the peer address.
        InetAddress address = socket.getInetAddress();
        if (autoClose) {
            // we don't need the plaintextSocket
            socket.close();
        }

        // A handshake timeout of 0 means no handshake timeout.
        SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);
        int sdkInt = Build.VERSION.SDK_INT;
        // The hostname must be set before getSession, which starts the handshake, so that SNI
        // carries this.host.
        sslSocketFactory.setHostname(ssl, this.host);

        // getSession runs the handshake if needed; a failed handshake yields an invalid session,
        // which the hostname check below rejects.
        SSLSession session = ssl.getSession();
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // On a mismatch the socket is closed before throwing; the exception passes through
        // sendRequest to execute, which reports errorCode -1.
        if (!hostnameVerifier.verify(this.host, session)) {
            try {
                ssl.close();
            } catch (IOException e) {
            }
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + this.host);
        }
        SpaceLog.debug("Spacex",
                StringFormatter.newBuilder("SSLSession PeerHost ").append(session.getPeerHost()).toString());

        return ssl;
    }
}
