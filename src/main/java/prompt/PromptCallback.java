package prompt;

/**
 * The user's answer to a prompt.
 */
public interface PromptCallback {

    void onContinue();

    void onCancel();

}
