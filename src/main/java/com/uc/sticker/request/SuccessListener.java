/*
 * Volley success callback that passes a result, the request tag and false to the owning
 * GsonRequest's listener. When errorReported is set and the result is non-null, it first saves the
 * result in CacheManager under the cache key.
 */
package com.uc.sticker.request;

import com.android.volley.Response;
import com.uc.sticker.common.CacheManager;

class SuccessListener implements Response.Listener {

	final GsonRequest request;

	SuccessListener(GsonRequest _request) {
		this.request = _request;
	}

	@Override
	public void onResponse(Object response) {

		if (request.listener != null) {
			if (request.errorReported && response != null) {
				CacheManager.getInstance().saveObject(request.getCacheKey(), response);
			}
			request.listener.onResponse(response, request.getTag(), false);
		}

	}
}
