package cn.ralvefen.commonlibrary.utils;

import android.app.Dialog;
import android.view.ViewGroup;

public class DialogUtil {

    /**
     * The dialog's window fills the screen's width and/or height where asked, else wraps its content.
     */
    public static void adjustDialogLayout(Dialog dialog, boolean matchWidth, boolean matchHeight) {
        dialog.getWindow().setLayout(matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                matchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void setGravity(Dialog dialog, int gravity) {
        dialog.getWindow().setGravity(gravity);
    }
}
