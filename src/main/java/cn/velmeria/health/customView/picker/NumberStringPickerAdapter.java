/*
 * Presents every whole number from a start to an end, both inclusive, as picker text, and counts
 * down when the start is larger than the end.
 */
package cn.velmeria.health.customView.picker;

public class NumberStringPickerAdapter implements StringPickerAdapter {

    private int startNumber;
    private int endNumber;

    public NumberStringPickerAdapter(int startNumber, int endNumber) {
        this.startNumber = startNumber;
        this.endNumber = endNumber;
    }

    public int getStartNumber() {
        return startNumber;
    }

    public int getEndNumber() {
        return endNumber;
    }

    @Override
    public int getCount() {
        // Both ends count, so 3 to 5 gives 3 items and so does 5 to 3.
        return Math.abs(endNumber - startNumber) + 1;
    }

    @Override
    public String getItem(int index) {
        String item = null;
        // A descending range such as 5 to 3 yields 5, 4, 3.
        if (startNumber > endNumber) {
            item = String.valueOf(startNumber - index);
        } else {
            item = String.valueOf(startNumber + index);
        }
        return item;
    }

}
