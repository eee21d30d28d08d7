// Stand-in for the HTTP-DNS module: no HTTP-DNS here, host names resolve through the system.
package com.uc108.httpdnsmodule;

import android.content.Context;

public class AliHttpDNSUtils {
    private static Context context;

    public static void init(Context context) {
        AliHttpDNSUtils.context = context;
    }
}
