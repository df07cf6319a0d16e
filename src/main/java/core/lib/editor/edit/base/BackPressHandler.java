package core.lib.editor.edit.base;

/**
 * An editor fragment that may take the back key itself.
 */
public interface BackPressHandler {

    /** @return true when the fragment handled the key, so the activity does not go back */
    boolean onBackPressed();
}
