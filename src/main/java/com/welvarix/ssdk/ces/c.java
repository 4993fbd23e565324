/*
 * Runnable that turns an event name and its parameters into bytes through a.meta with code 222. It
 * passes them to a new j0 only if the bytes are non-empty and k0.a() returns a non-empty string,
 * and it swallows any Throwable.
 */
package com.welvarix.ssdk.ces;

import android.content.Context;
import android.text.TextUtils;

import com.welvarix.ssdk.j0;
import com.welvarix.ssdk.k0;

import java.util.Map;

public class c implements Runnable{

    private Context context;
    private String eventName;
    private Map<String,Object> params;

    public c(Context context,String eventName, Map<String,Object> params) {
        this.context = context;
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public void run() {
        try {

            byte[] bs = (byte[]) a.meta(222,context,new Object[]{eventName,params});
            if(bs != null && bs.length > 0 && !TextUtils.isEmpty(k0.a())) {
            	new j0(context, null).a(1, 2, bs);
            }
        } catch (Throwable t) {

        }
    }
}
