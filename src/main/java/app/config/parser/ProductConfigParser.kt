/*
 * Reads a JSON product config from a stream and turns each entry under "gimbals" into an
 * FYProduct, keyed by its upper-cased name, then wraps them with the config version in a
 * ProductRegistry. Every field is looked up through findInheritedValue, so an entry takes any key
 * it lacks from its "parent" entry, then that entry's parent, and so on. The parse* helpers map
 * string codes to integer constants, and applyVersionFields copies the shared support and
 * minimum-version fields of each feature object. Any exception thrown during parsing is logged and
 * makes the whole result null rather than a partial registry.
 */
package app.config.parser

import app.ble.core.ProtocolUtils
import com.telnevia.ble.entity.CameraInfo
import com.telnevia.ble.entity.FYProduct
import com.telnevia.ble.entity.Property
import com.snail.easyble.core.Ble
import android.util.Log
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

/**
 * 产品配置文件解析器，将产品配置转换为对应产品信息HashMap
 */
class ProductConfigParser {
    companion object {
        /**
         * The version of config parser, must not be less than the config's "minPaserVersion".
         */
        const val PARSER_VERSION = 1
    }

    /**
     * Read the product config from the specified [inputStream] and parse it into a
     * [ProductRegistry]. Returns null if the config needs a newer parser or cannot be parsed.
     */
    fun parse(inputStream: InputStream): ProductRegistry? {
        // Required values are read with get* calls or !! assertions, so a missing required value
        // throws into the catch below and the whole config yields null.
        try {
            val products: HashMap<String, FYProduct> = HashMap()

            // readText consumes the whole stream but does not close it; closing stays with the
            // caller.
            val text = BufferedReader(InputStreamReader(inputStream)).readText()
            val json = JSONObject(text)
            val version = json.getInt("version")
            // optInt yields 0 when the key is absent, so a config without "minPaserVersion" passes
            // the check against PARSER_VERSION 1, while a value of 2 rejects it.
            val minPaserVersion = json.optInt("minPaserVersion")
            if (PARSER_VERSION < minPaserVersion) {
                Ble.getInstance().logger.handleLog(Log.ERROR, "配置文件所需解析器版本大于当前", 0, "FeiyuBleLib")
                return null
            }

            val gimbals = json.getJSONObject("gimbals")

            // Every key of "gimbals" becomes a product, including entries that only serve as
            // parents for others.
            for (name in gimbals.keys()) {
                val product = FYProduct()
                // Stored under the upper-cased name, which is the form ProductRegistry.findProduct
                // produces from an advertised name; the original-case name is kept as the model's
                // bluetoothName.
                products[name.uppercase(Locale.ENGLISH)] = product

                //设置FYProduct中的model
                val category = findInheritedValue(gimbals, name, "category")!!
                // category, modelName, series, uuidType and protocolType must appear somewhere in
                // the parent chain, otherwise the !! throws and parsing fails.
                product.category = parseCategory(category.toString())

                val modelName = findInheritedValue(gimbals, name, "modelName")
                val bluetoothName = name
                // displayName falls back to modelName when no entry in the chain defines it.
                val displayName = findInheritedValue(gimbals, name, "displayName") ?: modelName
                product.model = FYProduct.Model(modelName!!.toString(), bluetoothName, displayName!!.toString())

                val series = findInheritedValue(gimbals, name, "series")!!
                product.series = series.toString()

                val uuidType = findInheritedValue(gimbals, name, "uuidType")!!
                product.uuidType = parseUuidType(uuidType.toString())

                val protocolType = findInheritedValue(gimbals, name, "protocolType")!!
                product.protocolType = parseProtocolType(protocolType.toString())

                // as? Boolean turns anything that is not a JSON boolean, such as the string
                // "true", into the false default.
                val eleReliable = findInheritedValue(gimbals, name, "electricityReliable") as? Boolean
                product.isElectricityReliable = eleReliable ?: false

                val keyboardUpgradeMode = findInheritedValue(gimbals, name, "keyboardUpgradeMode")
                // A missing upgrade mode passes null to parseUpgradeMode, which maps it to -1.
                product.keyboardUpgradeMode = parseUpgradeMode(keyboardUpgradeMode?.toString())

                val gimbalUpgradeMode = findInheritedValue(gimbals, name, "gimbalUpgradeMode")
                product.gimbalUpgradeMode = parseUpgradeMode(gimbalUpgradeMode?.toString())

                val bluetoothUpgradeMode = findInheritedValue(gimbals, name, "bluetoothUpgradeMode")
                product.bluetoothUpgradeMode = parseUpgradeMode(bluetoothUpgradeMode?.toString())

                val usbhubUpgradeMode = findInheritedValue(gimbals, name, "usbhubUpgradeMode")
                product.usbhubUpgradeMode = parseUpgradeMode(usbhubUpgradeMode?.toString())

                val iconsUpgradeMode = findInheritedValue(gimbals, name, "iconsUpgradeMode")
                product.iconsUpgradeMode = parseUpgradeMode(iconsUpgradeMode?.toString())

                // Feature objects are inherited whole: a child that defines "motorStrenth"
                // replaces its parent's object instead of merging single fields into it.
                val motorStrenth = findInheritedValue(gimbals, name, "motorStrenth") as? JSONObject
                if (motorStrenth != null) {
                    applyVersionFields(product.propMotorStrenth, motorStrenth)
                    val motorStrenthRange = motorStrenth.optString("motorStrenthRange")
                    // A missing "motorStrenthRange" gives an empty string from optString, which
                    // parseMotorRange cannot parse, so the default range is used.
                    product.propMotorStrenth.motorStrenthRange = parseMotorRange(motorStrenthRange)
                }

                val autoAdaptionMotorStrength = findInheritedValue(
                    gimbals, name, "autoAdaptionMotorStrength"
                ) as? JSONObject
                if (autoAdaptionMotorStrength != null) {
                    applyVersionFields(
                        product.propAutoAdaptionMotorStrength, autoAdaptionMotorStrength
                    )
                    product.propAutoAdaptionMotorStrength.autoMotorValue =
                        autoAdaptionMotorStrength.optInt("autoMotorValue")
                }

                val customMotorStrength =
                    findInheritedValue(gimbals, name, "customMotorStrength") as? JSONObject
                if (customMotorStrength != null) {
                    applyVersionFields(product.propCustomMotorStrength, customMotorStrength)
                    product.propCustomMotorStrength.maxGear =
                        customMotorStrength.optInt("maxGear")
                    product.propCustomMotorStrength.customCount =
                        customMotorStrength.optInt("customCount")
                }

                val pitchJoyControlSameAsVimble2 =
                    findInheritedValue(gimbals, name, "joystickControll") as? JSONObject
                if (pitchJoyControlSameAsVimble2 != null) {
                    applyVersionFields(
                        product.propJoystickControll, pitchJoyControlSameAsVimble2
                    )
                    product.propJoystickControll.isPitchJoyControlSameAsVimble2 =
                        pitchJoyControlSameAsVimble2.optBoolean("isPitchJoyControlSameAsVimble2")
                }

                val rollControl =
                    findInheritedValue(gimbals, name, "rollControl") as? JSONObject
                // applyVersionFields ignores a null object, so a feature absent from the whole
                // chain keeps the FYProduct defaults.
                applyVersionFields(product.propRollControll, rollControl)


                val connectingCamera =
                    findInheritedValue(gimbals, name, "connectingCamera") as? JSONObject
                if (connectingCamera != null) {
                    product.propConnectingCamera.support =
                        connectingCamera.optBoolean("support")
                    product.propConnectingCamera.isMultiCameraFirmware =
                        connectingCamera.optBoolean("isMultiCameraFirmware")
                    val cameraInfos = connectingCamera.optJSONArray("cameraInfos")
                    cameraInfos?.let { jsonArray ->
                        val sparseArray = product.propConnectingCamera.cameraInfos
                        for (i in 0 until jsonArray.length()) {
                            val jObj = jsonArray.getJSONObject(i)
                            // brandId, cameraId and name are required for each camera and a
                            // missing one fails the whole parse, while the minimum versions
                            // default to 0.
                            val brandId = jObj.getInt("brandId")
                            val cameraId = jObj.getInt("cameraId")
                            val cameraName = jObj.getString("name")
                            val cameraInfo = CameraInfo(brandId, cameraId, cameraName)
                            cameraInfo.minGimbalVersion = jObj.optInt("minGimbalVersion")
                            cameraInfo.minKeyboardVersion = jObj.optInt("minKeyboardVersion")
                            cameraInfo.minBluetoothVersion = jObj.optInt("minBluetoothVersion")
                            // Cameras are grouped by brandId: the first camera of a brand creates
                            // its list, and later ones are appended in config order.
                            var array = sparseArray[brandId]
                            if (array == null) {
                                array = ArrayList<CameraInfo>()
                                sparseArray.put(brandId, array)
                            }
                            array.add(cameraInfo)
                        }
                    }
                }

                val lockCourseFollowMode =
                    findInheritedValue(gimbals, name, "lockCourseFollowMode") as? JSONObject
                applyVersionFields(product.propLockCourseFollowMode, lockCourseFollowMode)

                val coursePitchFollowMode =
                    findInheritedValue(gimbals, name, "coursePitchFollowMode") as? JSONObject
                applyVersionFields(product.propCoursePitchFollowMode, coursePitchFollowMode)

                val fullFollowMode =
                    findInheritedValue(gimbals, name, "fullFollowMode") as? JSONObject
                applyVersionFields(product.propFullFollowMode, fullFollowMode)

                val triggerKeyConfig =
                    findInheritedValue(gimbals, name, "triggerKeyConfig") as? JSONObject
                applyVersionFields(product.propTriggerKeyConfig, triggerKeyConfig)

                val rotateSpecifiedAngle =
                    findInheritedValue(gimbals, name, "rotateSpecifiedAngle") as? JSONObject
                applyVersionFields(product.propRotateSpecifiedAngle, rotateSpecifiedAngle)

                // 自动旋转 AutoRotate Property
                val autoRotate =
                    findInheritedValue(gimbals, name, "autoRotate") as? JSONObject
                applyVersionFields(product.propAutoRotate, autoRotate)

                val joystickSetting =
                    findInheritedValue(gimbals, name, "joystickSetting") as? JSONObject
                applyVersionFields(product.propJoystickSetting, joystickSetting)

                val horizontalCalibration =
                    findInheritedValue(gimbals, name, "horizontalCalibration") as? JSONObject
                applyVersionFields(product.propHorizontalCalibration, horizontalCalibration)

                val shootingScene =
                    findInheritedValue(gimbals, name, "shootingScene") as? JSONObject
                applyVersionFields(product.propShootingScene, shootingScene)

                // 延时摄影路径
                val delayPhotographyPath =
                    findInheritedValue(gimbals, name, "delayPhotographyPath") as? JSONObject
                applyVersionFields(product.propDelayPhotographyPath, delayPhotographyPath)
                // 模式键配置 ModeKeyConfig Property
                val modeKeyConfig =
                    findInheritedValue(gimbals, name, "modeKeyConfig") as? JSONObject
                applyVersionFields(product.propModeKeyConfig, modeKeyConfig)

                // 自定义拍摄场景
                val customShootingScene =
                    findInheritedValue(gimbals, name, "customShootingScene") as? JSONObject
                applyVersionFields(product.propCustomShootingScene, customShootingScene)


                // Each version-read flag is false unless a JSON boolean true is found in the
                // chain.
                product.supportGimbalVerRead =
                    (findInheritedValue(gimbals, name, "supportGimbalVerRead") as? Boolean)
                            ?: false
                product.supportKeyboardVerRead =
                    (findInheritedValue(
                        gimbals,
                        name,
                        "supportKeyboardVerRead"
                    ) as? Boolean) ?: false
                product.supportBluetoothVerRead =
                    (findInheritedValue(
                        gimbals,
                        name,
                        "supportBluetoothVerRead"
                    ) as? Boolean) ?: false
                product.supportIconsVerRead =
                    (findInheritedValue(gimbals, name, "supportIconsVerRead") as? Boolean)
                        ?: false
                product.supportUsbhubVerRead =
                    (findInheritedValue(gimbals, name, "supportUsbhubVerRead") as? Boolean)
                        ?: false

            }
            // Reached only when every gimbal entry parsed without throwing.
            return ProductRegistry(version, products)
        } catch (e: Exception) {
            Ble.getInstance().logger.handleLog(
                Log.ERROR, "配置文件解析失败：" + ProtocolUtils.stackTraceToString(e), 0, "FeiyuBleLib"
            )
        }
        // Reached only after an exception was caught and logged.
        return null
    }

