package com.zendetec.aim.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Creates a short toast with specified string id from res
     * @param context to get the actual string value from
     * @param stringID string id to use.
     * @return Toast with short duration time.
     */
    public static Toast createShortToast(Context context, int stringID) {
        return createToast(context, stringID, Toast.LENGTH_SHORT);
    }

    /**
     * Creates a long toast with specified string id from res
     * @param context to get the actual string value from
     * @param stringID string id to use.
     * @return Toast with long duration time.
     */
    public static Toast createLongToast(Context context, int stringID) {
        return createToast(context, stringID, Toast.LENGTH_LONG);
    }

    /**
     * The toast is returned without being shown, so the caller must call show(). An unknown string
     * id throws Resources.NotFoundException here.
     */
    public static Toast createToast(Context context, int stringID, int toastLength) {
        String text = context.getResources().getString(stringID);
        return Toast.makeText(context, text, toastLength);
    }
}
