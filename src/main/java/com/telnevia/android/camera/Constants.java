/*
 * Defines the shared camera constants as interface fields: integer ids for capture modes,
 * sub-modes, flash modes and lens facing, plus two families of strings. One family uses an mmkv_
 * prefix and names settings; the other uses a dotted prefix and names change notices for the same
 * settings. Only the constants' names and values are defined here; storing or sending them is left
 * to other code.
 */
package com.telnevia.android.camera;

/**
 * Fields in an interface are implicitly public static final, so any implementing class can use
 * these names unqualified.
 */
public interface Constants {
    /**
     * Non-constant field: it is built once, when the interface is first initialized, from the
     * arguments 4 and 3.
     */
    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

    /**
     * Top-level mode ids use 0 to 4 and 7. The values 3 and 4 are reused by the panorama ids
     * below, so compare a value only against constants of the same group.
     */
    int CAMERA_LIGHT_RAIL_MODE = 7;         // 光轨模式
    int CAMERA_MODE_SLOW = 1;               // 慢速视频模式
    int CAMERA_MODE_VIDEO = 2;              // 视频
    int CAMERA_MODE_PHOTO = 3;              // 拍照模式
    int CAMERA_MODE_PANORAMIC = 4;          // 全景模式
    int CAMERA_MODE_DELAY = 0;              // 延时摄影模式

    /**
     * Lines from here to the Hitchcock id form one numbering from 1 to 14 with 7 unused, and each
     * value appears once. Panorama, photo, delay and video sub-modes can therefore share one int
     * field.
     */
    int CAMERA_180_PANORAMA = 3;            // 180全景
    int CAMERA_360_PANORAMA = 4;            // 360全景
    int CAMERA_FREE_PANORAMA = 1;           // 自由全景

    int CAMERA_NORMAL_PHOTO = 5;            // 普通拍照
    int CAMERA_NORMAL_VIDEO = 11;           // 普通视频
    int CAMERA_OVERLAPPING_IMAGE = 6;       // 重叠影像
    int CAMERA_ULTRA_WIDE_ANGLE = 2;        // 超广角
    int CAMERA_MOTION_DELAY = 9;            // 运动延迟
    int CAMERA_TRACK_DELAY = 10;            // 追踪延迟
    int CAMERA_STATIC_DELAY = 8;            // 静态延迟
    int CAMERA_LIGHT_RAIL_VIDEO = 13;       // 光轨视频
    int CAMERA_SLOW_MOTION = 12;            // 慢动作
    int CAMERA_HITCHCOCK = 14;              // 希区柯克

    /**
     * Code that reads a setting by one of these strings finds only an entry written under the
     * exact same string, case included. Changing a value, rather than a field name, therefore
     * points at a different entry.
     */
    String CURRENT_ROTATION = "mmkv_current_rotation";

    // water flag list
    String WATER_FLAG = "mmkv_water_flag";

    // 分辨率列表选择
    String CAMERA_RESOLUTION = "mmkv_camera_resolution";
    /**
     * A separate entry from CAMERA_RESOLUTION, so the two are read and written independently.
     */
    String CAMERA_RESOLUTION_INDEX = "mmkv_camera_resolution_index";

    // 闪光灯模式
    String CAMERA_FLASH_MODE = "mmkv_camera_flash_mode";

    // 全景模式选择
    String CAMERA_PANO_MODE = "mmkv_camera_pano_mode";

    // 全景角度选择
    String CAMERA_PANORAMIC_ANGLE = "mmkv_camera_panoramic_angle";

    // 黑白遮罩（开关）
    String CAMERA_RADIO_MODE = "mmkv_radio_mode";

    // 拍摄定时列表选择
    String CAMERA_TIMELAPSE = "mmkv_camera_timelapse";

    // 拍摄定时延迟列表选择
    String CAMERA_TIMELAPSE_INDEX = "mmkv_camera_timelapse_index";

    // 照片拍摄定时列表选择
    String CAMERA_PHOTO_TIMER = "mmkv_camera_photo_timer";

    // 照片拍摄定时延迟列表拍摄选择
    String CAMERA_PHOTO_TIMER_SELECTED = "mmkv_camera_photo_timer_selected";

    // 照片拍摄定时延迟列表选择
    String CAMERA_PHOTO_TIMER_INDEX = "mmkv_camera_photo_timer_index";

    // 拍摄定时延迟列表拍摄选择
    String CAMERA_SELECTED_TIMELAPSE_FPS = "mmkv_camera_selected_timelapse_fps";

