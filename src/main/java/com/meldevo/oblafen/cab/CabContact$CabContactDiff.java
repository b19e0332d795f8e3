package com.meldevo.oblafen.cab;

// CabContactDiff is declared as a nested class of CabContact.
