package syrevex.github.io.ananas;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's screens. Its loading dialog is also shown by the app's screens while a
 * picture loads.
 */
public class BaseActivity extends AppCompatActivity {

    /** A spinner beside the message, built in code; cancelable by back and outside touch as asked. */
    public static Dialog getLoadingDialog(Context context, int messageRes, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(messageRes);
        message.setPadding(pad, 0, 0, 0);
        layout.addView(message);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
