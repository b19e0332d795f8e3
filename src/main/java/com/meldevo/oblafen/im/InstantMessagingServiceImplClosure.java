/*
 * Empty package-private class with no fields or methods.
 */
package com.meldevo.oblafen.im;

class InstantMessagingServiceImplClosure {
}
