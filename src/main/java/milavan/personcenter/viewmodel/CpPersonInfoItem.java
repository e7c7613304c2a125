/*
 * An immutable row model: every field is final and set once in the constructor, so a changed value
 * needs a new item.
 */
package milavan.personcenter.viewmodel;

/**
 * A row of the person info page: a title, its value, and whether a gap follows it.
 */
public class CpPersonInfoItem {
    private final String title;
    private final String value;
    private final boolean showGap;

    /**
     * Short form for rows with no gap after them; it passes showGap as false.
     */
    public CpPersonInfoItem(String title, String value) {
        this(title, value, false);
    }

    public CpPersonInfoItem(String title, String value, boolean showGap) {
        this.title = title;
        this.value = value;
        this.showGap = showGap;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isShowGap() {
        return showGap;
    }
}
