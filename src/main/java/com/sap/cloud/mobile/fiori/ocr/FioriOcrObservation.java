package com.sap.cloud.mobile.fiori.ocr;

import android.graphics.Point;
import android.util.Size;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A container class that represents the text detected in an image. The {link ~Element} tag of this class then contains the coordinates of this
 * text. {link ~Base} class represents a particular coordinate on the screen, with bounds represented with an array of points.
 */
public class FioriOcrObservation {

    /**
     * Corner order is fixed for every subclass: index 0 top left, 1 top right, 2 bottom right, 3
     * bottom left. All getters and the row and column builders rely on it.
     */
    public static class Base {
        Point[] mBounds;
        /**
         * Scaled bounds are fractions of the frame size, so a frame 1000 wide and 500 high maps
         * pixel (250, 100) to (0.25, 0.2). Grouping by row and column compares these, not pixel
         * values.
         */
        PointD[] mScaledBounds;
        /**
         * Left non-final so Row, Column and Block can overwrite it after the super call, once the
         * joined text of their children is known.
         */
        String mText;

        /**
         * Constructs an object of type {@link FioriOcrObservation.Base} corresponding to a set of bounds and actual
         * screen height and width. Screen height and width are needed to convert bounds to scaled bounds
         *
         * @param text the text corresponding to this element
         * @param bounds the array of points in original bounds
         * @param size the dimensions of the frame used to calculate original bounds
         */
        public Base(final String text, Point[] bounds, final Size size) {
            this.mText = text;
            this.mBounds = bounds;
            // Bounds are not checked here, so an array shorter than four throws
            // ArrayIndexOutOfBoundsException, and a null corner leaves a null scaled point.
            this.mScaledBounds = convertBoundsToScaledPoints(bounds, size);
        }

        /**
         * Constructs an object of type {@link FioriOcrObservation.Base} corresponding to a set of original bounds
         * and scaled bounds. NOTE: Make sure that the scaled bounds and original bounds represent
         * the same frame
         *
         * @param text the text corresponding to this element
         * @param bounds this represents the bounds in original screen coordinates. Should
         *               have 4 non-null values for top, left, right, bottom
         * @param scaledBounds this represents the scaled bounds corresponding to the original
         *                     bounds. Should have 4 non-null values for top, left, right, bottom
         *                     for the elements
         */
        protected Base(final String text, Point[] bounds, PointD[] scaledBounds) {
            this.mText = text;

            // Only the length is checked against four. Longer arrays pass, and entries past index
            // 3 are kept but never read.
            if (scaledBounds.length < 4) {
                throw new IllegalArgumentException("Scaled bounds should contain all four corners");
            }

            // Scaled bounds are checked before bounds, so when both are bad the message always
            // names scaled bounds.
            for (PointD item : scaledBounds) {
                if (item == null) {
                    throw new IllegalArgumentException("Scaled bounds should contain all four corners");
                }
            }

            if (bounds.length < 4) {
                throw new IllegalArgumentException("bounds should contain all four corners");
            }

            for (Point item : bounds) {
                if (item == null) {
                    throw new IllegalArgumentException("bounds should contain all four corners");
                }
            }

            this.mScaledBounds = scaledBounds;
            // The arrays are stored as given, so later changes by the caller show through this
            // object.
            this.mBounds = bounds;
        }

        /**
         * Gets top left for this element in original coordinate system
         * @return {@link Point} object corresponding to the top left point for this element
         */
        Point getTopLeft() {
            return mBounds[0];
        }

        /**
         * Gets top right for this element in original coordinate system
         * @return {@link Point} object corresponding to the top right point for this element
         */
        Point getTopRight() {
            return mBounds[1];
        }

        /**
         * Gets bottom right for this element in original coordinate system
         * @return {@link Point} object corresponding to the bottom right point for this element
         */
        Point getBottomRight() {
            return mBounds[2];
        }

        /**
         * Gets bottom left for this element in original coordinate system
         * @return {@link Point} object corresponding to the bottom left point for this element
         */
        Point getBottomLeft() {
            return mBounds[3];
        }

        PointD getScaledTopLeft(){ return mScaledBounds[0]; }
        PointD getScaledTopRight(){ return mScaledBounds[1]; }
        PointD getScaledBottomRight(){ return mScaledBounds[2]; }
        PointD getScaledBottomLeft(){ return mScaledBounds[3]; }

        @Override
        public String toString() {
            // Shows the scaled bottom-left corner because that corner is the key for row and
            // column grouping in TextBlockTopology.
            return this.getText() + ": " + this.getScaledBottomLeft();
        }

        /**
         * Get's the text corresponding to this element
         * @return {String} text
         */
        public String getText() { return mText; }

        /**
         * Converts the 4 corners in original coordinate to scaled bounds.
         * @param bounds the points to be converted
         * @param pair the image frame or screen to apply the bounds on
         * @return Array of scaled points
         */
        private static PointD[] convertBoundsToScaledPoints(Point[] bounds, Size pair) {
            // Always four slots, whatever the length of bounds. A null corner gives a null slot. A
            // zero width or height gives infinite or NaN coordinates, not an exception.
            PointD[] scaledPts = new PointD[4];

            if (bounds[0] != null) {
                scaledPts[0] = new PointD(
                        (double)bounds[0].x/pair.getWidth(),
                        (double)bounds[0].y/pair.getHeight()
                );
            }

            if (bounds[1] != null) {
                scaledPts[1] = new PointD(
                        (double)bounds[1].x/pair.getWidth(),
                        (double)bounds[1].y/pair.getHeight()
                );
            }

            if (bounds[2] != null) {
                scaledPts[2] = new PointD(
                        (double)bounds[2].x/pair.getWidth(),
                        (double)bounds[2].y/pair.getHeight()
                );
            }

            if (bounds[3] != null) {
                scaledPts[3] = new PointD(
                        (double)bounds[3].x/pair.getWidth(),
                        (double)bounds[3].y/pair.getHeight()
                );
            }

            return scaledPts;
        }
    }

