/*
 * Wraps an SQLiteDatabase handed in by the caller, kept in a package-visible field, for writing
 * guest measurements.
 */
package com.zendetec.aim.data.measurements;

import android.database.sqlite.SQLiteDatabase;

import com.zendetec.aim.data.guest.GuestMeasurements;

public class GuestUserDbManager {

    SQLiteDatabase db;

    public GuestUserDbManager(SQLiteDatabase db){
        this.db = db;
    }

    public void writeMeasurements(GuestMeasurements guestMeasurement){

    }
}
