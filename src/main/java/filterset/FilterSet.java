/*
 * Holds the four values of one filter category, all fixed at construction and only read back
 * through the getters.
 */
package filterset;

/**
 * One category of the filter pickers: its title, a one-letter key (the prefix of the numbered
 * names of filters that have no name of their own), its thumbnail and the colour of its label.
 */
public class FilterSet {

    private final int titleRes;
    private final String name;
    private final int thumbRes;
    private final int color;

    public FilterSet(int titleRes, String name, int thumbRes, int color) {
        this.titleRes = titleRes;
        this.name = name;
        this.thumbRes = thumbRes;
        this.color = color;
    }

    /**
     * Returns the string resource id kept as the title, not the text itself.
     */
    public int getTitle() {
        return titleRes;
    }

    public String getName() {
        return name;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public int getColor() {
        return color;
    }
}