    /**
     * [category]:1.手持版，2.小相机，3.专业相机，4.周边
     */
    private fun parseCategory(category: String): Int {
        // Any unlisted string, including "null" from an explicit JSON null, maps to 1.
        return when (category) {
           "MOTION_CAMERA" -> {
                2
            }
            "PROFESSIONAL_CAMERA" -> {
                3
            }
            "PERIPHERAL" -> {
                4
            }
            else -> {
                1
            }
        }
    }

    /**
     * Maps the uuidType name to its code; any name not listed gives 2.
     */
    private fun parseUuidType(uuidType: String): Int {
        return when (uuidType) {
            "G6" -> 1
            "SPG2" -> 0
            "REMOTE" -> 3
            else -> 2
        }
    }

    /**
     * Maps an upgrade-mode name to a code from 0 to 5, e.g. "BLE_AK" gives 3; null or an unknown
     * name gives -1.
     */
    private fun parseUpgradeMode(upgradeMode: String?): Int {
        return when (upgradeMode) {
            "OTA_ELLA" -> 0
            "OTA_SPG2" -> 1
            "BLE_G6" -> 2
            "BLE_AK" -> 3
            "WIFI_WG2X" -> 4
            "WIFI_AK" -> 5
            else -> -1
        }
    }

    /**
     * Only "G6" and "SPG" are named here, so "SPG2", which parseUuidType accepts, gives 2 like any
     * other value.
     */
    private fun parseProtocolType(protocolType: String): Int {
        return when (protocolType) {
            "G6" -> 1
            "SPG" -> 0
            else -> 2
        }
    }

