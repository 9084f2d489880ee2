/*
 * A small replacement for the LitePal ORM, which no registry here serves: it only keeps the
 * context that LitePal.initialize was given.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    static Context context;

    public static Context getContext() {
        return context;
    }
}
