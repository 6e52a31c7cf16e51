/*
 * Volley error callback that forwards the error, with the request's tag, to the owning
 * GsonRequest's listener; when there is no listener the error is dropped.
 */
package com.uc.sticker.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListener implements Response.ErrorListener {

	final GsonRequest request;

	ErrorListener(GsonRequest _request) {
		this.request = _request;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (request.listener != null) {
			request.listener.onError(error, request.getTag());
		}
	}
}
