package com.fenvabex.modules;

/**
 * A built-in game module, registered by MyApplication.
 */
public class MainModule implements IModule {
}
