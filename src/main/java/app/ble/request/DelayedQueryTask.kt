/*
 * Writes a WriteRequest's extraData under its requestId to the same characteristic; if requestId
 * is null, run throws.
 */
package app.ble.request

class DelayedQueryTask( request: WriteRequest ) : Runnable {
    val request: WriteRequest = request
    override fun run() {

            request.connection.writeCharacteristic(
                request.requestId!!,
                request.service,
                request.characteristic,
                request.extraData
            )

    }
}
