package com.tornerel.ads.dataflyer.device;

import android.content.Context;

import com.tornerel.ads.dataflyer.sdkapi.IPrivacyData;
import com.tornerel.ads.dataflyer.sdkapi.Product;

/**
 * 设备数据源接口
 * <p>
 * 获取设备用户ID的入口
 */
public interface DeviceDataSource extends IPrivacyData {

	/**
	 * 初始化相关依赖
	 */
	void init(Context context, Product product);

}
