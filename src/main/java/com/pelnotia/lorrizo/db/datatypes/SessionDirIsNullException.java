/*
 * Thrown by the Session constructor when no session directory could be created for the given
 * folder.
 */
package com.pelnotia.lorrizo.db.datatypes;

import java.io.IOException;

public class SessionDirIsNullException extends IOException {
}
