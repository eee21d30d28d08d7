/*
 * Kinds of log entry; LogEvent writes the constant's name, such as "Error", as its type.
 */
package tcy.log.sdk.model.enums;

public enum LogTypes {
    Error, Event, Start
}
