package com.fenvabex.channels;

/**
 * The game's feature switches, read from assets/game_switch.json.
 */
public class ChannelsFeature {
}
