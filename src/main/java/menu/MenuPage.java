/*
 * Contract for a page inside a multi-level menu holder; the holder forwards the back press to the
 * page.
 */
package menu;

/**
 * A menu page shown in a two- or three-level menu holder; the holder passes the back press on.
 */
public interface MenuPage {

    void onBackPressed();
}
