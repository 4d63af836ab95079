package com.sap.cloud.mobile.fiori.ocr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the topology of the text in the {@link FioriCamera} view
 */
public class TextBlockTopology {
    private static String sTag = TextBlockTopology.class.getName();
    private static Logger sLogger = LoggerFactory.getLogger(TextBlockTopology.class.getCanonicalName());
    private List<FioriOcrObservation.Element> mElements;
    private List<FioriOcrObservation.Element> mRowMajor;
    private List<FioriOcrObservation.Element> mColMajor;

    private List<FioriOcrObservation.Column> mCols;
    private List<FioriOcrObservation.Row> mRows;

    // how much can points be different from a reference point in order to be in the same block
    private double mAcceptableError = 0.03;

    /**
     * Creates a TextBlockTopology class with edges
     * @param words these will be provided by ML Kit which will be word by word
     */
    public TextBlockTopology(Collection<FioriOcrObservation.Element> words) {
        // Copied into a list because grouping walks the words in order. With a HashSet from
        // Utility that order is not defined, which can change which word starts a row.
        mElements = new ArrayList<>(words);
        mRows = new ArrayList<>();
        // Rows must be built before columns only because each call fills its own list, mRows or
        // mCols, as a side effect.
        mRowMajor = getRowMajor();
        mCols = new ArrayList<>();
        mColMajor = getColMajor();
    }

    /**
     * Gets the concatenation of all rows in reading order in one list.
     * @return List of row major detected text
     */
    private List<FioriOcrObservation.Element> getRowMajor() {
        // keyed by y since the screen origin starts from top. So y closer to 0 is above in the screen
        TreeMap<PointD, List<FioriOcrObservation.Element>> map = new TreeMap<PointD, List<FioriOcrObservation.Element>>((o1, o2) -> {
            // Keys compare by y only, so two points with equal y count as the same key.
            return Double.compare(o1.y, o2.y);
        });

        for(FioriOcrObservation.Element textInfo : mElements) {
           // The first word of a row becomes its key and is never moved. Later words are matched
           // against that first word's y, not a running average.
           PointD currCorner = textInfo.getScaledBottomLeft();

           PointD ceiling = map.ceilingKey(currCorner);
           PointD floor = map.floorKey(currCorner);

           Double ceilingVal = ceiling != null ?
                   Math.abs(ceiling.y - currCorner.y) :Double.MAX_VALUE;
           Double floorVal = floor != null ?
                   Math.abs(floor.y - currCorner.y) :Double.MAX_VALUE;

           // The nearer neighbour wins. On a tie the ceiling is chosen, so for example y 0.50
           // between keys 0.48 and 0.52 joins the 0.52 row.
           if (ceiling != null && ceilingVal < mAcceptableError && ceilingVal <= floorVal) {
               // ceiling exists and ceiling is within the acceptable error to the reference point
               List<FioriOcrObservation.Element> elementList = map.get(ceiling);

               if (elementList != null) {
                   elementList.add(textInfo);
               }
           }
           else if (floor != null && floorVal < mAcceptableError && floorVal <= ceilingVal) {
               // floor exists and floor is within the acceptable error to the reference point
               List<FioriOcrObservation.Element> elementList = map.get(floor);

               if (elementList != null) {
                   elementList.add(textInfo);
               }
           } else {
               // the point is a separate row
               List<FioriOcrObservation.Element> elementList = new ArrayList<>();
               elementList.add(textInfo);
               // A word whose y equals an existing key exactly always matches that key above, so
               // put never overwrites a list.
               map.put(currCorner, elementList);
           }
        }

        List<FioriOcrObservation.Element> rows = new ArrayList<>();
        // we need to sort each row appropriately
        for (PointD rowId : map.keySet()) {
            List<FioriOcrObservation.Element> row = map.get(rowId);
            if (row != null) {
                // Within a row, words are ordered by the x of their bottom-left corner; keys
                // iterate top to bottom, giving reading order.
                Collections.sort(row, (o1, o2) -> {
                    return Double.compare(o1.getScaledBottomLeft().x, o2.getScaledBottomLeft().x);
                });

                mRows.add(Utility.convertElementListToOcrRow(row));
                rows.addAll(row);
            }
        }

        return rows;
    }

    /**
     * Gets the concatenation of all columns in reading order in one list
     * @return List of column major detected text
     */
    private List<FioriOcrObservation.Element> getColMajor() {
        // keyed by x since we want left to right order
        TreeMap<PointD, List<FioriOcrObservation.Element>> map = new TreeMap<PointD, List<FioriOcrObservation.Element>>((o1, o2) -> {
            // Keys compare by x only, the column mirror of getRowMajor.
            return Double.compare(o1.x, o2.x);
        });

        for(FioriOcrObservation.Element textInfo : mElements) {
            PointD currCorner = textInfo.getScaledBottomLeft();

            PointD ceiling = map.ceilingKey(currCorner);
            PointD floor = map.floorKey(currCorner);

            Double ceilingVal = ceiling != null ?
                    Math.abs(ceiling.x - currCorner.x) :Double.MAX_VALUE;
            Double floorVal = floor != null ?
                    Math.abs(floor.x - currCorner.x) :Double.MAX_VALUE;

            if (ceiling != null && ceilingVal < mAcceptableError && ceilingVal <= floorVal) {
                // ceiling exists and ceiling is within the acceptable error to the reference point
                List<FioriOcrObservation.Element> elementList = map.get(ceiling);

                if (elementList != null) {
                    elementList.add(textInfo);
                }
            }
            else if (floor != null && floorVal < mAcceptableError && floorVal <= ceilingVal) {
                // floor exists and floor is within the acceptable error to the reference point
                List<FioriOcrObservation.Element> elementList = map.get(floor);

                if (elementList != null) {
                    elementList.add(textInfo);
                }
            } else {
                // the point is a separate column
                List<FioriOcrObservation.Element> elementList = new ArrayList<>();
                elementList.add(textInfo);
                map.put(currCorner, elementList);
            }
        }

        List<FioriOcrObservation.Element> cols = new ArrayList<>();
        // we need to sort each column appropriately
        for (PointD colId : map.keySet()) {
            List<FioriOcrObservation.Element> col = map.get(colId);
            if (col != null) {
                Collections.sort(col, (o1, o2) -> {
                    // Within a column, words are ordered top to bottom by their bottom-left y.
                    return Double.compare(o1.getScaledBottomLeft().y, o2.getScaledBottomLeft().y);
                });

                mCols.add(Utility.convertElementListToOcrColumn(col));
                cols.addAll(col);
            }
        }

        return cols;
    }

