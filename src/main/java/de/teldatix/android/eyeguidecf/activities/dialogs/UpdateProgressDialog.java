/*
 * Non-cancelable progress dialog with a message line and a bar. onCreate inflates the layout and
 * finds both views, so setMessageAndTotal and updateProgress need the dialog created first.
 * setMessageAndTotal resets the bar to 0 and picks its mode from the total. updateProgress then
 * either sets an absolute value or steps by one. Both methods are synchronized on the dialog.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.bau2015.R;

public final class UpdateProgressDialog extends Dialog {
    TextView messageText;
    ProgressBar progressBar;

    public UpdateProgressDialog(Context context) {
        super(context);
        // Neither the back key nor a tap outside closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public synchronized void updateProgress(int progress) {
        // Without a known total each call just advances the bar by one step.
        if (this.progressBar.isIndeterminate()) {
            this.progressBar.setProgress(this.progressBar.getProgress() + 1);
        } else {
            this.progressBar.setProgress(progress);
        }
    }

    public synchronized void setMessageAndTotal(String message, int max) {
        this.messageText.setText(message);
        // A total of 0 or less switches to indeterminate with a fallback max of 100. For example,
        // max 0 followed by three updateProgress calls leaves progress at 3.
        if (max <= 0) {
            this.progressBar.setIndeterminate(true);
            this.progressBar.setMax(100);
        } else {
            this.progressBar.setIndeterminate(false);
            this.progressBar.setMax(max);
        }
        this.progressBar.setProgress(0);
        this.progressBar.invalidate();
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.update_loading_title);
        setContentView(R.layout.dialog_update_progress);
        this.progressBar = (ProgressBar) findViewById(R.id.dialog_update_progress_bar);
        // The bar starts determinate until setMessageAndTotal chooses its mode.
        this.progressBar.setIndeterminate(false);
        this.messageText = (TextView) findViewById(R.id.dialog_update_progress_message_text);
        this.messageText.setText("");
    }
}
