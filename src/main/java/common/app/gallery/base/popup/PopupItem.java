/*
 * Holds a menu row's id, title and flags. The factories fix the id and title once, while checked
 * and enabled can still change until the menu reads them to build each row.
 */
package common.app.gallery.base.popup;

/**
 * One row of a gallery popup menu. Its id is the string resource of its title, or a plain
 * number (a column count, a cover choice) for rows whose title is given as text.
 */
public class PopupItem {

    /**
     * Hosts compare this to tell which row was clicked. In create(titleRes) it equals the title
     * resource.
     */
    private final int id;
    /**
     * Zero for rows made with a text title. PopupMenu reads the text first and uses this only when
     * the text is null.
     */
    private final int titleRes;
    private final String text;
    /**
     * Set only by createSubMenu; PopupMenu then adds a marker after the title.
     */
    private boolean subMenu;
    private boolean checked;
    /**
     * Rows start enabled. A disabled row is still shown, dimmed, but does not take clicks.
     */
    private boolean enabled = true;

    private PopupItem(int id, int titleRes, String text) {
        this.id = id;
        this.titleRes = titleRes;
        this.text = text;
    }

    public static PopupItem create(int titleRes) {
        return new PopupItem(titleRes, titleRes, null);
    }

    /** A row whose id is a plain number and whose title is a string resource. */
    public static PopupItem create(int id, int titleRes) {
        return new PopupItem(id, titleRes, null);
    }

    /** A row with a plain-text title, e.g. a column count. */
    public static PopupItem create(int id, String text) {
        return new PopupItem(id, 0, text);
    }

    /** A row that opens another menu. */
    public static PopupItem createSubMenu(int titleRes) {
        PopupItem item = create(titleRes);
        item.subMenu = true;
        return item;
    }

    /** A row marked as the current choice. */
    public static PopupItem createChecked(int titleRes) {
        PopupItem item = create(titleRes);
        item.checked = true;
        return item;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /** The plain-text title, or null when the title is a string resource. */
    public String getText() {
        return text;
    }

    public boolean isSubMenu() {
        return subMenu;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
