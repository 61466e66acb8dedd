/*
 * Runs firmware upgrades end to end through UpgraderFactory against a SimulatedGimbal hosted by
 * GimbalHost, then checks what UpgradeFlows recorded as installed. Every test goes through connect
 * first, which initialises GimbalHost and waits for the connect-time requests to drain. Next comes
 * bleUpgrade or wifiUpgrade, which starts the upgrader and pumps the main looper through runUntil
 * until the Result callback has ended. assertInstalled then checks the progress reports and the
 * installed images. tearDown releases whichever upgrader the test last stored in the upgrader
 * field, then GimbalHost; the Wi-Fi path serves its firmware from a local HttpServer and answers
 * the need-Wi-Fi prompt with two SetRequests.
 */
package app.upgrade

import android.os.Looper
import app.ble.request.RequestQueue
import com.sun.net.httpserver.HttpServer
import com.telnevia.ble.GimbalHost
import com.telnevia.ble.callback.ProgressUpgradeCallback
import com.telnevia.ble.callback.WifiUpgradeCallback
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.entity.Firmware
import com.telnevia.ble.factory.UpgraderFactory
import com.telnevia.ble.request.SetRequest
import com.telnevia.ble.upgrade.Upgrader
import com.telnevia.gimbal.Gimbal
import host.gimbal.SimulatedGimbal
import host.gimbal.UpgradeFlows
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.random.Random

/** Firmware upgrades as the firmware update screen starts them, against the simulated gimbal. */
@RunWith(RobolectricTestRunner::class)
class UpgraderFactoryTest {
    /**
     * Holds the running test's upgrader so tearDown can release it even when an assertion fails
     * midway; it stays null for a test that never obtained one.
     */
    private var upgrader: Upgrader<*>? = null

    /**
     * Collects callbacks: progress pairs in arrival order, the failure type (0 while none came),
     * success and the Wi-Fi prompt. It is open so wifiUpgrade can override onStart, and bleUpgrade
     * forwards a ProgressUpgradeCallback into it.
     */
    private open class Result : WifiUpgradeCallback() {
        val progress = ArrayList<Pair<Int, Int>>()
        var success = false
        var failure = 0
        var needWifi = false
        override fun onPrepare() {}
        override fun onStart() {}
        override fun onProgress(progress: Int, total: Int) { this.progress.add(progress to total) }
        override fun onSuccess() { success = true }
        /**
         * Only the type is kept; the failure tests compare it against Upgrader's FAIL_TYPE
         * constants.
         */
        override fun onFailed(type: Int, error: String?) { failure = type }
        override fun onFinishing(progress: Int) {}
        override fun onCancel() {}
        override fun onNeedConnectWifi() { needWifi = true }
        override fun onWifiConnectTimeout() {}
        /**
         * runUntil stops on this; needWifi alone does not end a run, so wifiUpgrade adds it to its
         * own stop condition.
         */
        val ended get() = success || failure != 0
    }

    /**
     * The upgrader is released before GimbalHost, while the host it talks to still exists.
     */
    @After
    fun tearDown() {
        upgrader?.release()
        GimbalHost.release()
    }

    /**
     * Returns the connected device together with an UpgradeFlows built on the same gimbal, which
     * records what the gimbal installs.
     */
    private fun connect(gimbal: SimulatedGimbal): Pair<BleDevice, UpgradeFlows> {
        GimbalHost.init()
        val flows = UpgradeFlows(gimbal)
        val device = GimbalHost.connect(gimbal)
        // the reads the app makes on connect go first (the request queue keeps real time)
        GimbalHost.waitFor(20000) { RequestQueue.instance.currentTask == null }
        return device to flows
    }

