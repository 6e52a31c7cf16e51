package com.uc.sticker.request;

import com.android.volley.o;
import com.android.volley.r;
import com.android.volley.w;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.uc.sticker.common.RequestManager;
import com.uc.sticker.utils.Logger;

/**
 * Base for JSON requests. It hands parsed results or errors to a single Listener and never reports
 * a success after an error.
 */
public abstract class GsonRequest<T> extends o<T> {
    public static abstract interface Listener<T>
    {
      public abstract void onError(w error, Object tag);

      public abstract void onResponse(T response, Object tag, boolean fromCache);
    }

    final Listener<T> listener;
    private final r.b<T> responseListener;
    protected final Gson gson = new Gson();
    protected final JsonParser jsonParser = new JsonParser();
    private RequestManager queueManager = RequestManager.getInstance();
    private String url;
    // set once an error has been delivered, so that no success follows it
    boolean errorReported = false;
  
    /**
     * getTag, createResponseListener and createErrorListener run here, before any subclass
     * constructor body, so their overrides must not rely on subclass fields.
     */
    public GsonRequest(int method, String url,  Listener<T> listener)
    {
        super(method, url);
        a(getTag());
        this.listener = listener;
        this.responseListener = createResponseListener();
        a(createErrorListener());
    }
    
    public String getUrl(){
        return url;
    }
  
    protected r.b<T> createResponseListener()
    {
      return new GsonRequest.SuccessListener(this);
    }
  
    protected r.a createErrorListener()
    {
      return new GsonRequest.ErrorListener(this);
    }
  
    @Override
    protected void b(T response)
    {
      this.responseListener.a(response);
    }
  
    public abstract Object getTag();
  
    public void enqueue()
    {
        Logger.logDebug("getUrl==" +  c());
        queueManager.addToRequestQueue(this);
    }

    private static class ErrorListener extends GsonRequest.DefaultErrorListener
    {
        public ErrorListener(GsonRequest<?> request)
        {
            super(request);
        }
  
        public void a(w error)
        {
          // The flag is set before onError runs, so a later success is dropped even if onError
          // throws.
          this.request.errorReported = true;
          super.a(error);
        }
    }
  
    private static class SuccessListener<T> implements r.b<T>
    {
        private final GsonRequest<T> request;
  
        public SuccessListener(GsonRequest<T> request)
        {
          this.request = request;
        }
  
        public void a(T response)
        {
          if (!request.errorReported) {
            // This listener always passes false for fromCache.
            this.request.listener.onResponse(response, this.request.getTag(), false);
          }
        }
    }
  
    private static class DefaultErrorListener
      implements r.a
    {
      protected final GsonRequest<?> request;
  
      public DefaultErrorListener(GsonRequest<?> request)
      {
        this.request = request;
      }
  
      public void a(w error)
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