    /**
     * Splits on commas and trims each part, e.g. "-100, 100,-50,50" gives [-100, 100, -50, 50],
     * with the length following the input. If any part is not an integer, the six-value default of
     * -20000/20000 pairs is returned instead.
     */
    private fun parseMotorRange(motorStrenthRange: String): IntArray {
        try {
            val split = motorStrenthRange.split(",")
            val intArray = IntArray(split.size)
            for (i in split.indices) {
                intArray[i] = split[i].trim().toInt()
            }
            return intArray
        } catch (e: Exception) {
            return intArrayOf(
                -20000,
                20000,
                -20000,
                20000,
                -20000,
                20000
            )
        }
    }


    /**
     * Copies the four fields common to every feature. Fields missing inside the object become
     * false or 0 through opt*, so a child object that omits "support" turns the feature off even
     * when its parent's object had it on.
     */
    private fun applyVersionFields(property: Property, json: JSONObject?) {
        json?.let {
            property.support = json.optBoolean("support")
            property.minGimbalVersion = json.optInt("minGimbalVersion")
            property.minKeyboardVersion = json.optInt("minKeyboardVersion")
            property.minBluetoothVersion = json.optInt("minBluetoothVersion")
        }
    }

    /**
     * Looks up [key] in the config of [gimbal], falling back to its "parent" config chain.
     */
    private fun findInheritedValue(
        gimbals: JSONObject, gimbal: String, key: String
    ): Any? {
        // Looks up the entry's own key first, then its parent recursively, e.g. with A {parent: B}
        // and B {parent: C, series: X}, looking up "series" for A returns X.
        val json = gimbals.optJSONObject(gimbal)
        // For an explicit JSON null, opt returns JSONObject.NULL rather than null, so such a value
        // ends the search and is returned as it is.
        val value = json.opt(key)
        if (value == null) {
            val parent = json.optString("parent")
            if (!parent.isNullOrEmpty()) {
                return findInheritedValue(gimbals, parent, key)
            }
            return null
        }
        return value
    }
}