    /**
     * Element implements {@link Base} and corresponds to one word
     */
    public static class Element extends Base {

        /**
         * Constructs an element with provided data
         * @param text the text corresponding to this element
         * @param bounds this represents the bounds in original screen coordinates. Should
         *               have 4 non-null values for top, left, right, bottom
         * @param size the image frame or screen that contains the provided bounds
         */
        public Element(final String text, Point[] bounds, Size size) {
            super(text, bounds, size);
        }

        /**
         * Constructs an element with provided data
         *
         * @param text         the text corresponding to this element
         * @param bounds       this represents the bounds in original screen coordinates. Should have 4 non-null values for top, left, right, bottom
         * @param scaledBounds this represents the scaled bounds corresponding to the original bounds
         * @note Should have 4 non-null values for top, left, right, bottom
         * for the elements
         */
        protected Element(final String text, Point[] bounds, PointD[] scaledBounds) {
            super(text, bounds, scaledBounds);
        }
    }

    /**
     * Row implements {@link Base} and corresponds to a list of words that together make one row.
     */
    public static class Row extends Element {
        private List<Element> mElements;

        /**
         * Constructs a row with provided data
         * @param elements list of words that make this row
         * @param bounds this represents the bounds of current row in original screen coordinates
         * @param size the image frame or screen that contains the provided bounds
         */
        Row(List<Element> elements, Point[] bounds, Size size) {
            // The empty text is a placeholder; the joined text of the elements replaces it below.
            super("", bounds, size);

            this.mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();
            // Words are joined with no separator, so "foo" and "bar" give "foobar". Order follows
            // the list, which TextBlockTopology has already sorted left to right.
            for(Element act : elements) {
                sb.append(act.getText());
            }

            this.mText = sb.toString();
        }

        /**
         * Constructs a row with provided data
         * @param elements list of words or phrases that make this row
         * @param bounds this represents the bounds of current row in original screen coordinates
         * @param scaledBounds the scaled bounds of the row. Have 4 non-null values for top, left, right, bottom
         */
        public Row(List<Element> elements, Point[] bounds,
                PointD[] scaledBounds) {
            super("", bounds, scaledBounds);

            this.mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();
            for(Element act : elements) {
                sb.append(act.getText());
            }

            this.mText = sb.toString();
        }


        /**
         * Gets the list of elements that make this row
         * @return a list of {@link Element} objects
         */
        public List<Element> getElements() {
            // A read-only view, but it still reflects later changes to the list passed in.
            return Collections.unmodifiableList(this.mElements);
        }
    }


    /**
     * Column implements {@link Base} and corresponds to a list of words that together fall in one column
     */
    public static class Column extends Element {
        private List<Element> mElements;

        /**
         * Constructs a column with provided data
         * @param elements list of words that make this column
         * @param bounds this represents the bounds of current column in original screen coordinates
         * @param size the image frame or screen that covers the provided bounds
         */
        Column(List<Element> elements, Point[] bounds, Size size) {
            // The empty text is replaced below by the element texts joined top to bottom with no
            // separator.
            super("", bounds, size);

            this.mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();
            for(Element act : elements) {
                sb.append(act.getText());
            }

            this.mText = sb.toString();
        }

        /**
         * Constructs a column with provided data
         * @param elements list of words that make this column
         * @param bounds this represents the bounds of current column in original screen coordinates
         * @param scaledBounds the scaled bounds of the column. Have 4 non-null values for top, left, right, bottom
         */
        public Column(List<Element> elements, Point[] bounds, PointD[] scaledBounds) {
            super("", bounds, scaledBounds);

            this.mElements = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();
            for(Element act : elements) {
                sb.append(act.getText());
            }

            this.mText = sb.toString();
        }

        /**
         * Gets the list of elements that make this column
         * @return a list of {@link Element} objects
         */
        public List<Element> getElements() {
            return Collections.unmodifiableList(this.mElements);
        }
    }

    /**
     * Block implements {@link Base} and corresponds to a list of rows that are next to each other
     */
    private static class Block extends Element {
        private Set<Element> mRows;

        /**
         * Constructs a block with provided data
         * @param elements elements that make this block
         * @param bounds this represents the bounds of current block in original screen coordinates
         * @param size the image frame or screen that covers the provided bounds
         */
        Block(Set<Element> elements, Point[] bounds, Size size) {
            super("", bounds, size);

            // Set iteration order decides the joined text, so for a HashSet the text order is not
            // defined.
            this.mRows = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();
            for(Element act : elements) {
                sb.append(act.getText());
            }

            this.mText = sb.toString();
        }

        /**
         * Constructs a block with provided data
         * @param elements elements that make this block
         * @param bounds this represents the bounds of current block in original screen coordinates
         * @param scaledBounds the scaled bounds of the block. Have 4 non-null values for top, left, right, bottom
         */
        Block(Set<Element> elements, Point[] bounds, PointD[] scaledBounds) {
            super("", bounds, scaledBounds);

            this.mRows = Objects.requireNonNull(elements);

            StringBuilder sb = new StringBuilder();
            for(Element act : elements) {
                sb.append(act.getText());
            }

            this.mText = sb.toString();
        }

        /**
         * Gets the elements that make this block
         * @return a set of {@link Element} objects
         */
        public Set<Element> getElements() {
            return Collections.unmodifiableSet(this.mRows);
        }
    }
}
