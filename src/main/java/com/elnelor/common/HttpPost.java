package com.elnelor.common;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a KVCode text to a server with OkHttp. The reply body reaches the handler as a String in
 * msg.obj, with msg.what as given; a failed post or a null handler sends nothing.
 */
public class HttpPost {
	static final OkHttpClient client = new OkHttpClient();
	static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

	public static void postData(String url, String data, final Handler handler, final int what) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(data, TEXT)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				response.close();
				if (handler != null)
					handler.sendMessage(Message.obtain(handler, what, body));
			}
		});
	}
}
