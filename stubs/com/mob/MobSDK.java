// Stand-in for com.mob.MobSDK (MobSDK, the sharing service's core, served by no registry here):
// accepts the set-up call; there is no service to reach.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
