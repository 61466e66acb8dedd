/*
 * Route path strings by feature module: each path starts with its module's group segment, module
 * entries end in "/module" and page entries sit under "/activity/".
 */
package com.telnevia.router.util;

/**
 * 配置路由路径的常量类
 */
public interface RoutePaths {

    String CAMERA_MODULE = "/camera/module";
    String CAMERA_MODULE_CAMERA_ACTIVITY = "/camera/activity/camera";

    /**
     * Gimbal has only a module path and no activity route.
     */
    String GIMBAL_MODULE = "/gimbal/module";

    String APP_MODULE = "/app/module";
    String APP_MODULE_TUTORIAL_ACTIVITY = "/app/activity/tutorial";

    // MediaEdit模块
    String MEDIAEDIT_MODULE = "/mediaedit/module";
    String MEDIAEDIT_MODULE_ALBUM_ACTIVITY = "/mediaedit/activity/album";
    String MEDIAEDIT_MODULE_SWITCH_ACTIVITY = "/mediaedit/activity/switch";
}
