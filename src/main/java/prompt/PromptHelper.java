/*
 * Shows Continue / Cancel AlertDialogs: both public methods go through prompt and differ only in
 * the message shown. Continue calls onContinue and Cancel calls onCancel on the given callback.
 */
package prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galsaza.plasticsurgery.R;

/**
 * Continue / Cancel prompts shown before sharing and after saving.
 */
public class PromptHelper {

    /**
     * Declares no methods of its own, so any Listener is a PromptCallback; showAfterSave takes
     * this type while show takes any callback.
     */
    public interface Listener extends PromptCallback {
    }

    public static void show(Activity activity, PromptCallback callback) {
        prompt(activity, R.string.share_prompt, callback);
    }

    public static void showAfterSave(Activity activity, Listener listener) {
        prompt(activity, R.string.after_save_prompt, listener);
    }

    private static void prompt(Activity activity, int message, final PromptCallback callback) {
        // setCancelable(false) keeps back and outside taps from closing the dialog, so it closes
        // only through one of its two buttons.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.prompt_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onContinue();
                    }
                })
                .setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

}
