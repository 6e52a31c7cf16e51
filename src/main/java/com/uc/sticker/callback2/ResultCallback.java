package com.uc.sticker.callback2;

import com.android.volley.VolleyError;

/**
 * The result callback interface.
 */
public abstract interface ResultCallback {
	/**
	 * @param response
	 *       : the data result from request
	 * @param sourceTag
	 *       : request Tag of the network source.
	 * @param isFromCache
	 *       : the data was from cache or not.
	 */
	public void onResult(final Object response, final Object sourceTag, final boolean isFromCache);

	/**
	 * show error
	 * 
	 * @param error
	 * @param sourceTag
	 *       : request Tag of the network source
	 */
	public void onError(final VolleyError error, final Object sourceTag);

}
