/*
 * Sends HTTP GETs and POSTs for the library and delivers each outcome to a RequestCallback. ajax
 * and post use prepare on the caller's thread to capture the pending parser and progress target,
 * then run execute on a new thread; sync runs execute directly. execute opens the connection
 * through the callback, reads the body while posting progress updates, parses 2xx bodies, posts
 * the callback and finally calls complete. The main-thread handler is the only path by which UI
 * work leaves the request thread.
 */
package br.com.obnelia.ps.library.ajax;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import br.com.obnelia.ps.library.ajax.callback.RequestCallback;
import br.com.obnelia.ps.library.ajax.callback.RequestInfo;
import br.com.obnelia.ps.library.ajax.callback.ResponseParser;
import br.com.obnelia.ps.library.ajax.util.RequestSettings;
import br.com.obnelia.ps.library.util.ProgressHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The library's HTTP client. Asynchronous requests run on a thread of their own and report to
 * the callback on the main thread; sync runs on the calling thread. The transformer and progress
 * target set here apply to the next request only. A 2xx body is parsed into the callback's type;
 * any other status leaves the result null and says why in the RequestInfo.
 */
public class Requester {

  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Bound to the main looper so progress updates and callbacks always run on the UI thread,
   * whatever thread ran the request.
   */
  private final Handler handler;
  private ResponseParser transformer;
  private Object progress;

  public Requester(Context context) {
    handler = new Handler(context.getMainLooper());
  }

  public Requester transformer(ResponseParser transformer) {
    this.transformer = transformer;
    return this;
  }

  /**
   * @param progress a ProgressDialog, ProgressBar, Activity or View that follows the next request
   */
  public Requester progress(Object progress) {
    this.progress = progress;
    return this;
  }

  public void ajax(String url, Class type, RequestCallback cb) {
    start("GET", cb.url(url).type(type), null, null);
  }

  public void post(String url, JSONObject body, String contentType, Class type,
      RequestCallback cb) {
    // The JSON is sent as UTF-8 bytes; a null body throws NullPointerException here, on the
    // caller's thread, before any thread starts.
    start("POST", cb.url(url).type(type), body.toString().getBytes(UTF_8), contentType);
  }

  /**
   * GETs the callback's own url on the calling thread; its result is in when this returns.
   */
  public void sync(RequestCallback cb) {
    // No callback is posted for sync; the caller reads getResult afterwards, which complete has
    // set.
    execute("GET", cb, null, null, prepare(cb), false);
  }

  public void dismiss(Dialog dialog) {
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  private void start(final String method, final RequestCallback cb, final byte[] body,
      final String contentType) {
    // Runs before the thread starts, so this request takes the pending settings and a following
    // chained call cannot take them instead.
    final ProgressHandler progressHandler = prepare(cb);
    new Thread(new Runnable() {
      @Override
      public void run() {
        execute(method, cb, body, contentType, progressHandler, true);
      }
    }).start();
  }

  /**
   * Hands the pending transformer to the callback and sets the pending progress target going.
   */
  private ProgressHandler prepare(RequestCallback cb) {
    if (transformer != null) {
      cb.transformer(transformer);
    }
    final Object target = progress;
    // Cleared so that each transformer and progress target serves one request only; a callback
    // that ends up with no transformer at all fails in parse, and info carries the exception.
    transformer = null;
    progress = null;
    if (target == null) {
      return null;
    }
    final ProgressHandler progressHandler = new ProgressHandler(target);
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (target instanceof ProgressDialog && !((ProgressDialog) target).isShowing()) {
          ((ProgressDialog) target).show();
        }
        progressHandler.reset();
      }
    });
    return progressHandler;
  }

  /**
   * Runs the request and hands its outcome to the callback: for an asynchronous request the
   * callback is posted to the main thread before block() is released.
   */
  private void execute(String method, final RequestCallback cb, byte[] body,
      String contentType, final ProgressHandler progressHandler, boolean async) {
    Object result = null;
    int code = -1;
    String message = null;
    Map<String, List<String>> headers = null;
    RequestInfo info;
    HttpURLConnection conn = null;
    try {
      conn = cb.open();
      conn.setRequestMethod(method);
      if (body != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      code = conn.getResponseCode();
      message = conn.getResponseMessage();
      headers = conn.getHeaderFields();
      // Only 200 to 299 count as success: a 204 body is parsed, while a 304 or 404 leaves the
      // result null.
      boolean ok = code >= 200 && code < 300;
      // getErrorStream can be null; read then returns an empty array, and the error falls back to
      // the status message.
      byte[] data = read(ok ? conn.getInputStream() : conn.getErrorStream(),
          conn.getContentLength(), progressHandler);
      if (ok) {
        info = new RequestInfo(code, message, null, headers);
        result = cb.parse(data, info);
      } else {
        info = new RequestInfo(code, message,
            data.length > 0 ? new String(data, UTF_8) : message, headers);
      }
    } catch (Exception e) {
      // Also catches parse failures after a 2xx, so code and message may already be set while
      // result stays null.
      info = new RequestInfo(code, message, String.valueOf(e), headers);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    if (progressHandler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          progressHandler.complete();
          progressHandler.run();
        }
      });
    }
    if (RequestSettings.isLogging()) {
      Log.d("AQUERY", method + " " + cb.getUrl() + " status: " + code + " error: "
          + info.getError());
    }
    if (async) {
      final Object asyncResult = result;
      final RequestInfo asyncInfo = info;
      handler.post(new Runnable() {
        @Override
        public void run() {
          cb.callback(cb.getUrl(), asyncResult, asyncInfo);
        }
      });
    }
    // Called on every path, failures included, so a thread waiting in block() is always released.
    cb.complete(result);
  }

  private byte[] read(InputStream in, final int length, final ProgressHandler progressHandler)
      throws IOException {
    // getContentLength gives -1 when the length is unknown, and that is the value setMax receives.
    if (progressHandler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          progressHandler.setMax(length);
        }
      });
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1;) {
        out.write(buffer, 0, n);
        if (progressHandler != null) {
          final int count = n;
          // One post per chunk read; count is copied into a final so each post carries its own
          // chunk size.
          handler.post(new Runnable() {
            @Override
            public void run() {
              progressHandler.advance(count);
            }
          });
        }
      }
      in.close();
    }
    return out.toByteArray();
  }

}
