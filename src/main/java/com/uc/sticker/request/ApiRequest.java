/*
 * Builds Volley requests against the app's API base URL and parses their replies. Every URL gets a
 * shared set of query parameters from commonParams. GET requests also carry the caller's
 * parameters in the query string, while POST requests carry a string body that may be gzipped and
 * then passed through M9Secure. On the way back, parseNetworkResponse gunzips gzip-encoded data,
 * hands the bytes to the subclass's parseResponse and turns a null result into an error. The mcc
 * value is read once when the class loads and is shared by all requests.
 */
package com.uc.sticker.request;

import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.uc.M9Secure;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.BidChannelUtils;
import com.uc.sticker.utils.UrlUtils;
import com.uc.sticker.utils.GooglePlayUtils;
import com.uc.sticker.utils.GzipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ApiRequest<T> extends GsonRequest<T> {
    /**
     * Set during class initialisation and never reread. It is sent as the mcc parameter of every
     * URL, and it stays null if the file is missing or unreadable.
     */
    public final static String mcc = readMcc();
    
    private boolean sign;
    private boolean secureEncode;
    private boolean gzipBody = false;
    /**
     * path holds the caller's relative path. params is the caller's query map and stays null for
     * POST requests; body is the POST text and stays null for GET requests.
     */
    private String path = null;
    private String body;
    private Map<String, String> params;
  
    /**
     * The url must already be complete, because nothing is appended here. method uses Volley's
     * numbering, where 0 is GET and 1 is POST.
     */
    public ApiRequest(String url, int method, Listener<T> listener)
    {
        super(method, url, listener);
    }
  
    /**
     * GET constructor. The URL is built from url, commonParams and params, and a caller param wins
     * over a common one with the same key. The raw params are kept for getCustomParams.
     */
    public ApiRequest(String url, Map<String, String> params, Listener<T> listener)
    {
        this(buildUrl(url, params), 0, listener);
        this.params = params;
        this.path = url;
    }

    // Reads the MCC from mcc.txt on external storage; null if it can't be read.
    public static String readMcc() {
		String result = null;
		FileInputStream fis = null;
		File file = new File(
				Environment.getExternalStorageDirectory(), "//mcc.txt");
		try {
			fis = new FileInputStream(file);
			// available() sizes the buffer, and the single read fills it. A zero-byte file gives
			// an empty string, not null.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			// Decoded with the platform default charset, so any trailing newline in the file stays
			// in the value.
			result = new String(buffer);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// Covers the case where read throws before the close inside the try, so the stream is
			// released on both paths.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
		return result;
	}
  
    /**
     * POST constructor. The URL gets commonParams plus a gzip flag but none of the caller's
     * params, and body is sent through getBody; for example, gzipBody=true adds gzip=2 to the
     * query string.
     */
    public ApiRequest(String path, String body, Listener<T> listener, boolean sign, boolean secureEncode, boolean gzipBody)
    {
        this(buildGzipUrl(path, null, gzipBody), 1, listener);
        this.gzipBody = gzipBody;
        this.path = path;
        this.body = body;
        this.sign = sign;
        this.secureEncode = secureEncode;
    }
    
    /**
     * A url that is empty or doesn't start with http is prefixed with the base URL; anything else
     * is used as given. For example, "/sticker.specials" becomes the base URL plus
     * "/sticker.specials", followed by the common and caller parameters.
     */
    public static String buildUrl(String url, Map<String, String> params)
    {
        String fullUrl = StickerApp.getBaseUrl() + url;
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            url = fullUrl;
        }
        // commonParams returns a fresh map on each call, so putting the caller's params here never
        // affects other requests.
        Map commonParams = commonParams();
        
        if (params != null) {
            commonParams.putAll(params);
        }
        
        return UrlUtils.appendParams(url, commonParams);
    }
    
    /**
     * Unlike buildUrl, this always prefixes the base URL, even when path already starts with http.
     */
    public static String buildGzipUrl(String path, Map<String, String> params, boolean gzipBody)
    {
        String url = StickerApp.getBaseUrl()+path;
        Map commonParams = commonParams();
        if (params != null) {
            commonParams.putAll(params);
        }
        
        // 2 marks a gzipped body and 1 a plain one. The value comes from the same gzipBody that
        // getBody() uses, so the two always agree.
        if (gzipBody)
            commonParams.put("gzip", "2");
        else {
            commonParams.put("gzip", "1");
        }
        
        return UrlUtils.appendParams(url, commonParams);
    }
    
    /**
     * Returns a new mutable map on each call, which callers then add to. gp is 1 only when
     * GooglePlayUtils reports a Google Play install, and 0 otherwise. langCode holds the locale's
     * country, for example US for en_US, not its language.
     */
    public static Map<String, String> commonParams()
    {
        Map map = new HashMap();
        map.put("platformId", "8");
        map.put("app", BidChannelUtils.getBid());
        map.put("um_ch", BidChannelUtils.getChannel());
        map.put("versionCode", String.valueOf(AppHelper.getVersionCode(StickerApp.getContext())));
  
        String str = "0";
        if (GooglePlayUtils.isGooglePlay(StickerApp.getContext())) {
            str = "1";
        }
        map.put("gp", str);
  
        map.put("mcc", mcc);
        map.put("langCode", Locale.getDefault().getCountry());
        map.put("v", "2");
  
        map.put("screenShortType", "3");
        return map;
    }

    /**
     * response.data is gunzipped only when Content-Encoding is exactly "gzip", and a failed gunzip
     * returns null. A null response, a null response.data or a null from parseResponse becomes
     * Response.error(null), so subclasses may return null.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response){
    	Response result;
        if ((response != null) && (response.data != null)) {
          byte[] data =null;
          if (response.headers.containsKey("Content-Encoding")){
        	  if(response.headers.get("Content-Encoding").equals("gzip")){
        		  data= GzipUtils.gzipDecompress(response.data);
        		  if (data == null)
        		  {
        			  return null;
        		  }       		  
        	  }else
        		  data=response.data;
          }else
        	  data=response.data;
 
          // Subclasses get the possibly decompressed bytes, so they must parse data rather than
          // response.data.
          result = parseResponse(response, data);
          if (result == null)
          {
        	result = Response.error(null);
          }
        } else
        {
        	result = Response.error(null);
        }
        return result;
    }
  
    /**
     * Turns the body bytes into a Response. A null return is converted to an error by
     * parseNetworkResponse.
     */
    protected abstract Response<T> parseResponse(NetworkResponse response, byte[] data);
  
    @Override
    public Map<String, String> getHeaders()
      throws com.android.volley.AuthFailureError
    {
      HashMap headers = new HashMap();
      int versionCode = AppHelper.getVersionCode(StickerApp.getContext());
      // The fixed prefix is followed by versionCode, versionName and bid, separated by slashes.
      String userAgent = "ANDROID/9AppsClient/" + versionCode + "/" +  AppHelper.getVersionName(StickerApp.getContext()) + "/" + BidChannelUtils.getBid();
      headers.put("User-Agent", userAgent);
      // Pairs with the Content-Encoding check in parseNetworkResponse.
      headers.put("Accept-Encoding", "gzip");
      return headers;
    }
  
    @Override
    protected Map<String, String> getParams()
      throws com.android.volley.AuthFailureError
    {
      return super.getParams();
    }
  
    @Override
    public byte[] getBody()
      throws com.android.volley.AuthFailureError
    {
      
      byte[] bytes = null;
      if (body != null)
      {
        try {
          bytes = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      // Order matters here. gzip runs on the plain UTF-8 bytes and m9Encode on the result, so the
      // receiver must undo m9Encode first. A null body skips both steps and getBody() returns null.
      if ((gzipBody) && (bytes != null))
      {
        bytes = GzipUtils.gzipCompress(bytes);
      }
      if ((secureEncode) && (bytes != null))
      {
        bytes = M9Secure.m9Encode(bytes);
      }
      return bytes;
    }
  
    @Override
    public Request.Priority getPriority()
    {
      return super.getPriority();
    }
  
    /**
     * Each request is its own tag. Listeners get the request object back, and cancelling by this
     * tag matches only this request.
     */
    @Override
    public Object getTag()
    {
      return this;
    }
  
    @Override
    public void enqueue()
    {
      super.enqueue();
    }
  
    /**
     * Null for requests made through the POST constructor, since that constructor never sets
     * params.
     */
    public Map<String, String> getCustomParams()
    {
      return this.params;
    }
}
