/*
 * Declares a package-private class that has no fields or methods.
 */
package com.pelvatix.bvolte.mms.db;

class MsgThreadQueryClosure {
}