    /**
     * Gets the immediate next element in the current row. If no next element is found, returns null.
     * @param element The element for which to find the next element.
     * @return Returns a {@link FioriOcrObservation.Element} object if found.
     */
    public FioriOcrObservation.Element getNextElementInRow(FioriOcrObservation.Element element) {
        // Lookup uses equals, which Element does not override in the code shown, so only the same
        // instance matches. An unknown element leaves currIdx at size, and the lookup below fails.
        int currIdx = 0;
        for (; currIdx < mRowMajor.size(); ++currIdx) {
            if (mRowMajor.get(currIdx).equals(element)) {
                break;
            }
        }

        try {
            // Indexes the flat row-major list, so the next element after the end of a row is the
            // first word of the next row.
            return mRowMajor.get(currIdx + 1);
        } catch (IndexOutOfBoundsException ex) {
            sLogger.error((currIdx + 1) + " index not available in row");
        }

        return null;
    }


    /**
     * Gets the immediate next element in the current column. If no next element is found, returns null.
     * @param element The element for which to find the next element.
     * @return Returns a {@link FioriOcrObservation.Element} object if found.
     */
    public FioriOcrObservation.Element getNextElementInColumn(FioriOcrObservation.Element element) {
        int currIdx = 0;
        for (; currIdx < mColMajor.size(); ++currIdx) {
            if (mColMajor.get(currIdx).equals(element)) {
                break;
            }
        }

        try {
            return mColMajor.get(currIdx + 1);
        } catch (IndexOutOfBoundsException ex) {
            sLogger.error((currIdx + 1) + " index not available in column");
        }

        return null;
    }

    /**
     * Gets the immediate previous element in the current column. If no previous element is found, returns null.
     * @param element The element for which to find the previous element.
     * @return Returns a {@link FioriOcrObservation.Element} object if found.
     */
    public FioriOcrObservation.Element getPrevElementInColumn(FioriOcrObservation.Element element){
        int currIdx = 0;
        for (; currIdx < mColMajor.size(); ++currIdx) {
            if (mColMajor.get(currIdx).equals(element)) {
                break;
            }
        }

        try {
            // For the first element, or an unknown one in an empty list, the index is -1 and the
            // lookup throws, which is caught, logged, and gives null.
            return mColMajor.get(currIdx - 1);
        } catch (IndexOutOfBoundsException ex) {
            sLogger.error((currIdx - 1) + " index not available in column");
        }

        return null;
    }


    /**
     * Gets the immediate previous element in the current row. If no previous element is found, returns null.
     * @param element The element for which to find the previous element.
     * @return Returns a {@link FioriOcrObservation.Element} object if found.
     */
    public FioriOcrObservation.Element getPrevElementInRow(FioriOcrObservation.Element element) {
        int currIdx = 0;
        for (; currIdx < mRowMajor.size(); ++currIdx) {
            if (mRowMajor.get(currIdx).equals(element)) {
                break;
            }
        }

        try {
            return mRowMajor.get(currIdx - 1);
        } catch (IndexOutOfBoundsException ex) {
            sLogger.error((currIdx - 1) + " index not available in row");
        }

        return null;
    }

    /**
     * Returns the detected elements from the camera view
     *
     * @return list of elements detected
     */
    public List<FioriOcrObservation.Element> getElements() {
        // The internal list itself is returned, unlike getRows and getCols.
        return mElements;
    }

    /**
     * Returns the rows detected from the camera view
     * @return a list of {@link FioriOcrObservation.Row} that signifies different rows in the camera view
     */
    public List<FioriOcrObservation.Row> getRows() {
        return Collections.unmodifiableList(mRows);
    }

    /**
     * Returns the columns detected from the camera view
     * @return a list of {@link FioriOcrObservation.Column} that signifies different columns in the screen
     */
    public List<FioriOcrObservation.Column> getCols() {
        return Collections.unmodifiableList(mCols);
    }

    /**
     * Sets the acceptable error between current and next {@link FioriOcrObservation.Base}. This is required to determine
     * whether current and next element are part of the same line or not.
     * @param acceptableError A number between 0 and 1.
     */
    public void setAcceptableError(double acceptableError) {
        // Only used when the constructor builds rows and columns, so changing it afterwards has no
        // effect on this instance.
        mAcceptableError = acceptableError;
    }
}
