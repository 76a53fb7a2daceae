/*
 * Image request that decodes a bitmap at full size, since a max width and height of zero mean no
 * scaling, and hands it to the listener, logging when a bitmap arrives.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;

public class PreLoadRequest extends ImageRequest{
	private Response.Listener<Bitmap> listener;

	public PreLoadRequest(String url, Response.Listener<Bitmap> listener,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, 0, 0, decodeConfig, errorListener);
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		 if (listener != null) {
	            listener.onResponse(response);
	        }
		 
		 // A null response fails instanceof, so only non-null bitmaps are logged.
		 if(response instanceof Bitmap){
			 Log.d("preload", "preload success");
		 }
	}
	 
	 
}
