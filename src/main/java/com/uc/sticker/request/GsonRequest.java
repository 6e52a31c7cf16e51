/*
 * A Volley base request that sends both results and errors to one two-method Listener instead of
 * Volley's separate callbacks. The constructor wraps the caller's listener in a SuccessListener
 * and an ErrorListener, and deliverResponse and deliverError forward to them, both passing
 * getTag() as the tag. Delivering an error sets errorReported on the request, and any success
 * after that is dropped. enqueue hands the request to the shared RequestManager queue.
 */
package com.uc.sticker.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.uc.sticker.common.RequestManager;
import com.uc.sticker.utils.Logger;

public abstract class GsonRequest<T> extends Request<T> {
    /**
     * The caller receives either onError or onResponse, each with the request's tag.
     * SuccessListener always passes false for fromCache.
     */
    public static abstract interface Listener<T>
    {
      public abstract void onError(VolleyError error, Object tag);

      public abstract void onResponse(T response, Object tag, boolean fromCache);
    }

    final Listener<T> listener;
    private final Response.Listener<T> responseListener;
    private final Response.ErrorListener errorListener;
    /**
     * Used by subclasses for JSON parsing in parseResponse.
     */
    protected final Gson gson = new Gson();
    protected final JsonParser jsonParser = new JsonParser();
    private RequestManager queueManager = RequestManager.getInstance();
    private String url;
    // set once an error has been delivered, so that no success follows it
    boolean errorReported = false;
  
    public GsonRequest(int method, String url,  Listener<T> listener)
    {
        super(method, url, null);
        // Calls the abstract getTag before the subclass constructor has run. ApiRequest's version
        // returns this and needs no subclass state.
        setTag(getTag());
        this.listener = listener;
        // Built through overridable factory methods, so a subclass can supply different listeners.
        this.responseListener = createResponseListener();
        this.errorListener = createErrorListener();
    }
    
    public String getUrl(){
        return super.getUrl();
    }
  
    protected Response.Listener<T> createResponseListener()
    {
      return new GsonRequest.SuccessListener(this);
    }
  
    protected Response.ErrorListener createErrorListener()
    {
      return new GsonRequest.ErrorListener(this);
    }
  
    @Override
    protected void deliverResponse(T response)
    {
      this.responseListener.onResponse(response);
    }

    // Volley takes its error listener only in the constructor, before createErrorListener may run,
    // so errors reach that listener here.
    @Override
    public void deliverError(VolleyError error)
    {
      this.errorListener.onErrorResponse(error);
    }
  
    public abstract Object getTag();
  
    public void enqueue()
    {
        // Logs the full URL, with every query parameter, before queueing.
        Logger.logDebug("getUrl==" +  getUrl());
        queueManager.addToRequestQueue(this);
    }

    /**
     * Marks the request before passing the error on, so SuccessListener ignores any success
     * delivered afterwards.
     */
    private static class ErrorListener extends GsonRequest.DefaultErrorListener
    {
        public ErrorListener(GsonRequest<?> request)
        {
            super(request);
        }
  
        public void onErrorResponse(VolleyError error)
        {
          this.request.errorReported = true;
          super.onErrorResponse(error);
        }
    }
  
    private static class SuccessListener<T> implements Response.Listener<T>
    {
        private final GsonRequest<T> request;
  
        public SuccessListener(GsonRequest<T> request)
        {
          this.request = request;
        }
  
        public void onResponse(T response)
        {
          // Drops the result when an error was already delivered or no listener was given.
          if (!request.errorReported && request.listener != null) {
            this.request.listener.onResponse(response, this.request.getTag(), false);
          }
        }
    }
  
    private static class DefaultErrorListener
      implements Response.ErrorListener
    {
      protected final GsonRequest<?> request;
  
      public DefaultErrorListener(GsonRequest<?> request)
      {
        this.request = request;
      }
  
      public void onErrorResponse(VolleyError error)
      {
        GsonRequest.Listener<?> requestListener = this.request.listener;
        // With no listener, errors are dropped silently.
        if (requestListener == null) {
          return;
        }
        requestListener.onError(error, this.request.getTag());
      }
    }
  }
