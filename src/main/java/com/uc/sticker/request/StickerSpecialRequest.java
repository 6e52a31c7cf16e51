package com.uc.sticker.request;

import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.r;
import com.android.volley.toolbox.i;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.uc.sticker.bean.StickerSpecial;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one special by its id from /sticker.listBySpecial.
 */
public class StickerSpecialRequest extends ApiRequest<StickerSpecial> {

    public StickerSpecialRequest(String url,
            Map<String, String> params, Listener<StickerSpecial> listener) {
        super(url, params, listener);
    }

    public static StickerSpecialRequest newSpecialRequest(int specialId,
            Listener<StickerSpecial> listener)
    {
        Map params = new HashMap<String, String>();
        params.put("specialId", String.valueOf(specialId));
        return new StickerSpecialRequest("/sticker.listBySpecial", params, listener);
    }
    

    /**
     * Follows the same rules as the list version. Code 200 with data.special parses a
     * StickerSpecial, and code 200 without it gives a null value. Other codes return null, which
     * ApiRequest turns into r.a(null).
     */
    @Override
    protected com.android.volley.r<StickerSpecial> parseResponse(l response, byte[] data) {
        r result = null;
        try{
            String str = new String(data, i.a(response.c));
            JsonObject json = jsonParser.parse(str).getAsJsonObject();
            int code =json.get("code").getAsInt() ;
            if(code==200){
                JsonObject responseData =json.getAsJsonObject("data");
                if(responseData==null){
                    result =r.a(null, i.a(response));
                }else
                {
                    JsonObject  stickerSpecial= responseData.getAsJsonObject("special");
                    if (stickerSpecial==null) {
                        result =r.a(null, i.a(response));
                    }else{
                        result =r.a((StickerSpecial)this.gson.fromJson(stickerSpecial, new StickerSpecialTypeToken(this).getType()), i.a(response));
                    }
                }
            }
        }catch (UnsupportedEncodingException e){
            result =r.a(new n(e));
        }catch(JsonSyntaxException e){
            result =r.a(new n(e));
        }
        return result;
    }

}
