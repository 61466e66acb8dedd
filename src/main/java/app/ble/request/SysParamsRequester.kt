/*
 * Reads and writes per-axis system parameters over the device's connection. Course uses packetSub0
 * and task type 77, roll uses packetSub1 and 78, and pitch uses packetSub2 and 79, all with
 * command id 31 followed by the config id. Each method builds a TaskGeneralParams for the axis
 * type and config id. Writes first place a copy of the cached system parameters, with the new
 * value applied, in task.extras, then send an acknowledged packet carrying the parameter as 2
 * bytes. When no connection is found, a method returns without sending or reporting anything.
 */
package app.ble.request

import android.util.SparseArray
import android.util.SparseIntArray
import app.ble.core.ProtocolUtils
import app.ble.core.PacketConstants.PacketBytes
import com.telnevia.ble.BleManager
import com.telnevia.ble.entity.BleDevice
import com.telnevia.ble.request.SysParamsRequesterBuilder
import com.snail.easyble.core.Ble

class SysParamsRequester(device: BleDevice?, builder: SysParamsRequesterBuilder) : BaseSysParamsRequester(device, builder) {

    /**
     * Shared sender for all six read and write methods.
     */
    @JvmField
    val writer = CommandSender()

    /**
     * 复制缓存中的系统参数并写入新值，放入任务的附加数据
     */
    private fun putSysParams(task: TaskGeneralParams, configId: Int, control: Int, value: Int) {
        // Requires device to be non-null, since the !! throws otherwise.
        val cache = BleManager.instance.getRealCache(device!!)
        // copy
        val sysParams = SparseArray<Any?>()
        var i = 0
        val sysParamsSize = cache.sysParams.size()
        while (i < sysParamsSize) {
            // Each inner SparseIntArray is rebuilt value by value, so the copy placed in
            // task.extras shares no array with the cache.
            val ctrlValues = SparseIntArray()
            val ctrlId = cache.sysParams.keyAt(i)
            sysParams.put(ctrlId, ctrlValues)
            // Every cached value is cast to SparseIntArray; a value of any other type would throw
            // here.
            val values = cache.sysParams.valueAt(i) as SparseIntArray
            var j = 0
            val valuesSize = values.size()
            while (j < valuesSize) {
                ctrlValues.put(values.keyAt(j), values.valueAt(j))
                j++
            }
            // Only the entry whose key equals configId gets the new value, and if the cache has no
            // such entry, the copy gets none. Callers pass the axis type as configId and their own
            // config id as control. For example, writePitchSystemParams with configId 5 and param
            // 100 sets entry 79, key 5, to 100.
            if (ctrlId == configId) {
                ctrlValues.put(control, value)
            }
            i++
        }
        task.extras["sysParams"] = sysParams
    }

    override fun writeCourseSystemParams(tag: String?, configId: Int, param: Int, isCommon: Boolean, timeout: Int) {
        val protocol = Ble.getInstance().getConnection(device)
        if (protocol != null) {
            val task = TaskGeneralParams(tag, protocol, 77, configId, timeout, isCommon)
            // Extras are filled before the send, so the task already carries the updated copy when
            // the packet goes out.
            putSysParams(task, 77, configId, param)
            writer.sendAck(task, PacketBytes.packetSub0, 31, configId, *ProtocolUtils.longToBytes(false, param.toLong(), 2))
        }
    }

    override fun readCourseSystemParams(tag: String?, configId: Int, isCommon: Boolean, timeout: Int) {
        val protocol = Ble.getInstance().getConnection(device)
        if (protocol != null) {
            val task = TaskGeneralParams(tag, protocol, 77, configId, timeout, isCommon)
            writer.sendTask(task, PacketBytes.packetSub0, 31, configId)
        }
    }

    override fun writePitchSystemParams(tag: String?, configId: Int, param: Int, isCommon: Boolean, timeout: Int) {
        val protocol = Ble.getInstance().getConnection(device)
        if (protocol != null) {
            val task = TaskGeneralParams(tag, protocol, 79, configId, timeout, isCommon)
            putSysParams(task, 79, configId, param)
            writer.sendAck(task, PacketBytes.packetSub2, 31, configId, *ProtocolUtils.longToBytes(false, param.toLong(), 2))
        }
    }

    override fun readPitchSystemParams(tag: String?, configId: Int, isCommon: Boolean, timeout: Int) {
        val protocol = Ble.getInstance().getConnection(device)
        if (protocol != null) {
            val task = TaskGeneralParams(tag, protocol, 79, configId, timeout, isCommon)
            writer.sendTask(task, PacketBytes.packetSub2, 31, configId)
        }
    }

    override fun writeRollSystemParams(tag: String?, configId: Int, param: Int, isCommon: Boolean, timeout: Int) {
        val protocol = Ble.getInstance().getConnection(device)
        if (protocol != null) {
            val task = TaskGeneralParams(tag, protocol, 78, configId, timeout, isCommon)
            putSysParams(task, 78, configId, param)
            writer.sendAck(task, PacketBytes.packetSub1, 31, configId, *ProtocolUtils.longToBytes(false, param.toLong(), 2))
        }
    }

    override fun readRollSystemParams(tag: String?, configId: Int, isCommon: Boolean, timeout: Int) {
        val protocol = Ble.getInstance().getConnection(device)
        if (protocol != null) {
            val task = TaskGeneralParams(tag, protocol, 78, configId, timeout, isCommon)
            writer.sendTask(task, PacketBytes.packetSub1, 31, configId)
        }
    }

}
