// Stand-in for the Fabric SDK (served by no registry here): with() only records the kits started;
// nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> sKits = new ArrayList<>();

    /**
     * Returns void, unlike Fabric's, which returns Fabric.
     */
    public static synchronized void with(Context context, Kit... kits) {
        sKits.addAll(Arrays.asList(kits));
    }
}
