/*
 * Holds each measurement id with its datetime string, as loaded by
 * getAllMeasurementIDsAndTimestamp, so callers can check whether an id-and-timestamp pair is
 * already stored.
 */
package com.zendetec.aim.data.measurements;

import java.util.HashMap;

public class MeasurementIDAndTimestamps {


    /**
     * Holds one timestamp per id; adding an id again replaces the earlier one.
     */
    private HashMap<Integer, String> mIDMap = new HashMap<Integer, String>();

    public void addID( int ID, String timestamp ) {
        mIDMap.put( ID, timestamp );
    }

    public boolean hasMeasurements() {
        return mIDMap.size() > 0;
    }

    public boolean hasMeasurementIDAndTimestamp( int measurementID, String timestamp ) {
        String timestampReturnedFromGetCall = mIDMap.get( measurementID );

        // An unknown id gives false. Both strings must be at least five characters long.
        if (timestampReturnedFromGetCall != null){
            // Compare without the last five characters of each timestamp
            timestampReturnedFromGetCall =
                    timestampReturnedFromGetCall.substring(0, timestampReturnedFromGetCall.length() -5);

            String incomingTimeStamp =
                    timestamp.substring(0, timestamp.length() -5);

            return timestampReturnedFromGetCall.equals(incomingTimeStamp);
        }
        else {
            return false;
        }

    }

}
