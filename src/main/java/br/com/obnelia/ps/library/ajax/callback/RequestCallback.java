/*
 * Holds everything one request needs and, once the request ends, its result. Requester calls open,
 * then parse for 2xx bodies, posts callback for asynchronous requests, and always ends with
 * complete. complete counts down a one-shot latch that block waits on. An optional static socket
 * factory, wrapped by LayeredFactory, applies to every https connection that any callback opens
 * afterwards.
 */
package br.com.obnelia.ps.library.ajax.callback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * One request: its url, headers, parser and result type, and, once it has ended, its result. A
 * callback serves a single request. Subclasses override callback(...) to act on the result.
 */
public class RequestCallback {

  /**
   * Static, so setting it changes every later https request in the process, not just this
   * callback's.
   */
  private static javax.net.ssl.SSLSocketFactory sslFactory;

  /**
   * Setting the same header name twice keeps the last value; open applies the headers in insertion
   * order.
   */
  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  /**
   * Count of one: the first complete releases the waiters, and later calls only overwrite the
   * result.
   */
  private final CountDownLatch done = new CountDownLatch(1);
  private ResponseParser transformer;
  private Class type;
  private String url;
  private Object result;

  /**
   * https connections opened after this call go through the factory.
   */
  public static void setSslSocketFactory(SSLSocketFactory factory) {
    sslFactory = new LayeredFactory(factory);
  }

  public RequestCallback header(String name, String value) {
    headers.put(name, value);
    return this;
  }

  public RequestCallback transformer(ResponseParser transformer) {
    this.transformer = transformer;
    return this;
  }

  public RequestCallback type(Class type) {
    this.type = type;
    return this;
  }

  public RequestCallback url(String url) {
    this.url = url;
    return this;
  }

  public String getUrl() {
    return url;
  }

  public Object getResult() {
    return result;
  }

  /**
   * Opens a connection to the url with the headers set on it.
   */
  public HttpURLConnection open() throws IOException {
    // A malformed url throws here, inside execute's try, so it ends up as the request's error.
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    if (sslFactory != null && conn instanceof HttpsURLConnection) {
      ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
    }
    for (Map.Entry<String, String> h : headers.entrySet()) {
      conn.setRequestProperty(h.getKey(), h.getValue());
    }
    return conn;
  }

  public Object parse(byte[] body, RequestInfo info) {
    // The encoding is always UTF-8; with no transformer set this throws NullPointerException,
    // which execute turns into an error.
    return transformer.parse(url, type, "UTF-8", body, info);
  }

  /**
   * Stores the result and releases block(). Called by the Requester on the thread that ran the
   * request.
   */
  public void complete(Object result) {
    this.result = result;
    done.countDown();
  }

  /**
   * Waits on the calling thread until the request has ended.
   */
  public void block() {
    try {
      done.await();
    } catch (InterruptedException e) {
      // Restores the interrupt flag and returns early; the result may still be null then.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Runs on the main thread when an asynchronous request ends. By default it keeps the result.
   */
  public void callback(String url, Object result, RequestInfo status) {
    this.result = result;
  }

  /**
   * Hands the sockets of the legacy factory to HttpsURLConnection.
   */
  private static class LayeredFactory extends javax.net.ssl.SSLSocketFactory {
    private final SSLSocketFactory factory;

    LayeredFactory(SSLSocketFactory factory) {
      this.factory = factory;
    }

    @Override
    public Socket createSocket() throws IOException {
      return factory.createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
        throws IOException {
      return factory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
      // Opens a plain TCP socket and layers TLS on it through the wrapped factory; autoClose true
      // closes the plain socket together with the layer.
      return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
        int localPort) throws IOException {
      return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
      // getHostName may do a reverse lookup to get the name used for the TLS layer.
      return createSocket(new Socket(host, port), host.getHostName(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
        InetAddress localAddress, int localPort) throws IOException {
      return createSocket(new Socket(address, port, localAddress, localPort),
          address.getHostName(), port, true);
    }

    @Override
    public String[] getDefaultCipherSuites() {
      return cipherSuites(false);
    }

    @Override
    public String[] getSupportedCipherSuites() {
      return cipherSuites(true);
    }

    /**
     * Asks the wrapped factory for an unconnected socket, closes it after reading its suites, and
     * turns an IOException into IllegalStateException.
     */
    private String[] cipherSuites(boolean supported) {
      try {
        SSLSocket socket = (SSLSocket) factory.createSocket();
        try {
          return supported ? socket.getSupportedCipherSuites()
              : socket.getEnabledCipherSuites();
        } finally {
          socket.close();
        }
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

}
