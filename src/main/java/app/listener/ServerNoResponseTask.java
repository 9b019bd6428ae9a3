/*
 * UI-thread Runnable that closes the progress dialog of the owner's fragment and then shows a
 * short toast.
 */
package app.listener;

import android.widget.Toast;

/**
 * 由ServerWaitTask创建，在主线程中取消等待状态并提示服务器未响应
 */
public class ServerNoResponseTask implements Runnable {
    public final ServerWaitTask owner;

    public ServerNoResponseTask(ServerWaitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 服务器未响应
        owner.fragment.dismissProgressDialog();
        // The toast uses the owner fragment's context and appears after the dialog has closed.
        Toast.makeText(owner.fragment.getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
    }
}
