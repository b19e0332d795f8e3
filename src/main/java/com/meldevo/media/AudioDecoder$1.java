/*
 * Declares an empty class with no members.
 */
package com.meldevo.media;

class AudioDecoder$1
{
}
