/*
 * Declares an empty interface with no methods, so implementing it adds only the type.
 */
package com.jalrilio.school.startup;

public interface BackupCallback {
}
