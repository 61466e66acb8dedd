package androidx.room;

/**
 * Stand-in for room-rxjava2's EmptyResultSetException (not served by the registry): thrown by Room's
 * generated code when a query returning a Single finds no row.
 */
public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
