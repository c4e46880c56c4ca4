package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM library: a chat group (only held in DemoContext's group cache).
 */
public class Group {
}