    // 定时拍摄帧率
    String CAMERA_FPS = "mmkv_camera_fps";

    // grid line list selected position
    String CAMERA_GRID_LINE_SELECTED = "mmkv_camera_grid_line_selected";

    // grid line list
    String CAMERA_GRID_SETTINGS = "mmkv_camera_grid_settings";

    // grid setting list selected
    String CAMERA_GRID_SETTINGS_INDEX = "mmkv_grid_settings_index";

    /**
     * Distinct from CAMERA_GRID_SETTINGS and CAMERA_GRID_LINE_SELECTED; all three are separate
     * entries.
     */
    String GRID_LINES = "mmkv_grid_lines";

    // 全景列表选择
    String CAMERA_PANORAMIC_RESOLUTION_SETTINGS = "mmkv_Panoramic_resolution_settings";

    // 全景列表选择
    String CAMERA_PANORAMIC_RESOLUTION_SETTINGS_INDEX = "mmkv_Panoramic_resolution_settings_index";

    // 慢动作录制分辨率选择
    String CAMERA_SLOW_MOTION_RESOLUTION = "mmkv_camera_slow_motion_resolution";

    String CAMERA_VEDIO_4K = "mmkv_camera_vedio_4k";

    String CAMERA_MAX_ZOOM = "mmkv_camera_max_zoom";

    // 前置摄像头图像显示左右镜像。true为开启，false为未开启
    String CAMERA_FRONT_CAMERA_IMAGE = "mmkv_front_camera_image";

    // 拍照逆时针旋转-90°设置。true为开启，false为未开启
    String CAMERA_NONONONONONO = "mmkv_camera_nononononono";

    String OBJECT_MODE = "mmkv_object_mode"; // 物体感知模式
    String FACE_MODE = "mmkv_face_mode"; // 人脸感知模式
    String CURRENT_FACE_MODE = "mmkv_current_face_mode";
    String CAMERA_BEAUTY = "mmkv_camera_beauty";
    /**
     * These two use the dotted form, unlike their mmkv_ counterparts CAMERA_AUTO_PANORAMA and
     * CAMERA_BEAUTY, so each pair is two different strings.
     */
    String AUTO_PANORAMA = "com.feiyu.auto_panorama";
    String BEAUTY = "com.feiyu.beauty";

    // 全景分辨率
    String CAMERA_PANORAMIC_RESOLUTION = "mmkv_camera_panoramic_resolution";
    String CAMERA_BLUETOOTH_CONNECTED = "mmkv_camera_bluetooth_connected";
    String CAMERA_LONG_EXP_MODE = "mmkv_camera_long_exp_mode";
    String CAMERA_STATIC_DELAY_OR_TRACK_DELAY = "mmkv_camera_static_delay_or_track_delay";

    /**
     * Differs from CAMERA_PROFESSIONAL_MODE_NOTIFY, which uses the dotted form for the same name.
     */
    String CAMERA_PROFESSIONAL_MODE = "mmkv_professional_mode";
    String CAMERA_FIRST_OPEN = "mmkv_camera_first_open";
    String CAMERA_SELECTED_WT_VALUE = "mmkv_camera_selected_wt_value";
    String CAMERA_SELECTED_EV_POSITION = "mmkv_camera_selected_ev_position";
    String CAMERA_SELECTED_MF_VALUE = "mmkv_camera_selected_mf_value";
    String CAMERA_LIST_SELECTED_POSITION = "mmkv_camera_list_selected_position";
    String CAMERA_VIDEO_MODE_SELECTED = "mmkv_camera_video_mode_selected";
    String CAMERA_PHONE_MODE_SELECTED = "mmkv_camera_phone_mode_selected";
    String CAMERA_FILTER_SELECTED = "mmkv_camera_filter_selected";
    String CAMERA_CURRENT_DEGREE = "mmkv_camera_current_degree";
    String CAMERA_HDR_ENABLED = "mmkv_camera_hdr_enabled";
    String FLASH_STATUS = "mmkv_flash_status";

    /**
     * Dotted-prefix strings are named after mmkv_ settings, for example FLASH_MODE_NOTIFY after
     * CAMERA_FLASH_MODE. They never collide with them because the prefixes differ.
     */
    String FLASH_MODE_NOTIFY = "com.feiyu.flash_mode_notify";
    String RESOLUTION_NOTIFY = "com.feiyu.resolution_notify";
    String WATER_NOTIFY = "com.feiyu.water_notify";
    String HDR_CHANGE = "com.feiyu.hdr_change";
    String TIMELAPSE_NOTIFY = "com.feiyu.timelapse_notify";
    String STORAGE_CHANGE_NOTIFY = "com.feiyu.storage_notify";
    String CURRENT_VOICE_SRC = "com.feiyu.current_voice_src";

