/*
 * Pairs an untyped album list with the time it was fetched.
 */
package com.meldevo.oblafen.snas;

import java.util.ArrayList;

class SnasAlbumList {
	ArrayList list;
	long	  fetchTimestamp;
}
