/*
 * Closes the AlertDialog passed to the constructor when one of its buttons is clicked. The
 * activity argument is not kept.
 */
package app.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalnetor.intelligentclass.activity.MainActivity;

/**
 * 通用对话框按钮监听，点击后关闭对话框
 */
public class DialogDismissClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissClickListener(MainActivity activity, AlertDialog normalDialog) {
        this.dialog = normalDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The stored dialog is closed, not the dialogInterface argument, and the same happens for
        // every button.
        dialog.dismiss();
    }
}
