package com.velverix.plat;

/**
 * Plain record read from the platform config and copied into a PlatModel.
 */
public class Model {
    public String platModel = "";   // 包名.类名
    public int platID = 0;  // 平台ID
    public int callback = 0;    // 回调函数
    public String platData = "";    // 平台需要的数据
}