    long FACE_OPEN_DELAY_TIME = 500;
    String CAMERA_AUTO_PANORAMA = "mmkv_camera_auto_panorama";
    String CAMERA_PANORAMA_SAVE = "mmkv_panorama_save";
    String CAMERA_CURRENT_STORAGE = "mmkv_camera_current_storage";
    String STORAGE_PHOTO_TIMER_NOTIFY = "com.feiyu.storage_photo_timer_notify";
    /**
     * Flash ids run from 0 to 4 in their own space. The facing ids 0 and 1 overlap them, so a bare
     * 0 or 1 needs its context.
     */
    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;
    int FACING_BACK = 0;
    int FACING_FRONT = 1;
    /**
     * Not the same key as CURRENT_ROTATION: "mmkv_camera_current_rotation" and
     * "mmkv_current_rotation" address two entries.
     */
    String CAMERA_CURRENT_ROTATION = "mmkv_camera_current_rotation";
    String CAMERA_CURRENT_MODE = "mmkv_camera_current_mode";
    String CAMERA_POS = "mmkv_camera_pos";
    String SUPPORT_HIGH_RESOLUTION = "com.feiyu.high_resolution";
    /**
     * Upper-case letters inside the value are part of the key, so lookups must use this constant
     * rather than a retyped lower-case string.
     */
    String CAMERA_GIMBAL_MODEL = "mmkv_CAMERA_gimbal_Model";
    String GIMBAL_MOVEJOYSTICK = "com.feiyu.gimbal_movejoystick";
    String CAMERA_PROFESSIONAL_MODE_NOTIFY = "com.feiyu.camera_professional_mode_notify";
    String CAMERA_FILTER_NOTIFY = "com.feiyu.camera_filter_notify";
    String CAMERA_MODE_NOTIFY = "com.feiyu.camera_mode_notify";
    String CAMERA_SHUTTER_NOTIFY = "com.feiyu.camera_shutter_notify";
    String CAMERA_SSSSS_NOTIFY = "com.feiyu.camera_sssss_notify";

    String PANORAMIC_RESOLUTION = "com.feiyu.panoramic_resolution";
    String GRIDLINE_NOTIFY = "com.feiyu.girdline_notify";
    String TIMELAPSE_DURATION_NOTIFY = "com.feiyu.timelapse_duration_notify";
    // time lapse 自动拍照
    String CAMERA_START_TIME_LAPSE = "mmkv_camera_start_time_lapse";
    String CAMERA_SUPPORTED_HDR = "mmkv_camera_supported_hdr";
    String CAMERA_TIME_LAPSE_MODE = "mmkv_camera_time_lapse_mode";
    String CAMERA_TIME_LAPSE_DURATION = "mmkv_camera_time_lapse_duration";
    String CAMERA_CLOSE_TIME_LAPSE_MODE = "mmkv_CAMERA_Close_Time_lapse_mode";
    String CAMERA_VIDEO_OR_PHOTO = "mmkv_camera_video_or_photo";
    String CAMERA_PANO_ORIGINAL_SAVE = "mmkv_camera_pano_original_save";
    String PANORAMA_ORIGINAL_IMAGE_SAVE = "com.feiyu.panorama_original_image_save";

    // 拍照分辨率与保存路径
    String CAMERA_PICTURE_RESOLUTION = "mmkv_picture_resolution";
    /**
     * The resolution and the path are separate entries and change independently.
     */
    String CAMERA_PICTURE_PATH = "mmkv_picture_path";

    // 视频分辨率
    String CAMERA_VIDEO_RESOLUTION = "mmkv_video_resolution";

    // current picture size
    String CURRENT_PICTURE_SIZE_W = "mmkv_current_picture_size_w";
    /**
     * A picture size takes two entries; for example, 4000 by 3000 is stored as width 4000 under
     * one key and height 3000 under the other.
     */
    String CURRENT_PICTURE_SIZE_H = "mmkv_current_picture_size_h";

    /**
     * Both are degrees in the 0 to 359 range, so 270 is the same turn as -90.
     */
    int LANDSCAPE_90 = 90; // 竖屏顺时针旋转90度
    int LANDSCAPE_270 = 270; // 竖屏逆时针旋转90度
}
