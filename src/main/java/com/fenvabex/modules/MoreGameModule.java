package com.fenvabex.modules;

/**
 * A built-in game module, registered by MyApplication.
 */
public class MoreGameModule implements IModule {
}
