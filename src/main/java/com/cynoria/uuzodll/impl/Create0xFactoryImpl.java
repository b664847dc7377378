package com.cynoria.uuzodll.impl;

/**
 * 功  能：0x数据帧生成器的工厂
 */
public interface Create0xFactoryImpl {

    Create0xImpl get0xData();
}
