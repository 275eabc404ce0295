package com.torrerio.data;

/**
 * 数据源。导航引擎通过它的句柄读取路网数据
 */
public class Datasource {
}
