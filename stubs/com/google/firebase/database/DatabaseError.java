// Stand-in for Firebase Realtime Database errors (not served): the in-memory tree never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("The stand-in database failed: " + message);
    }
}
