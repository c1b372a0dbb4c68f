// Stand-in for Adjust's log levels (com.adjust.sdk, not served by any registry).
package com.adjust.sdk;

public enum LogLevel { VERBOSE }
