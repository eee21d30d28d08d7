/*
 * Builds the hall's alert dialog from one layout. The Builder collects title, description, an
 * optional content view, buttons, cancelability and a dismiss listener, and create fills the
 * layout, hiding every part left unset. Clicks go through setButton's wrapper, which calls the
 * caller's listener and then dismisses. Back can be intercepted through setOnBackPressed, and the
 * Builder's dismiss listener is called from onStop rather than through
 * Dialog.setOnDismissListener.
 */
package com.uc108.mobile.basecontent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc108.mobile.basecontent.R;

/**
 * The hall's alert: title, description or a content view, and up to two buttons. A button
 * click calls its listener and then dismisses the dialog.
 */
public class HallAlertDialog extends Dialog {
    /**
     * Consulted in onKeyDown for the back key only; returning true from it consumes the key.
     */
    private DialogInterface.OnKeyListener onBackPressed;
    /**
     * The Builder's dismiss listener. It runs from onStop, so it still runs when the owner of the
     * dialog replaces the dialog's own OnDismissListener (DialogBean does).
     */
    private DialogInterface.OnDismissListener builderDismissListener;

    /**
     * Private: instances come only from Builder.create.
     */
    private HallAlertDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hall_alert);
    }

    /**
     * Back goes to this listener before the normal handling; it is called even when the dialog
     * is not cancelable.
     */
    public void setOnBackPressed(DialogInterface.OnKeyListener listener) {
        onBackPressed = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key here skips super.onKeyDown, so the default back handling does not run
        // and the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackPressed != null && onBackPressed.onKey(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Called after super.onStop. onStop runs on every dismiss, cancel included, so this
        // listener also fires when back cancels the dialog, and again each time a re-shown dialog
        // is dismissed.
        super.onStop();
        if (builderDismissListener != null) {
            builderDismissListener.onDismiss(this);
        }
    }

    public static class Builder {
        private Context context;
        private String title;
        private String description;
        private View contentView;
        /**
         * Default true: back cancels the dialog unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * A null button text is what hides that button; the button setters take only resource ids,
         * so a button appears only if its setter was called.
         */
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            // Resolved at once with the builder's context.
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(int resId) {
            return setDescription(context.getString(resId));
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * The view is added to the dialog's content frame in create; a view that already has a
         * parent, such as one used by an earlier create, makes addView throw.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(textRes);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            negativeText = context.getString(textRes);
            negativeListener = listener;
            return this;
        }

        /**
         * Stored here, then copied into the dialog's builderDismissListener field rather than
         * passed to Dialog.setOnDismissListener.
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values, so one builder can make
         * several dialogs unless a content view is set.
         */
        public HallAlertDialog create() {
            final HallAlertDialog dialog = new HallAlertDialog(context);
            dialog.setCancelable(cancelable);
            // Assigned directly, so the dialog's own OnDismissListener stays free for other
            // owners.
            dialog.builderDismissListener = onDismissListener;
            // An empty or null title hides its view: setTitle("") hides it just as no call does.
            setText((TextView) dialog.findViewById(R.id.hall_alert_title), title);
            setText((TextView) dialog.findViewById(R.id.hall_alert_description), description);
            if (contentView != null) {
                FrameLayout content = (FrameLayout) dialog.findViewById(R.id.hall_alert_content);
                content.addView(contentView);
                // The content frame is made visible only when a view was given; otherwise it keeps
                // its layout visibility.
                content.setVisibility(View.VISIBLE);
            }
            setButton(dialog, (Button) dialog.findViewById(R.id.hall_alert_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) dialog.findViewById(R.id.hall_alert_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Neither button setter was called, so the whole button row is hidden.
            if (positiveText == null && negativeText == null) {
                dialog.findViewById(R.id.hall_alert_buttons).setVisibility(View.GONE);
            }
            return dialog;
        }

        /**
         * create followed by show; the returned dialog lets the caller dismiss it later.
         */
        public HallAlertDialog show() {
            HallAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void setText(TextView view, String text) {
            view.setText(text);
            // Visibility follows the text, so an empty string hides the view just like null.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        private void setButton(final HallAlertDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty text from a resource still shows it.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener may be null, in which case the button only dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismisses after the listener, so the listener runs while the dialog is still
                    // showing and cannot keep it open.
                    dialog.dismiss();
                }
            });
        }
    }
}