    /** Runs the main looper in step with the clock, as the request queue keeps real time, until [done]. */
    private fun runUntil(done: () -> Boolean) {
        // A 60 s ceiling with no assertion of its own: a stalled upgrade shows up as the caller's
        // next assertion failing, e.g. "failed with 0".
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor advances Robolectric's looper clock by 5 ms and the sleep lets 5 ms of wall
            // time pass, so delayed posts and the queue's real-time timers move together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            Thread.sleep(5)
        }
    }

    /**
     * Firmware takes a file path, so the bytes go to a temp file first. beforeStart runs after the
     * callback is attached and before start; silentDeviceFails uses it to mute the gimbal only
     * after connect's reads were answered.
     */
    private fun bleUpgrade(device: BleDevice, type: Firmware.Type, firmware: ByteArray, startAgain: Boolean = false, beforeStart: () -> Unit = {}): Result {
        val file = File.createTempFile("firmware", ".bin").apply { writeBytes(firmware); deleteOnExit() }
        val upgrader = UpgraderFactory().obtainBleUpgrader(device, Firmware(type, file.path))!!
        this.upgrader = upgrader
        val result = Result()
        upgrader.setUpgradeCallback(object : ProgressUpgradeCallback() {
            override fun onPrepare() {}
            override fun onStart() {}
            override fun onProgress(progress: Int, total: Int) {
                result.onProgress(progress, total)
                // a second tap on the start while the first blocks go out
                if (startAgain && result.progress.size == 1) upgrader.start()
            }
            override fun onSuccess() = result.onSuccess()
            override fun onFailed(type: Int, error: String?) = result.onFailed(type, error)
            override fun onFinishing(progress: Int) {}
            override fun onCancel() {}
        })
        beforeStart()
        upgrader.start()
        runUntil { result.ended }
        return result
    }

    /**
     * Success alone is not enough. There must be more than one progress report, the last must
     * equal a positive total, and every report must lie within 0..total. The installed images must
     * match in count and order.
     */
    private fun assertInstalled(result: Result, flows: UpgradeFlows, vararg images: ByteArray) {
        assertTrue("failed with ${result.failure}", result.success)
        assertTrue(result.progress.size > 1)
        val (last, total) = result.progress.last()
        assertTrue(total > 0 && last == total)
        assertTrue(result.progress.all { (done, of) -> done in 0..of })
        assertEquals(images.size, flows.installed.size)
        images.forEachIndexed { i, image -> assertArrayEquals(image, flows.installed[i]) }
    }

    /** Blocks of protocol 2 (BLE_AK): a paged file with its CRC, type and page count header. */
    private fun pagedFirmware(data: ByteArray): ByteArray {
        // Body is the bytes 1, page count and 0, followed by the data; for 2000 bytes the count is
        // 2000 / 1024 + 1 = 2.
        val body = byteArrayOf(1, (data.size / 1024 + 1).toByte(), 0) + data
        // The CRC covers only body. Changing byte 100, which lies past the 7 header bytes, breaks
        // it in corruptedFileFails.
        return byteArrayOf(1, 0xF1.toByte()) + SimulatedGimbal.le(SimulatedGimbal.crc16(body, 0)) + body
    }

    @Test
    fun otaUpgradeOfTheBluetoothBoard() {
        val (device, flows) = connect(SimulatedGimbal("FY_Vimble2_0001", uuidType = "SPG2", protocolType = 0))
        // 95 random bytes, expected back as a single installed image.
        val firmware = Random.nextBytes(95)
        assertInstalled(bleUpgrade(device, Firmware.Type.BLUETOOTH, firmware), flows, firmware)
    }

    /** The gimbal's answer to the SHA-256 check (55 AA 04 02) is missed once: the check goes out again. */
    @Test
    fun pageUpgradeOfThreeChipsWithTheShaCheckSentAgain() {
        val gimbal = SimulatedGimbal("FY_Vimble2_0001", uuidType = "SPG2", protocolType = 0)
        val (device, flows) = connect(gimbal)
        // Matches frames by bytes 0, 2 and 3, so only the SHA check's answer is dropped; connect
        // has already finished, so its reads are untouched.
        gimbal.dropAnswer = { it[0] == 0x55.toByte() && it[2] == 4.toByte() && it[3] == 2.toByte() }
        val pages = List(3) { Random.nextBytes(1024) }
        // An 8-byte header, then three 1024-byte pages, each expected as its own installed image
        // in file order.
        val firmware = byteArrayOf(0, 0, 1, 0, 1, 0, 1, 0) + pages[0] + pages[1] + pages[2]
        assertInstalled(bleUpgrade(device, Firmware.Type.GIMBAL, firmware), flows, *pages.toTypedArray())
    }

    @Test
    fun pageUpgradeOfOneBoardEndsOnTheDevicesWord() {
        val (device, flows) = connect(SimulatedGimbal("FY_Vimble2_0001", uuidType = "SPG2", protocolType = 0))
        flows.pageSha = false
        // 1500 bytes fill one 1024-byte page and 476 bytes of a second; 548 bytes of 0xFF (-1)
        // complete it to 2048.
        val firmware = Random.nextBytes(1500)
        // the last page goes out filled up with FF
        assertInstalled(bleUpgrade(device, Firmware.Type.KEYBOARD, firmware), flows, firmware + ByteArray(548) { -1 })
    }

    @Test
    fun startAgainDuringAPageUpgradeKeepsTheRunningOne() {
        val gimbal = SimulatedGimbal("FY_Vimble2_0001", uuidType = "SPG2", protocolType = 0)
        val (device, flows) = connect(gimbal)
        flows.pageSha = false
        val firmware = Random.nextBytes(1500)
        // startAgain calls start a second time on the first progress report; exactly one padded
        // image must still come out.
        assertInstalled(bleUpgrade(device, Firmware.Type.KEYBOARD, firmware, startAgain = true), flows, firmware + ByteArray(548) { -1 })
        // the firmware size (55 AA 01 12) went out once, written four times over, and no second transfer began
        assertEquals(4, gimbal.written.count { it.size > 3 && it[0] == 0x55.toByte() && it[2] == 1.toByte() && it[3] == 0x12.toByte() })
    }

    @Test
    fun blockUpgradeOverProtocol2() {
        // The default simulated gimbal; here the installed image is the whole paged file, header
        // included, unlike the page tests.
        val (device, flows) = connect(SimulatedGimbal("FY_Stabilizer_0001"))
        val firmware = pagedFirmware(Random.nextBytes(2000))
        assertInstalled(bleUpgrade(device, Firmware.Type.GIMBAL, firmware), flows, firmware)
    }

    /**
     * Wi-Fi upgrade in the upgrade [mode] of the product's table entry (null: as the table gives), the
     * answer that [drop] picks missed once; whether the gimbal counted as upgrading on the way.
     */
    private fun wifiUpgrade(gimbal: SimulatedGimbal, mode: Int?, drop: ((ByteArray) -> Boolean)? = null): Boolean {
        val firmware = Random.nextBytes(3000)
        // Port 0 lets the system pick a free port, which is read back from server.address for the
        // URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers with exactly the firmware bytes and their length, which assertInstalled later
        // compares with the installed image.
        server.createContext("/firmware.bin") { it.sendResponseHeaders(200, firmware.size.toLong()); it.responseBody.use { out -> out.write(firmware) } }
        server.start()
        try {
            val (device, flows) = connect(gimbal)
            if (mode != null) device.product.gimbalUpgradeMode = mode
            val url = "http://127.0.0.1:${server.address.port}/firmware.bin"
            val upgrader = UpgraderFactory().obtainWifiUpgrader(device, Firmware.Type.GIMBAL, url)!!
            this.upgrader = upgrader
            // as the update page does, Gimbal is told of the upgrader on its start
            val result = object : Result() { override fun onStart() = Gimbal.instance.onUpgradeStart(upgrader) }
            upgrader.setUpgradeCallback(result)
            // Set only after connect, so the connect-time reads are answered normally.
            gimbal.dropAnswer = drop
            upgrader.start()
            runUntil { result.needWifi || result.ended }
            assertTrue(result.needWifi)
            // the network page sends the access point and its password, as ConnectWifiPager does
            GimbalHost.exec(device, true, SetRequest(59, "Home".toByteArray()), SetRequest(60, "secret"))
            var upgrading = false
            // isUpgrading is sampled on every loop pass and ORed in, so a state seen only briefly
            // still counts.
            runUntil { upgrading = upgrading || Gimbal.instance.isUpgrading(); result.ended }
            assertInstalled(result, flows, firmware)
            return upgrading
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop(0)
        }
    }

    /** The start's answer is missed once: the start goes out again, the gimbal counting as upgrading meanwhile. */
    @Test
    fun wifiUpgradeOverProtocol2FetchesTheFirmwareFromTheUrl() =
        assertTrue(wifiUpgrade(SimulatedGimbal("FY_Stabilizer_0001"), null) { UpgradeFlows.le16(it, 4) == ((3 shl 13) or 16) })

    @Test
    fun wifiUpgradeOfTheBoardOverProtocol01() {
        // The returned upgrading flag is not checked here; only the install in the forced
        // MODE_WIFI_WG2X counts.
        wifiUpgrade(SimulatedGimbal("FY_Vimble2_0001", uuidType = "SPG2", protocolType = 0), Upgrader.MODE_WIFI_WG2X)
    }

    @Test
    fun corruptedFileFails() {
        val (device, _) = connect(SimulatedGimbal("FY_Stabilizer_0001"))
        val firmware = pagedFirmware(Random.nextBytes(2000))
        firmware[100] = (firmware[100] + 1).toByte()
        // The bad CRC must be reported as an invalid firmware, not as a transfer failure.
        assertEquals(Upgrader.FAIL_TYPE_FIRMWARE_INVALID, bleUpgrade(device, Firmware.Type.GIMBAL, firmware).failure)
    }

    @Test
    fun refusedBlockFails() {
        val (device, flows) = connect(SimulatedGimbal("FY_Stabilizer_0001"))
        // The simulated flow refuses block 3, so the upgrade must stop with no image installed.
        flows.refuseBlock = 3
        val result = bleUpgrade(device, Firmware.Type.GIMBAL, pagedFirmware(Random.nextBytes(2000)))
        assertEquals(Upgrader.FAIL_TYPE_NO_RESPONSE, result.failure)
        assertTrue(flows.installed.isEmpty())
    }

    @Test
    fun silentDeviceFails() {
        val gimbal = SimulatedGimbal("FY_Vimble2_0001", uuidType = "SPG2", protocolType = 0)
        val (device, flows) = connect(gimbal)
        // Muted through beforeStart, so the connect reads were already answered and only the
        // upgrade meets silence.
        val result = bleUpgrade(device, Firmware.Type.BLUETOOTH, Random.nextBytes(95)) { gimbal.answering = false }
        assertEquals(Upgrader.FAIL_TYPE_NO_RESPONSE, result.failure)
        assertTrue(flows.installed.isEmpty())
    }
}
