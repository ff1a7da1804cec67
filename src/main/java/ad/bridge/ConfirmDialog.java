/*
 * Two-button confirmation dialog built through Builder: the constructor inflates the layout, fills
 * in the title and message, and wires both buttons to one listener. Neither button dismisses the
 * dialog on its own, so the listener must call dismiss. With no listener set, clicks do nothing
 * and the dialog stays open.
 */
package ad.bridge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralmevo.center.R;

/** Title, message, cancel and confirm; the listener decides when to dismiss. */
public class ConfirmDialog extends Dialog {
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Private, so Builder.create is the only way to build one; a null title or message leaves that
     * text empty.
     */
    private ConfirmDialog(Context context, String title, String message) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_title)).setText(title);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnButtonClickListener works before or
                // after show.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }

    public static class Builder {
        private String title;
        private String message;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Title and message are read here, so setters called after create do not change the
         * dialog.
         */
        public ConfirmDialog create(Context context) {
            return new ConfirmDialog(context, title, message);
        }
    }
}
