package com.telnevia.android.camera

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telnevia.android.camera.adapter.AdvancedSettingsAdapter
import com.telnevia.android.camera.adapter.MoreSettingsAdapter
import com.telnevia.android.camera.entity.AdvanceSettingsBean
import com.telnevia.android.camera.entity.EventData
import com.telnevia.basic.util.getMMKV

/**
 * 相机高级设置: 专业模式、水印、全景原图三个开关, 以及分辨率、存储位置、音源的选择
 */
class CameraAdvancedSettingsActivity : AppCompatActivity() {
    private val data = ArrayList<AdvanceSettingsBean>()
    private lateinit var adapter: AdvancedSettingsAdapter

    /**
     * 列表行: 可选项、保存的键、默认值、选择后发出的事件
     */
    private class Choice(val options: List<String>, val key: String, val default: String, val action: String?)

    private val choices = HashMap<Int, Choice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_advanced_settings)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val videoSizes = intent.getSerializableExtra("video_sizes") as? ArrayList<*>
        val pictureSizes = intent.getSerializableExtra("picture_sizes") as? ArrayList<*>

        data.add(AdvanceSettingsBean(0, getString(R.string.tv_professional_mode)) { getMMKV().decodeBool("mmkv_professional_mode", false) })
        data.add(AdvanceSettingsBean(0, getString(R.string.tv_water_mark)) { getMMKV().decodeBool("mmkv_water_flag", true) })
        data.add(AdvanceSettingsBean(0, getString(R.string.tv_pano_original_save)) { getMMKV().decodeBool("mmkv_camera_pano_original_save", false) })
        videoSizes?.let {
            addChoice(R.string.tv_video_resolution, it.map { size -> size.toString() }, "mmkv_video_resolution", it.firstOrNull()?.toString() ?: "", "com.feiyu.resolution_notify")
        }
        pictureSizes?.let {
            addChoice(R.string.tv_picture_resolution, it.map { size -> size.toString() }, "mmkv_picture_resolution", it.firstOrNull()?.toString() ?: "", "com.feiyu.resolution_notify")
        }
        addChoice(R.string.tv_pano_resolution, resources.getStringArray(R.array.pano_picture_quality_name).toList(),
            "mmkv_camera_panoramic_resolution", getString(R.string.mid), "com.feiyu.panoramic_resolution")
        addChoice(R.string.tv_storage_location, resources.getStringArray(R.array.picture_path_name).toList(),
            "mmkv_camera_current_storage", getString(R.string.built_in_memory), null)
        addChoice(R.string.tv_voice_src, resources.getStringArray(R.array.radio_mode_name).toList(),
            "mmkv_radio_mode", getString(R.string.voice_src_phone), "com.feiyu.current_voice_src")

        adapter = AdvancedSettingsAdapter(this, data)
        adapter.setOnItemClickListener { _, _, position -> choices[position]?.let { showChoice(position, it) } }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerAdvancedSettings)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun addChoice(title: Int, options: List<String>, key: String, default: String, action: String?) {
        val choice = Choice(options, key, default, action)
        choices[data.size] = choice
        data.add(AdvanceSettingsBean(1, getString(title)) { getMMKV().decodeString(key, default) ?: default }.apply {
            first = choices.size == 1
            moreSettingsList = ArrayList(options)
        })
    }

    private fun showChoice(position: Int, choice: Choice) {
        val dialog = BottomSheetDialog(this)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val moreAdapter = MoreSettingsAdapter(choice.options.toMutableList())
        moreAdapter.mSelectPos = choice.options.indexOf(getMMKV().decodeString(choice.key, choice.default))
        moreAdapter.setOnItemClickListener { _, _, index ->
            moreAdapter.setmSelectPos(index)
            getMMKV().encode(choice.key, choice.options[index])
            data[position].settingValue = data[position].refreshValue.invoke()
            adapter.notifyItemChanged(position)
            choice.action?.let { InternalCameraModule.instance.eventBus.post(EventData(it, choice.options[index])) }
            dialog.dismiss()
        }
        list.adapter = moreAdapter
        dialog.setContentView(list)
        dialog.show()
    }
}
