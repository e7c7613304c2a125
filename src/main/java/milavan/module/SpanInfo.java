/*
 * Holds a coloured range; nothing checks that startIndex is not past endIndex or that either fits
 * the text.
 */
package milavan.module;

/**
 * A coloured run of text, from startIndex to endIndex.
 */
public class SpanInfo {
    private int startIndex;
    private int endIndex;
    private int color;

    public SpanInfo(int startIndex, int endIndex, int color) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.color = color;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * color has no setter, so it is fixed at construction while the range can still be moved.
     */
    public int getColor() {
        return color;
    }
}
