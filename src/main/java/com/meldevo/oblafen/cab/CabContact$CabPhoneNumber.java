package com.meldevo.oblafen.cab;

// CabPhoneNumber is declared as a nested class of CabContact.
