package com.meldevo.oblafen.cab;

// DelayedSyncTimerTask is declared as a nested class of CabServiceImpl.
