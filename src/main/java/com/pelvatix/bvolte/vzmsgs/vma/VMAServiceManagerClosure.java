/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelvatix.bvolte.vzmsgs.vma;

class VMAServiceManagerClosure {
}
