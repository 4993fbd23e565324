package com.welvarix.ssdk.ces;

import android.content.Context;
import android.text.TextUtils;

import com.welvarix.ssdk.j0;
import com.welvarix.ssdk.k0;

import java.util.Map;

public class c implements Runnable{

    private Context a_3;
    private String b;
    private Map<String,Object> c;

    public c(Context context,String eventName, Map<String,Object> params) {
        this.a_3 = context;
        this.b = eventName;
        this.c = params;
    }

    @Override
    public void run() {
        // Any Throwable is swallowed, so failures never escape the thread running this task.
        try {

            byte[] bs = (byte[]) a.meta(222,a_3,new Object[]{b,c});
            // Nothing is sent unless meta returned non-empty bytes and k0.a() is non-empty.
            if(bs != null && bs.length > 0 && !TextUtils.isEmpty(k0.a())) {
            	new j0(a_3, null).a(1, 2, bs);
            }
        } catch (Throwable t) {

        }
    }
}
