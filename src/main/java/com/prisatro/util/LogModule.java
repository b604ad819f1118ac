package com.prisatro.util;

/**
 * Base of the Tango log api (Log). Its messages name the module they come from by an int module
 * id, the "tag" argument of Log's int-tagged methods.
 */
public abstract class LogModule {
}
