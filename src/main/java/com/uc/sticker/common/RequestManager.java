/*
 * Lazily created process-wide holder of a single Volley RequestQueue built on the application
 * context. getInstance creates the singleton under a class lock, the constructor builds the queue,
 * and getRequestQueue rebuilds it if the field is null; addToRequestQueue simply hands each
 * request to that queue.
 */
package com.uc.sticker.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
	private static RequestManager instance;
	private RequestQueue requestQueue;
	private Context appContext;

	private RequestManager() {
		appContext = StickerApp.getAppContext();
		requestQueue = getRequestQueue();
	}

	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new RequestManager();
				}
			}
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	public void cancelRequests(String tag) {
		getRequestQueue().getCache().remove(tag);
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
		}
		return requestQueue;
	}
}
