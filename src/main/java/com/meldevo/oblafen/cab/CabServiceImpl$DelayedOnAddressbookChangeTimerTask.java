package com.meldevo.oblafen.cab;

// DelayedOnAddressbookChangeTimerTask is declared as a nested class of CabServiceImpl.
