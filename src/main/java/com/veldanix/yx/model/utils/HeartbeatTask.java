/*
 * Static slots for one shared timer and its task; the class holds no logic of its own.
 */
package com.veldanix.yx.model.utils;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTask {
    public static Timer timer;
    public static TimerTask timerTask;
}
