package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Stand-in for room-rxjava2's RxRoom (not served by the registry): the member that Room's generated
 * DAO code calls for a query returning a Single. The query runs when the Single is subscribed; an
 * EmptyResultSetException from it reaches the subscriber's onError.
 */
public class RxRoom {
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
