package com.torrerio.data;

/**
 * 矢量数据集。导航引擎通过它的句柄读取网络、转向或点数据
 */
public class DatasetVector {
}
